/*
 * Keeps string values in one app-private preferences file, reopened by name on each call. Writes
 * go through apply, and contains tells an absent key from a stored empty string, which getStr
 * reads the same way.
 */
package com.fun.sdk.base.utils;

import android.content.Context;
import android.content.SharedPreferences;

/** Strings kept in the fun base's own preferences file. */
public final class FunSPref {
    private static final String NAME = "com.fun.sdk.base";

    private static SharedPreferences prefs(Context context) {
        // MODE_PRIVATE keeps the file readable only by this app.
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static void putStr(Context context, String key, String value) {
        // apply updates the in-memory values at once and writes to disk in the background.
        prefs(context).edit().putString(key, value).apply();
    }

    /** An absent key reads as "". */
    public static String getStr(Context context, String key) {
        return prefs(context).getString(key, "");
    }

    public static boolean contains(Context context, String key) {
        // Use this where "" is a real value, since getStr returns "" for a missing key too.
        return prefs(context).contains(key);
    }

    public static void remove(Context context, String key) {
        prefs(context).edit().remove(key).apply();
    }
}
