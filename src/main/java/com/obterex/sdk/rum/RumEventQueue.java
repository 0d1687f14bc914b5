package com.obterex.sdk.rum;

import com.obterex.sdk.ObterexSdk;
import com.obterex.sdk.bi.utils.BiTool;
import com.obterex.sdk.rum.events.RumBaseEvent;
import com.obterex.sdk.utils.LocalStorageUtils;
import com.lorlabex.tools.JsonUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * RUM events waiting to be sent, in the BI format ({event_name, event_ts, app_id, launch_id,
 * properties, details}) with RUM's own app id. Once cacheThreshold of them wait they go, in one
 * POST, to logServerUrl with the tag "<appTag>.rum" signed with appKey. ObterexRum calls it on its
 * one-task limiter only, so it needs no lock.
 */
class RumEventQueue {
    private static final String KEY_SAVED_EVENTS = "fp_rum_saved_events";

    private final String appId;
    private final String appTag;
    private final String appKey;
    private final String version;
    private final String logServerUrl;
    private final int cacheThreshold;
    private final List<JSONObject> events = new ArrayList<>();

    RumEventQueue(String appId, String appTag, String appKey, String version, String logServerUrl, int cacheThreshold) {
        this.appId = appId;
        this.appTag = appTag;
        this.appKey = appKey;
        this.version = version;
        this.logServerUrl = logServerUrl;
        this.cacheThreshold = cacheThreshold;
    }

    void add(RumBaseEvent event) {
        JSONObject properties = new JSONObject();
        JsonUtil.put(properties, "game_uid", BiTool.currentUid());
        JsonUtil.put(properties, "package_channel", BiTool.fixNull(ObterexSdk.getPackageChannel()));
        JsonUtil.put(properties, "rum_version", version);

        JSONObject eventData = new JSONObject();
        JsonUtil.put(eventData, "event_name", event.getEventName());
        JsonUtil.put(eventData, "event_ts", event.getEventTs());
        JsonUtil.put(eventData, "app_id", appId);
        JsonUtil.put(eventData, "launch_id", BiTool.LaunchID);
        JsonUtil.put(eventData, "properties", properties);
        JsonUtil.put(eventData, "details", event.getDetails());
        events.add(eventData);
        if (events.size() >= cacheThreshold) {
            forceFlush();
        }
    }

    /**
     * Keeps a copy of the waiting events in local storage, where it outlives the process should it
     * be ended in the background.
     */
    void save() {
        LocalStorageUtils.save(KEY_SAVED_EVENTS, new JSONArray(events).toString());
    }

    /**
     * Takes back the events that save() kept when this process has none waiting, as after a
     * restart; otherwise the waiting events hold them already.
     */
    void restore() {
        if (events.isEmpty()) {
            JSONArray saved = JsonUtil.buildJSONArray(LocalStorageUtils.retrieve(KEY_SAVED_EVENTS, null));
            for (int i = 0; i < saved.length(); i++) {
                JSONObject event = saved.optJSONObject(i);
                if (event != null) {
                    events.add(event);
                }
            }
        }
        LocalStorageUtils.wipe(KEY_SAVED_EVENTS);
    }

    /** Sends every waiting event now, whatever their number; they are dropped if the send fails. */
    void forceFlush() {
        if (events.isEmpty()) {
            return;
        }
        JSONArray batch = new JSONArray(events);
        events.clear();
        LocalStorageUtils.wipe(KEY_SAVED_EVENTS);
        BiTool.upload(logServerUrl, appTag + ".rum", appKey, batch);
    }
}
