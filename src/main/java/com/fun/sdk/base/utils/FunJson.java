package com.fun.sdk.base.utils;

import com.lorlabex.tools.JsonUtil;
import com.obterex.sdk.marketunion.util.FPJson;

import org.json.JSONObject;

/** Null-tolerant JSON helpers over JsonUtil and FPJson; an object read is never null. */
public final class FunJson {

    public static JSONObject put(JSONObject json, String key, Object value) {
        return JsonUtil.put(json, key, value);
    }

    /** Empty or broken text gives an empty object. */
    public static JSONObject toJObject(String text) {
        return JsonUtil.buildJSONObject(text);
    }

    public static String optString(JSONObject json, String key) {
        return FPJson.optString(json, key);
    }

    public static String optString(JSONObject json, String key, String defValue) {
        return FPJson.optString(json, key, defValue);
    }

    /** A missing object reads as an empty one. */
    public static JSONObject optJObject(JSONObject json, String key) {
        JSONObject value = JsonUtil.optJObject(json, key);
        return value == null ? new JSONObject() : value;
    }
}
