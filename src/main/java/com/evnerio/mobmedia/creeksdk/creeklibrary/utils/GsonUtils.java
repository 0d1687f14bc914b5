/*
 * Converts between JSON text and objects with one shared Gson instance. A parse error or an
 * illegal reader state becomes a null result plus an error log line.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.utils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

/**
 * JSON to beans and back; a text that doesn't parse gives null.
 */
public class GsonUtils {
    private static final String TAG = "GsonUtils";
    private static final Gson sGson = new Gson();

    public static <T> T json2Bean(String json, Class<T> clazz) {
        // The cast selects the Type overload, so both overloads share one catch.
        return json2Bean(json, (Type) clazz);
    }

    public static <T> T json2Bean(String json, Type type) {
        try {
            // Gson returns null without throwing for a null or empty text, so null also means
            // "nothing to parse".
            return sGson.fromJson(json, type);
        } catch (JsonParseException | IllegalStateException e) {
            LogHelper.e(TAG, "json2Bean: " + e.getMessage());
            return null;
        }
    }

    public static String bean2Json(Object bean) {
        return sGson.toJson(bean);
    }
}
