/*
 * Runs the Huawei, Xiaomi, Mg, RuStore and Aptoide Unity wrappers against the AppStore test store
 * and the local backend started by PaymentTestBase. setUp resets the store's static paid flag and
 * owned lists, builds one payment section per adapter with its own server path, then starts the
 * SDK and logs in. Each test sets a game object, starts a helper, and reads Unity messages in
 * arrival order with message(n). An encrypted verify answer is served with verifyAnswer at the
 * adapter's path and must be in place before the purchase that needs it.
 */
package com.obterex.sdk.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import backend.BackendServer;

import com.obterex.sdk.ObterexSdk;
import com.obterex.sdk.unity3d.ObterexAptoideWrapper;
import com.obterex.sdk.unity3d.ObterexHuaweiiapWrapper;
import com.obterex.sdk.unity3d.ObterexMgiapWrapper;
import com.obterex.sdk.unity3d.ObterexRustoreiabWrapper;
import com.obterex.sdk.unity3d.ObterexXiaomiiapWrapper;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import store.AppStore;

/** The Huawei, Xiaomi, Mg, RuStore and Aptoide wrappers on their stores' stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class StorePaymentHelperTest extends PaymentTestBase {
    /**
     * Each name is used both as a config key and as a payment path; dropping "iab" gives the key
     * AppStore uses for its lists, for example "huaweiiab" becomes "huawei" and "mgiab" becomes
     * "mg".
     */
    private static final String[] ADAPTERS = {"huaweiiab", "xiaomiiab", "mgiab", "rustoreiab", "aptoide"};

    @Before
    public void setUp() throws Exception {
        // AppStore state is static, so it is reset here to keep purchases from one test out of the
        // next.
        AppStore.paid = false;
        // Builds
        // {"payment":{"adapters":[...],"huaweiiab":{"payment_app_id":"kot-huaweiiab","payment_server_url":"<url>/payment/huaweiiab",...},...};
        // the closing braces are appended when the string is passed on.
        StringBuilder modules = new StringBuilder("{\"payment\":{\"adapters\":[\"" + String.join("\",\"", ADAPTERS) + "\"]");
        for (String adapter : ADAPTERS) {
            AppStore.owned(adapter.replace("iab", "")).clear();
            modules.append(",\"").append(adapter).append("\":{\"payment_app_id\":\"kot-").append(adapter)
                    .append("\",\"payment_server_url\":\"").append(server.url()).append("/payment/").append(adapter)
                    .append("\",\"products\":[\"gem_100\",\"vip_subscription_month\"]}");
        }
        startAndLogin(modules + "}}");
    }

    private void verifyAnswer(String adapter, int status) throws Exception {
        // Status 1 makes verification accept the order and 0 makes it refuse; the body is
        // encrypted the same way the payment server encrypts it.
        serve("payment/" + adapter, encrypt("{\"status\":" + status + ",\"data\":{\"order\":\"o-1\"}}", true));
    }

    @Test
    public void eachWrapperStartsAndAPurchaseEndsUnpaid() throws Exception {
        ObterexHuaweiiapWrapper.setGameObject("H");
        ObterexHuaweiiapWrapper.startHelper();
        ObterexXiaomiiapWrapper.setGameObject("X");
        ObterexXiaomiiapWrapper.startHelper();
        ObterexMgiapWrapper.setGameObject("M");
        ObterexMgiapWrapper.startHelper();
        ObterexRustoreiabWrapper.setGameObject("R");
        ObterexRustoreiabWrapper.startHelper();
        ObterexAptoideWrapper.setGameObject("A");
        ObterexAptoideWrapper.startHelper();
        // The regex accepts any of the five object names, so the order in which helpers finish
        // starting does not matter; each init message must list the subscription product.
        for (int i = 1; i <= 5; i++) {
            assertTrue(message(i).matches("unity [HXMRA] OnPaymentInitializeSuccess \\[.*vip_subscription_month.*"));
        }
        assertTrue(ObterexHuaweiiapWrapper.canMakePurchases() && ObterexXiaomiiapWrapper.canMakePurchases()
                && ObterexMgiapWrapper.canMakePurchases() && ObterexRustoreiabWrapper.canMakePurchases() && ObterexAptoideWrapper.canMakePurchases());

        // With paid false the store completes no payment, and each purchase ends with error 1406.
        ObterexHuaweiiapWrapper.buy("gem_100", "c-1");
        assertTrue(message(6).startsWith("unity H OnPaymentPurchaseError {\"code\":1406"));
        ObterexRustoreiabWrapper.buy("gem_100", "c-2");
        assertTrue(message(7).startsWith("unity R OnPaymentPurchaseError {\"code\":1406"));
        // Aptoide's three-argument buy takes a server id in the middle; gem_999 is not a
        // configured product, so the error is 1407.
        ObterexAptoideWrapper.buy("gem_999", "s-1", "c-3");
        assertTrue(message(8).startsWith("unity A OnPaymentPurchaseError {\"code\":1407"));
        // Mg supports subscription checks and Aptoide does not.
        assertTrue(ObterexMgiapWrapper.canCheckSubs());
        assertFalse(ObterexAptoideWrapper.canCheckSubs());
    }

    @Test
    public void aPaidPurchaseIsVerifiedEncryptedThenConsumed() throws Exception {
        verifyAnswer("huaweiiab", 1);
        ObterexHuaweiiapWrapper.setGameObject("H");
        ObterexHuaweiiapWrapper.startHelper();
        // Waits for the init message so the purchase starts only after the helper is ready.
        message(1);
        AppStore.paid = true;
        ObterexHuaweiiapWrapper.buy("gem_100", "server-7", "c-1");
        assertEquals("unity H OnPaymentPurchaseSuccess {\"product_id\": \"gem_100\", \"through_cargo\": \"c-1\"}", message(2));
        // After a successful verify the consumable is consumed, so the store owns nothing.
        assertTrue(AppStore.owned("huawei").isEmpty());
        BackendServer.Request request = server.requests.stream().filter(r -> r.path.equals("/payment/huaweiiab")).findFirst().get();
        // The request body is encrypted and is decrypted here with the same key. appservid carries
        // the server id that was passed to buy.
        JSONObject body = new JSONObject(encrypt(request.body, false));
        assertEquals("huawei", body.getString("channel"));
        assertEquals("server-7", body.getString("appservid"));
        // The sec-tag header is the adapter's payment_app_id followed by "-v1".
        assertEquals("kot-huaweiiab-v1", request.headers.get("sec-tag").get(0));
    }

    @Test
    public void aCargoWithQuotesReachesTheGameInValidJson() throws Exception {
        verifyAnswer("aptoide", 1);
        ObterexAptoideWrapper.setGameObject("A");
        ObterexAptoideWrapper.startHelper();
        message(1);
        AppStore.paid = true;
        // The cargo contains quotes; parsing the success message as JSON proves the cargo was
        // escaped.
        ObterexAptoideWrapper.buy("gem_100", "{\"order\":\"o-7\"}");
        JSONObject result = new JSONObject(message(2).substring("unity A OnPaymentPurchaseSuccess ".length()));
        assertEquals("{\"order\":\"o-7\"}", result.getString("through_cargo"));
    }

    @Test
    public void aSubscriptionIsAcknowledgedAndRenews() throws Exception {
        verifyAnswer("rustoreiab", 1);
        ObterexRustoreiabWrapper.setGameObject("R");
        ObterexRustoreiabWrapper.startHelper();
        message(1);
        AppStore.paid = true;
        ObterexRustoreiabWrapper.buy("vip_subscription_month", "c-9");
        assertEquals("unity R OnPaymentPurchaseSuccess {\"product_id\": \"vip_subscription_month\", \"through_cargo\": \"c-9\"}", message(2));
        // A subscription is acknowledged rather than consumed, so it stays owned.
        assertTrue(AppStore.owned("rustore").get(0).getBoolean("acknowledged"));
        assertTrue(ObterexRustoreiabWrapper.getSubsRenewing("vip_subscription_month"));
        // onStart triggers a check of owned purchases. The sleep gives that check time to run, and
        // the request count staying at two shows the subscription was not verified again.
        ObterexSdk.onStart();
        Thread.sleep(300);
        message(2);
        assertEquals(2, server.requests.size());
    }

    @Test
    public void anUnfinishedOrderIsFinishedOnStartAndARefusedOneIsAnError() throws Exception {
        ObterexXiaomiiapWrapper.setGameObject("X");
        ObterexXiaomiiapWrapper.startHelper();
        message(1);
        AppStore.paid = true;
        // No verify answer has been served yet, so verification fails with 1401 and the purchase
        // stays owned.
        ObterexXiaomiiapWrapper.buy("gem_100", "c-1");
        assertTrue(message(2).startsWith("unity X OnPaymentPurchaseError {\"code\":1401"));
        assertEquals(1, AppStore.owned("xiaomi").size());
        verifyAnswer("xiaomiiab", 1);
        // Once an accepting answer is served, onStart finishes the pending order and reports it
        // with its original cargo.
        ObterexSdk.onStart();
        assertEquals("unity X OnPaymentPurchaseSuccess {\"product_id\": \"gem_100\", \"through_cargo\": \"c-1\"}", message(3));

        // A refused order is reported as 1402 and is still consumed, leaving nothing owned.
        verifyAnswer("xiaomiiab", 0);
        ObterexXiaomiiapWrapper.buy("gem_100", "c-2");
        assertTrue(message(4).startsWith("unity X OnPaymentPurchaseError {\"code\":1402"));
        assertTrue(AppStore.owned("xiaomi").isEmpty());
    }
}
