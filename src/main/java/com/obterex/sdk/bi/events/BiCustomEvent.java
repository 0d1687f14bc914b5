package com.obterex.sdk.bi.events;

import org.json.JSONObject;

/**
 * An event of the game's or a module's own, traced under EventTag.Custom; its data become the
 * event's details.
 */
public class BiCustomEvent {
    private final String eventName;
    private final JSONObject details;

    public BiCustomEvent(String eventName, JSONObject details) {
        this.eventName = eventName;
        this.details = details;
    }

    public String getEventName() {
        return eventName;
    }

    public JSONObject getDetails() {
        return details;
    }
}
