package com.evnerio.mobmedia.creeksdk.creeklibrary.utils;

import android.util.Log;

/**
 * The module's log lines, all under one tag prefix.
 */
public class LogHelper {
    private static final String PREFIX = "GSS-";

    public static void i(String tag, String msg) {
        Log.i(PREFIX + tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(PREFIX + tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(PREFIX + tag, msg);
    }
}
