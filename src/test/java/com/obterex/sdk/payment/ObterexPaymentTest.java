/*
 * Checks which payment helpers ObterexPayment starts. When the default config string has a
 * "payment" section, the adapters listed there are used, and the config handed to initialize is
 * ignored. Names without a usable section are skipped without stopping the module from starting.
 * tearDown clears the static default config and the module flag so later tests start from an
 * uninitialized module.
 */
package com.obterex.sdk.payment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.lorlabex.tools.KGTools;
import com.obterex.sdk.ObterexSdk;
import com.obterex.sdk.payment.aptoide.ObterexAptoideHelper;
import com.obterex.sdk.payment.mgiab.ObterexMgiabHelper;
import com.obterex.sdk.payment.thirdparty.ObterexThirdpartyHelper;
import com.obterex.sdk.utils.ContextUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The payment module loads the helpers that its adapters name. */
@RunWith(RobolectricTestRunner.class)
public class ObterexPaymentTest {
    /**
     * A minimal helper section, reused for the thirdparty and aptoide adapters.
     */
    private static final String HELPER = "{\"payment_app_id\":\"kot\",\"payment_server_url\":\"http://127.0.0.1:1/pay\",\"products\":[\"gem_100\"]}";

    @After
    public void tearDown() {
        ObterexSdk.defaultConfigString = null;
        ObterexPayment.getInstance().setModuleInitialized(false);
    }

    @Test
    public void theGamesPaymentSectionComesBeforeTheModuleConfigAndBadAdaptersAreSkipped() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        KGTools.setActivity(activity);
        ContextUtils.initialize(activity, "100", "0123456789abcdef");
        ObterexPayment.getInstance().setModuleInitialized(false);
        // "ThirdParty" is capitalized while its section key is lowercase, yet that helper starts.
        // "nosuch" has only an empty section, and "mgiab" has no section at all.
        ObterexSdk.defaultConfigString = "{\"payment\":{\"adapters\":[\"ThirdParty\",\"nosuch\",\"mgiab\"],"
                + "\"thirdparty\":" + HELPER + ",\"nosuch\":{}}}";
        ObterexPayment.getInstance().initialize(new JSONObject("{\"adapters\":[\"aptoide\"],\"aptoide\":" + HELPER + "}"));

        assertTrue(ObterexPayment.getInstance().isModuleInitialized());
        assertTrue(ObterexThirdpartyHelper.getInstance().isHelperInitialized());
        // Mgiab is listed but gets no section, so its helper stays off.
        assertFalse(ObterexMgiabHelper.getInstance().isHelperInitialized());
        // Aptoide appears only in the config passed to initialize, which the default config's
        // payment section overrides.
        assertFalse(ObterexAptoideHelper.getInstance().isHelperInitialized());

        // logout: the helpers stop with the module
        ObterexPayment.getInstance().setModuleInitialized(false);
        // Turning the module off also turns off the helpers it started.
        assertFalse(ObterexThirdpartyHelper.getInstance().isHelperInitialized());
    }
}
