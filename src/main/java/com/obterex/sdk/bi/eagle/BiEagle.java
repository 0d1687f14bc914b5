package com.obterex.sdk.bi.eagle;

import com.obterex.sdk.bi.ObterexBi;
import com.obterex.sdk.bi.events.EventTag;

import org.json.JSONObject;

/**
 * Reports the steps of the SDK's own flows (config, login, payment) to BI, on the core stream, as
 * the push module's events are.
 */
public final class BiEagle {

    public static void report(String eventName, JSONObject params) {
        ObterexBi.getInstance().traceEvent(eventName, EventTag.Core, params);
    }
}
