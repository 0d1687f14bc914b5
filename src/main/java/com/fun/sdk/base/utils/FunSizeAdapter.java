package com.fun.sdk.base.utils;

import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * Scales sizes drawn on a design canvas (for example 750x1334) to the screen: by the smaller of
 * the width and height ratios, so that the whole canvas fits.
 */
public final class FunSizeAdapter {
    private final float scale;

    private FunSizeAdapter(float scale) {
        this.scale = scale;
    }

    /** Takes the screen's size now. */
    public static FunSizeAdapter obtain(int designWidth, int designHeight) {
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        return new FunSizeAdapter(Math.min((float) metrics.widthPixels / designWidth,
                (float) metrics.heightPixels / designHeight));
    }

    public int realSize(float designSize) {
        return Math.round(designSize * scale);
    }

    public float realSizeF(float designSize) {
        return designSize * scale;
    }
}
