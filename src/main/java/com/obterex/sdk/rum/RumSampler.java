package com.obterex.sdk.rum;

import com.obterex.sdk.rum.events.RumBaseEvent;

import org.json.JSONObject;

import java.util.Random;

/**
 * Decides which events are sent. The module config's "sampling" maps an event name to the share
 * of such events to send, from 0 (none) to 1 (all), e.g. {"service_monitoring": 0.1}; events it
 * does not name are all sent.
 */
public class RumSampler {
    private static final RumSampler instance = new RumSampler();

    private final Random random = new Random();
    private JSONObject sampling = new JSONObject();

    public static RumSampler getInstance() {
        return instance;
    }

    public void initialize(JSONObject sampling) {
        this.sampling = sampling == null ? new JSONObject() : sampling;
    }

    public boolean isEventShouldBeSent(RumBaseEvent event) {
        double rate = sampling.optDouble(event.getEventName(), 1);
        return rate >= 1 || random.nextDouble() < rate;
    }
}
