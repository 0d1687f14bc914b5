package com.lorlabex.tools.widget;

import android.app.Activity;

import com.lorlabex.tools.KGTools;

/**
 * A clear window over the whole game that takes every touch, so that nothing is tapped while the
 * SDK waits (a payment, say). It closes itself after the time given, or when closed before.
 */
public class KGMaskView extends KGViewGroup {
    private final Runnable autoClose = this::closeCurrentWindow;

    public KGMaskView(Activity activity) {
        super(activity);
    }

    public void showAndAutoClose(int seconds) {
        KGTools.showKGView(this);
        resetCloseTime(seconds);
    }

    /** Closes the mask seconds from now instead of when it was due. */
    public void resetCloseTime(int seconds) {
        removeCallbacks(autoClose);
        postDelayed(autoClose, seconds * 1000L);
    }

    @Override
    protected void onDetached() {
        removeCallbacks(autoClose);
    }
}
