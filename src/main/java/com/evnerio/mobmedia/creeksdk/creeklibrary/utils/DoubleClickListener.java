package com.evnerio.mobmedia.creeksdk.creeklibrary.utils;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

/**
 * Tells a double tap (two taps within 300 ms) from a single one, which is told once the time is up.
 */
public abstract class DoubleClickListener implements View.OnClickListener {
    private static final long DOUBLE_TIME = 300;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private long lastClickTime;

    @Override
    public void onClick(View v) {
        long now = android.os.SystemClock.uptimeMillis();
        if (now - lastClickTime < DOUBLE_TIME) {
            handler.removeCallbacksAndMessages(null);
            lastClickTime = 0;
            onDoubleclick(v);
        } else {
            lastClickTime = now;
            handler.postDelayed(() -> onSingleClick(v), DOUBLE_TIME);
        }
    }

    protected abstract void onDoubleclick(View v);

    protected abstract void onSingleClick(View v);
}
