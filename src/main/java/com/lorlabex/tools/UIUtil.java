package com.lorlabex.tools;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;

/**
 * Resources of the app looked up by name or id, and the screen's size. A name that the app lacks
 * gives "", no colour, no drawable or id 0, and never throws.
 */
public final class UIUtil {

    private static int findId(Context context, String name, String type) {
        if (context == null || name == null) {
            return 0;
        }
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static String getString(Context context, String name) {
        return getString(context, findId(context, name, "string"));
    }

    public static String getString(Context context, int resId) {
        try {
            return context.getString(resId);
        } catch (Exception e) {
            KGLog.w("[sdk-log]", "[UIUtil|getString] no string ", resId);
            return "";
        }
    }

    public static CharSequence getText(Context context, int resId) {
        try {
            return context.getText(resId);
        } catch (Exception e) {
            KGLog.w("[sdk-log]", "[UIUtil|getText] no string ", resId);
            return "";
        }
    }

    public static int findColorId(Context context, String name) {
        return findId(context, name, "color");
    }

    public static int getColor(Context context, String name) {
        int id = findColorId(context, name);
        return id == 0 ? Color.TRANSPARENT : context.getResources().getColor(id);
    }

    public static int getDrawableId(Context context, String name) {
        return findId(context, name, "drawable");
    }

    public static Drawable getDrawable(Context context, String name) {
        int id = getDrawableId(context, name);
        return id == 0 ? null : context.getResources().getDrawable(id);
    }

    /**
     * The factor that fits a layout made for designWH (width, height) into the screen: the
     * smaller of the two ratios, so that both sides fit.
     */
    public static float calculateScale(int[] designWH) {
        return Math.min(scWidth() * 1f / designWH[0], scHeight() * 1f / designWH[1]);
    }

    /** The whole screen's width in pixels, bars and cutout included. */
    public static int scWidth() {
        return screen().widthPixels;
    }

    public static int scHeight() {
        return screen().heightPixels;
    }

    private static DisplayMetrics screen() {
        Activity activity = KGTools.getActivity();
        if (activity == null) {
            return Resources.getSystem().getDisplayMetrics();
        }
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        return metrics;
    }

    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
