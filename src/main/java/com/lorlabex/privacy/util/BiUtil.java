package com.lorlabex.privacy.util;

import com.lorlabex.tools.JsonUtil;
import com.lorlabex.tools.bi_helper.BiHelper;

import org.json.JSONObject;

/**
 * The global privacy flow's BI events (event "sdk_privacy", core tag): the version check's start
 * and result, the popup shown and the player's clicks. Version, Area and PopType carry the flow's
 * state from one step to the next.
 */
public final class BiUtil {
    /** The terms' version: the local one at the start, the server's after, -1 on failure. */
    public static long Version;
    /** jp, kr or global. */
    public static String Area = "";
    /** normal (first consent), update (newer terms) or pass (nothing to ask). */
    public static String PopType = "";

    public static void checkVersionStart(String lang) {
        send(event("check_version_start", lang));
    }

    /**
     * code 0 success, 1 server code, 2 answer not understood, 3 network error, 4 bad param.
     */
    public static void checkVersionResult(String lang, int code, String msg) {
        JSONObject event = event("check_version_result", lang);
        JsonUtil.put(event, "code", code);
        JsonUtil.put(event, "msg", msg);
        send(event);
    }

    public static void showPopup(String lang) {
        send(event("show_popup", lang));
    }

    public static void click(String action, String lang) {
        JSONObject event = event("click", lang);
        JsonUtil.put(event, "action", action);
        send(event);
    }

    private static JSONObject event(String privacyEvent, String lang) {
        JSONObject event = new JSONObject();
        JsonUtil.put(event, "event", "sdk_privacy");
        JsonUtil.put(event, "bi_tag", "core");
        JsonUtil.put(event, "privacy_event", privacyEvent);
        JsonUtil.put(event, "version", Version);
        JsonUtil.put(event, "area", Area);
        JsonUtil.put(event, "pop_type", PopType);
        JsonUtil.put(event, "lang", lang);
        return event;
    }

    private static void send(JSONObject event) {
        BiHelper.sendBi(event);
    }
}
