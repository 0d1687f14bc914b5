package com.evnerio.mobmedia.creeksdk.creeklibrary.utils;

import android.graphics.Color;
import android.text.TextUtils;

/**
 * Colours the server names as text ("#RRGGBB", "#AARRGGBB", or without the #).
 */
public class ColorUtils {
    /** The colour of the text; white where there is none or it can't be read. */
    public static int parseColor(String color) {
        if (TextUtils.isEmpty(color)) {
            return Color.WHITE;
        }
        try {
            return Color.parseColor(color.startsWith("#") ? color : "#" + color);
        } catch (IllegalArgumentException e) {
            LogHelper.w("ColorUtils", "parseColor: " + color);
            return Color.WHITE;
        }
    }
}
