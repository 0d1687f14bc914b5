package com.obterex.sdk.rum.events;

import com.lorlabex.tools.JsonUtil;

/** The device's active network changed type, e.g. from "wifi" to "mobile" or "none". */
public class RumAppNetworkSwitchEvent extends RumBaseEvent {
    public RumAppNetworkSwitchEvent(String previousConnectionType, String currentConnectionType) {
        super("app_network_switch");
        JsonUtil.put(details, "previous_connection_type", previousConnectionType);
        JsonUtil.put(details, "current_connection_type", currentConnectionType);
    }
}
