package com.obterex.sdk.bi;

import android.content.Context;

import com.obterex.sdk.ObterexSdk;
import com.obterex.sdk.bi.events.BiCustomEvent;
import com.obterex.sdk.bi.events.EventTag;
import com.obterex.sdk.bi.netprobe.NetProbeWatcher;
import com.obterex.sdk.bi.utils.BiTool;
import com.lorlabex.tools.JsonUtil;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGTools;

import org.json.JSONObject;

import java.util.EnumMap;
import java.util.Locale;
import java.util.Map;

import dw.sdk.bi.SdkInfo;

/**
 * Traces BI events: each becomes {event_name, event_ts, app_id, launch_id, properties, details}
 * and waits in the queue of its EventTag, which sends it to ObterexSdk.biLogServerUrl. The first
 * getInstance also registers the net probe watcher, whose results go to BI on their own.
 */
public class ObterexBi {
    public static final String LOG_TAG = "[sdk-log-bi]";
    private static ObterexBi instance;

    private final Map<EventTag, BiEventQueue> queues = new EnumMap<>(EventTag.class);

    public enum SDKLogLevel {
        error
    }

    private ObterexBi() {
        SdkInfo.print();
        for (EventTag tag : EventTag.values()) {
            queues.put(tag, new BiEventQueue(tag.name().toLowerCase(Locale.ROOT)));
        }
        Context context = KGTools.getAppContext();
        if (context != null) {
            NetProbeWatcher.Impl.registerNetProbe(context);
        }
    }

    public static synchronized ObterexBi getInstance() {
        if (instance == null) {
            instance = new ObterexBi();
        }
        return instance;
    }

    public void traceEvent(String eventName, EventTag eventTag, JSONObject details) {
        KGLog.i(LOG_TAG, "[ObterexBi|traceEvent] ", eventTag, " ", eventName);
        JSONObject properties = new JSONObject();
        JsonUtil.put(properties, "game_uid", BiTool.currentUid());
        JsonUtil.put(properties, "package_channel", BiTool.fixNull(ObterexSdk.getPackageChannel()));

        JSONObject eventData = new JSONObject();
        JsonUtil.put(eventData, "event_name", eventName);
        JsonUtil.put(eventData, "event_ts", BiTool.currentTime());
        JsonUtil.put(eventData, "launch_id", BiTool.LaunchID);
        JsonUtil.put(eventData, "properties", properties);
        JsonUtil.put(eventData, "details", details == null ? new JSONObject() : details);
        queues.get(eventTag).add(eventData);
    }

    public void traceEvent(String eventName, JSONObject details) {
        traceEvent(eventName, EventTag.Custom, details);
    }

    public void traceEvent(BiCustomEvent event) {
        traceEvent(event.getEventName(), EventTag.Custom, event.getDetails());
    }

    /** An SDK log line, such as an error a module met, sent to BI as the custom event "sdk_log". */
    public void traceSDKLogEvent(SDKLogLevel level, String message) {
        JSONObject details = new JSONObject();
        JsonUtil.put(details, "level", level.name());
        JsonUtil.put(details, "message", message);
        traceEvent("sdk_log", EventTag.Custom, details);
    }
}
