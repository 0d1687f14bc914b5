/*
 * Thin wrappers over one private SharedPreferences store; every getter has a default and every
 * putter saves with apply.
 */
package com.lorlabex.tools;

import android.content.Context;
import android.content.SharedPreferences;

/** The SDK's own preferences, kept in the "com.lorlabex.sdk" store. */
public final class SPUtil {
    private static final String SP_NAME = "com.lorlabex.sdk";

    /**
     * Looked up on each call; Android caches the instance per name, so repeated calls share one
     * store.
     */
    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static boolean getBool(Context context, String key, boolean defValue) {
        return sp(context).getBoolean(key, defValue);
    }

    public static void putBool(Context context, String key, boolean value) {
        // apply updates memory at once and writes to disk in the background, so a read right after
        // sees the new value, but a crash before the write may lose it.
        sp(context).edit().putBoolean(key, value).apply();
    }

    public static long getLong(Context context, String key) {
        return getLong(context, key, 0L);
    }

    public static long getLong(Context context, String key, long defValue) {
        return sp(context).getLong(key, defValue);
    }

    public static void putLong(Context context, String key, long value) {
        sp(context).edit().putLong(key, value).apply();
    }

    public static String getStr(Context context, String key) {
        // A missing key reads as "" here, and as 0 in getLong.
        return getStr(context, key, "");
    }

    public static String getStr(Context context, String key, String defValue) {
        return sp(context).getString(key, defValue);
    }

    public static void putStr(Context context, String key, String value) {
        sp(context).edit().putString(key, value).apply();
    }

    public static void remove(Context context, String key) {
        sp(context).edit().remove(key).apply();
    }

    public static boolean contains(Context context, String key) {
        return sp(context).contains(key);
    }
}
