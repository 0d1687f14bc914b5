/*
 * Receives events that BiHelper hands to the registered listener and forwards them to ObterexBi,
 * mapping each event's bi_tag to an EventTag. Registration failures, including any Throwable from
 * the helper library, are logged and swallowed.
 */
package com.obterex.sdk.bi.helper;

import android.text.TextUtils;
import android.util.Log;

import com.obterex.sdk.bi.ObterexBi;
import com.obterex.sdk.bi.events.EventTag;
import com.lorlabex.tools.bi_helper.BiHelper;

import org.json.JSONObject;

public final class KGBiWatcher {

    public static void registerKGBiListener() {
        try {
            BiHelper.setEventListener(KGBiWatcher::handleBiEventData);
        } catch (Throwable e) {
            Log.w("[sdk-log-bi]", "KGBiWatcher.registerKGBiListener error", e);
        }
    }

    private static void handleBiEventData(JSONObject eventData) {
        String eventName = eventData.optString("event");
        if (TextUtils.isEmpty(eventName)) {
            return;
        }
        // Both routing keys are removed so only the event's own properties reach traceEvent. An
        // absent or unknown bi_tag leaves the tag as Custom.
        eventData.remove("event");
        String biTag = (String) eventData.remove("bi_tag");
        EventTag eventTag = EventTag.Custom;
        if ("core".equals(biTag)) {
            eventTag = EventTag.Core;
        } else if ("action".equals(biTag)) {
            eventTag = EventTag.Action;
        }

        ObterexBi.getInstance().traceEvent(eventName, eventTag, eventData);
    }

}
