/*
 * Reads one event object from the strategy server into its name and a flat map of its params. Null
 * input or a missing params object leaves the map empty, and isPurchase compares the name with
 * "purchase".
 */
package com.obterex.fp.ads.strategy.bean;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/** An event the strategy server recorded for the device: {"event_name", "params"}. */
public class AdsEvent {
    private final String eventName;
    private final Map<String, Object> paramMap = new HashMap<>();

    public AdsEvent(JSONObject json) {
        // With null json the name is "", and optString also gives "" when event_name is missing.
        eventName = json == null ? "" : json.optString("event_name");
        JSONObject params = json == null ? null : json.optJSONObject("params");
        if (params != null) {
            for (Iterator<String> it = params.keys(); it.hasNext(); ) {
                String key = it.next();
                // Values are kept as opt returns them, so a nested object stays a JSONObject or
                // JSONArray.
                paramMap.put(key, params.opt(key));
            }
        }
    }

    public boolean isPurchase() {
        return "purchase".equals(eventName);
    }

    public Map<String, Object> getParamMap() {
        return paramMap;
    }

    @Override
    public String toString() {
        return "AdsEvent{" + eventName + ", " + paramMap + '}';
    }
}
