/*
 * Wraps org.json calls so that callers get a value back instead of a checked exception. Writes
 * return the object, parses fall back to empty containers, and reads on a null object give the
 * zero value or the given default.
 */
package com.lorlabex.tools;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/** Null-tolerant JSON helpers: a null object reads as empty and never throws. */
public final class JsonUtil {

    /** Puts the value into obj (a new object when obj is null) and returns obj. */
    public static JSONObject put(JSONObject obj, String key, Object value) {
        // A null obj lets a caller start a chain: put(put("a", 1), "b", 2) builds {"a":1,"b":2}.
        if (obj == null) {
            obj = new JSONObject();
        }
        try {
            // A JSONException, which org.json throws for a null key or a NaN or infinite number,
            // is dropped, and obj comes back without that key.
            obj.put(key, value);
        } catch (JSONException ignored) {
        }
        return obj;
    }

    public static JSONObject put(String key, Object value) {
        return put(null, key, value);
    }

    /** Parses text; empty or broken text gives an empty object. */
    public static JSONObject buildJSONObject(String text) {
        try {
            // Catching Exception also covers null text, which gives an empty object too.
            return new JSONObject(text);
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    /**
     * Same fallback as buildJSONObject, giving an empty array.
     */
    public static JSONArray buildJSONArray(String text) {
        try {
            return new JSONArray(text);
        } catch (Exception e) {
            return new JSONArray();
        }
    }

    public static String optStr(JSONObject obj, String key) {
        return obj == null ? "" : obj.optString(key);
    }

    public static int optInt(JSONObject obj, String key) {
        return obj == null ? 0 : obj.optInt(key);
    }

    public static long optLong(JSONObject obj, String key) {
        return obj == null ? 0L : obj.optLong(key);
    }

    public static double optDouble(JSONObject obj, String key, double defValue) {
        return obj == null ? defValue : obj.optDouble(key, defValue);
    }

    public static boolean optBool(JSONObject obj, String key) {
        return optBool(obj, key, false);
    }

    public static boolean optBool(JSONObject obj, String key, boolean defValue) {
        return obj == null ? defValue : obj.optBoolean(key, defValue);
    }

    /**
     * Null when obj is null, when the key is missing, or when its value isn't an object.
     */
    public static JSONObject optJObject(JSONObject obj, String key) {
        return obj == null ? null : obj.optJSONObject(key);
    }

    /** The object's top-level keys with their values as strings. */
    public static Map<String, String> toMap(JSONObject obj) {
        Map<String, String> map = new HashMap<>();
        if (obj != null) {
            for (Iterator<String> keys = obj.keys(); keys.hasNext(); ) {
                String key = keys.next();
                // optString turns numbers, booleans and nested objects into text, so {"n":1} maps
                // n to "1".
                map.put(key, obj.optString(key));
            }
        }
        return map;
    }
}
