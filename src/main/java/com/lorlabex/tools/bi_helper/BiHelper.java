package com.lorlabex.tools.bi_helper;

import com.lorlabex.tools.KGLog;

import org.json.JSONObject;

/**
 * Hands the BI events of the SDK's parts to the one listener that reports them (set by the BI
 * module). An event sent while no listener is set is only logged.
 */
public final class BiHelper {

    public interface OnBiEventListener {
        void onEvent(JSONObject event);
    }

    private static volatile OnBiEventListener listener;

    public static void setEventListener(OnBiEventListener eventListener) {
        listener = eventListener;
    }

    public static void sendBi(JSONObject event) {
        OnBiEventListener current = listener;
        if (current == null) {
            KGLog.w("[sdk-log-bi]", "[BiHelper|sendBi] no listener, event dropped: ", event);
            return;
        }
        current.onEvent(event);
    }
}
