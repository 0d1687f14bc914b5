/*
 * Checks ObterexHelpshift's setup, its FAQ screen and the delivery of the device token. A config
 * with no domain must throw and leave the module uninitialized; a full one passes id, key and
 * domain to Core and the current user to Support. The FAQ call is read back from Support's record
 * of what was shown, and the token is sent by name through ObterexSdk.callApi.
 */
package com.obterex.sdk.helpshift;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.os.Bundle;

import com.helpshift.Core;
import com.helpshift.support.Support;
import com.obterex.sdk.ObterexSdk;
import com.obterex.sdk.internal.UserInfo;
import com.obterex.sdk.utils.ContextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ObterexHelpshiftTest {

    /** Installs with the config's id, key and domain (none missing); FAQs get a flow a category; the token comes by callApi. */
    @Test
    public void installsShowsFaqsAndTakesTheDeviceToken() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ContextUtils.initialize(activity, "100", "game-key");
        ContextUtils.setCurrentUser(new UserInfo("fp-7"));
        ObterexHelpshift helpshift = ObterexHelpshift.getInstance();
        JSONObject config = new JSONObject().put("helpshift_app_id", "app").put("helpshift_app_key", "key");
        try {
            helpshift.initialize(config);
            fail("no domain");
        } catch (JSONException expected) {
            assertFalse(helpshift.isModuleInitialized());
        }

        // put changes the same config object, adding the domain and the prefix to the failed one.
        helpshift.initialize(config.put("helpshift_domain", "kot.example").put("helpshift_prefix", "kot"));
        assertEquals("app key kot.example", Core.appId + " " + Core.apiKey + " " + Core.domain);
        assertEquals("fp-7", Support.userIdentifier);

        helpshift.showFAQs();
        // Each record is split into three at most, so spaces inside the JSON in the third part
        // stay intact.
        JSONObject faqs = new JSONObject(Support.shown.get(0).split(" ", 3)[2]);
        // The prefix comes before each value: "kot" and fp-7 give kotfp-7, and game id 100 gives
        // kotid100.
        assertEquals("kotfp-7", faqs.getJSONObject("hs-custom-metadata").getString("Obterex ID"));
        assertEquals("kotid100", faqs.getJSONObject("hs-custom-metadata").getString("Game ID"));
        JSONArray flows = faqs.getJSONArray("flows");
        assertEquals(3, flows.length());
        assertEquals("Account", flows.getJSONObject(1).getString("text"));
        JSONArray tags = flows.getJSONObject(1).getJSONObject("hs-custom-metadata").getJSONArray("hs-tags");
        // The Account flow carries one tag more than the top level, and it ends with "account".
        assertEquals("account", tags.getString(tags.length() - 1));
        assertEquals(tags.length() - 1, faqs.getJSONObject("hs-custom-metadata").getJSONArray("hs-tags").length());

        // callApi finds the module by name in enabledModules, so it is registered only for this
        // call.
        ObterexSdk.enabledModules.put("helpshift", helpshift);
        Bundle token = new Bundle();
        token.putString("reg_id", "token-1");
        ObterexSdk.callApi("helpshift.registerDeviceToken", new Class<?>[]{Bundle.class}, token);
        ObterexSdk.enabledModules.remove("helpshift");
        assertEquals("token-1", Core.deviceToken);
        assertTrue(helpshift.isModuleInitialized());
    }
}
