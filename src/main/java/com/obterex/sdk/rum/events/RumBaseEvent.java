package com.obterex.sdk.rum.events;

import com.obterex.sdk.rum.ObterexRum;

import org.json.JSONObject;

/**
 * A RUM event: its name, the time it happened and its own fields (details), which the subclasses
 * fill. trace() hands it to ObterexRum, which queues it unless the sampler leaves it out.
 */
public abstract class RumBaseEvent {
    private final String eventName;
    private final long eventTs = System.currentTimeMillis();
    protected final JSONObject details = new JSONObject();

    protected RumBaseEvent(String eventName) {
        this.eventName = eventName;
    }

    public String getEventName() {
        return eventName;
    }

    public long getEventTs() {
        return eventTs;
    }

    public JSONObject getDetails() {
        return details;
    }

    public void trace() {
        ObterexRum.getInstance().traceEvent(this);
    }
}
