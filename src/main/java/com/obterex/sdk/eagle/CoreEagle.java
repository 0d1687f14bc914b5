package com.obterex.sdk.eagle;

import com.obterex.sdk.bi.eagle.BiEagle;
import com.lorlabex.tools.JsonUtil;

import org.json.JSONObject;

/**
 * Reports the core's own steps to BI. config_server tells how a config load from the config
 * server ended: the URL, the HTTP code, and the SDK error code and message (0 and "ok" or null on
 * success).
 */
public final class CoreEagle {

    public static void configServer(String url, boolean isSuccess, int httpCode, int errorCode, String errorMsg) {
        JSONObject jo = new JSONObject();
        JsonUtil.put(jo, "status", isSuccess ? "success" : "fail");
        JsonUtil.put(jo, "url", url);
        JsonUtil.put(jo, "http_code", httpCode);
        JsonUtil.put(jo, "error_code", errorCode);
        JsonUtil.put(jo, "error_message", errorMsg);
        JsonUtil.put(jo, "service", "core");
        BiEagle.report("config_server", jo);
    }
}
