/*
 * Null-tolerant wrappers around JSONObject's opt getters: each returns the caller's default when
 * the object itself is null, and otherwise delegates to the matching opt method with that default.
 */
package com.obterex.sdk.marketunion.util;

import org.json.JSONObject;

public class FPJson {

    public static String optString(JSONObject json, String key, String defValue) {
        if (json != null) {
            // With a non-null object, a missing key also yields defValue, following JSONObject's
            // opt behaviour.
            return json.optString(key, defValue);
        }
        return defValue;
    }

    /**
     * The two-argument overloads supply a zero-like default: "" here, then 0, 0L and 0.0.
     */
    public static String optString(JSONObject json, String key) {
        return optString(json, key, "");
    }

    public static int optInt(JSONObject json, String key, int defValue) {
        if (json != null) {
            return json.optInt(key, defValue);
        }
        return defValue;
    }

    public static int optInt(JSONObject json, String key) {
        return optInt(json, key, 0);
    }

    public static long optLong(JSONObject json, String key, long defValue) {
        if (json != null) {
            return json.optLong(key, defValue);
        }
        return defValue;
    }

    public static long optLong(JSONObject json, String key) {
        return optLong(json, key, 0L);
    }

    public static double optDouble(JSONObject json, String key, double defValue) {
        if (json != null) {
            return json.optDouble(key, defValue);
        }
        return defValue;
    }

    public static double optDouble(JSONObject json, String key) {
        return optDouble(json, key, 0.);
    }
}
