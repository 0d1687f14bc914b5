/*
 * Checks that ObterexMarketing starts the helpers its config lists and that they report with the
 * configured values. The activity is opened by a VIEW link with a click id, which AdWords takes as
 * the referrer on resume. The Adjust helper keeps the id of its tracked event, and a helper the
 * config does not list is not enabled.
 */
package com.obterex.sdk.marketing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.google.ads.conversiontracking.AdWordsConversionReporter;
import com.lorlabex.tools.KGTools;
import com.obterex.sdk.marketing.adjust.ObterexAdjustHelper;
import com.obterex.sdk.utils.ContextUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ObterexMarketingTest {

    /** AdWords reports with the config's values and registers the opening link; Adjust keeps its id. */
    @Test
    public void helpersReportAndKeepTheirIds() throws Exception {
        // The launch link is what onResume later hands over as the referrer.
        Activity activity = Robolectric.buildActivity(Activity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("https://kot.example/open?gclid=c1"))).setup().get();
        ContextUtils.initialize(activity, "100", "game-key");
        KGTools.setActivity(activity);
        JSONObject config = new JSONObject("{\"adapters\":[\"adjust\",\"google_adwords\"],"
                + "\"adjust\":{\"app_token\":\"a\",\"first_launch_event_token\":\"f\"},"
                + "\"google_adwords\":{\"conversion_id\":\"987\",\"label\":\"kot\",\"value\":\"1.50\"}}");
        ObterexMarketing marketing = ObterexMarketing.getInstance();
        marketing.initialize(config);

        // Initializing reports twice with the configured id, label and value, the last flag false
        // and then true.
        assertEquals("[987 kot 1.50 false, 987 kot 1.50 true]", AdWordsConversionReporter.reports.toString());
        marketing.onResume();
        assertEquals("https://kot.example/open?gclid=c1", AdWordsConversionReporter.referrer.toString());

        ObterexAdjustHelper adjust = ObterexAdjustHelper.getInstance();
        assertTrue(adjust.isHelperInitialized());
        adjust.adjustTrackEvent("adj-1");
        // A null event does not change the id that was kept.
        adjust.adjustTrackEvent(null);
        assertEquals("adj-1", adjust.getAdjustId());
        // tiktok is not in the adapters list, so it is not enabled.
        assertFalse(marketing.isHelperEnabled("tiktok"));
    }
}
