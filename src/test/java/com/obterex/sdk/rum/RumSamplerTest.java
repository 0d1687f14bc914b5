/*
 * Checks RumSampler's per-event-name rates on the shared singleton, repeating 20 times so that
 * rates of 0 and 1 are shown to give the same answer on every call.
 */
package com.obterex.sdk.rum;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obterex.sdk.rum.events.RumAppBackgroundEvent;
import com.obterex.sdk.rum.events.RumAppForegroundEvent;
import com.obterex.sdk.rum.events.RumServiceMonitoringEvent;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RumSamplerTest {

    /** A rate of 0 drops an event's kind, 1 keeps it, and kinds the config doesn't name all go. */
    @Test
    public void samplesByEventName() throws Exception {
        RumSampler sampler = RumSampler.getInstance();
        // Rates are keyed by event name. app_foreground is left out, so the loop shows that an
        // unnamed kind is always sent.
        sampler.initialize(new JSONObject().put("service_monitoring", 0).put("app_background", 1));
        try {
            for (int i = 0; i < 20; i++) {
                assertFalse(sampler.isEventShouldBeSent(new RumServiceMonitoringEvent("a", "b", "200", 1, 1, 1)));
                assertTrue(sampler.isEventShouldBeSent(new RumAppBackgroundEvent()));
                assertTrue(sampler.isEventShouldBeSent(new RumAppForegroundEvent()));
            }
        } finally {
            // Resets the singleton with a null config so later tests are not sampled by these
            // rates.
            sampler.initialize(null);
        }
    }
}
