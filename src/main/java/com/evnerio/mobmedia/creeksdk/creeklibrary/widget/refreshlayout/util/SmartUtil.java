package com.evnerio.mobmedia.creeksdk.creeklibrary.widget.refreshlayout.util;

import android.content.res.Resources;

/**
 * Sizes for the refreshable lists.
 */
public class SmartUtil {
    /** dp to pixels at the screen's density, rounded. */
    public static int dp2px(float dpValue) {
        return (int) (0.5f + dpValue * Resources.getSystem().getDisplayMetrics().density);
    }
}
