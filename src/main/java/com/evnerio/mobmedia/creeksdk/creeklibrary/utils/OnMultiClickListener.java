package com.evnerio.mobmedia.creeksdk.creeklibrary.utils;

import android.os.SystemClock;
import android.view.View;

/**
 * A click listener that lets through one click in 500 ms; quicker repeats are dropped.
 */
public abstract class OnMultiClickListener implements View.OnClickListener {
    private static final long MIN_CLICK_DELAY_TIME = 500;
    private long lastClickTime;

    public abstract void onMultiClick(View v);

    @Override
    public void onClick(View v) {
        long now = SystemClock.uptimeMillis();
        if (lastClickTime == 0 || now - lastClickTime >= MIN_CLICK_DELAY_TIME) {
            lastClickTime = now;
            onMultiClick(v);
        }
    }
}
