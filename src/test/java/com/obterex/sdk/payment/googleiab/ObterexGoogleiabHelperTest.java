/*
 * Drives Play billing through ObterexGoogleiabWrapper against the test BillingClient, whose static
 * paid flag and owned list decide how a purchase ends. setUp resets that state, logs in with a
 * googleiab-only config, and starts the helper under the object "Pay". It requires the init
 * success as message 1, so every test counts its own messages from 2. Verify requests go to
 * /payment/v2 from the served config set, so answers are served at that path even though the
 * adapter's own payment_server_url is "unused".
 */
package com.obterex.sdk.payment.googleiab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import backend.BackendServer;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.obterex.sdk.ObterexSdk;
import com.obterex.sdk.payment.PaymentTestBase;
import com.obterex.sdk.unity3d.ObterexGoogleiabWrapper;
import com.obterex.sdk.utils.DeviceUtils;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/** Play billing through the Unity wrapper, on the Play Store stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ObterexGoogleiabHelperTest extends PaymentTestBase {
    private static final String PAYMENT = "{\"payment\":{\"adapters\":[\"googleiab\"],\"googleiab\":{\"payment_app_id\":\"kot-gp\","
            + "\"payment_server_url\":\"unused\",\"products\":[\"gem_100\",\"vip_subscription_month\"]}}}";

    @Before
    public void setUp() throws Exception {
        BillingClient.paid = false;
        BillingClient.owned.clear();
        startAndLogin(PAYMENT);
        ObterexGoogleiabWrapper.setGameObject("Pay");
        ObterexGoogleiabWrapper.startHelper();
        // Message 1 is consumed here, so tests read their results from message(2) onward.
        assertTrue(message(1).startsWith("unity Pay OnPaymentInitializeSuccess ["));
        assertTrue(ObterexGoogleiabWrapper.canMakePurchases());
    }

    private void verifyAnswer(int status) throws Exception {
        serve("payment/v2", encrypt("{\"status\":" + status + ",\"data\":{\"order\":\"o-1\"}}", true));
    }

    @Test
    public void productsThenAnUnpaidPurchase() throws Exception {
        // The init payload is a JSON array of product details; its order is not fixed, so the
        // first entry may be either product.
        JSONObject first = new org.json.JSONArray(message(1).substring("unity Pay OnPaymentInitializeSuccess ".length())).getJSONObject(0);
        assertTrue(first.getString("productId").matches("gem_100|vip_subscription_month"));
        ObterexGoogleiabWrapper.buy("gem_100", "cargo-1");
        assertEquals("unity Pay OnPaymentPurchaseError {\"code\":1406,\"msg\":\"The user canceled the Google Play purchase\"}", message(2));
        // gem_7 is not a configured product and ends with code 1405.
        ObterexGoogleiabWrapper.buy("gem_7", "cargo-2");
        assertTrue(message(3).contains("\"code\":1405"));
        // No purchase went through, so nothing is owned.
        assertTrue(BillingClient.owned.isEmpty());
    }

    @Test
    public void aPaidPurchaseIsVerifiedEncryptedAndSignedThenConsumed() throws Exception {
        verifyAnswer(1);
        BillingClient.paid = true;
        ObterexGoogleiabWrapper.buy("gem_100", "server-7", "cargo-1");
        assertEquals("unity Pay OnPaymentPurchaseSuccess {\"product_id\": \"gem_100\", \"through_cargo\": \"cargo-1\"}", message(2));
        assertTrue(BillingClient.owned.isEmpty());

        BackendServer.Request request = server.requests.stream().filter(r -> r.path.equals("/payment/v2")).findFirst().get();
        // Decrypting the body exposes the order fields. uid is the user id from login, and
        // signed_data is the store's purchase JSON.
        String plain = encrypt(request.body, false);
        JSONObject body = new JSONObject(plain);
        assertEquals("kot-gp", body.getString("appid"));
        assertEquals("fp-42", body.getString("uid"));
        assertEquals("cargo-1", body.getString("through_cargo"));
        assertEquals("server-7", body.getString("appservid"));
        assertEquals("gem_100", new JSONObject(body.getString("signed_data")).getString("productId"));
        // The auth header is a Base64 HMAC-SHA256 of the plaintext body, keyed with the MD5 hex
        // string of the payment app id.
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(DeviceUtils.md5("kot-gp").getBytes(), "HmacSHA256"));
        assertEquals(Base64.encodeToString(mac.doFinal(plain.getBytes("UTF-8")), Base64.NO_WRAP), request.headers.get("auth").get(0));
        assertEquals("kot-gp-v1", request.headers.get("sec-tag").get(0));
    }

    @Test
    public void aSubscriptionIsAcknowledgedNotConsumedAndRenews() throws Exception {
        verifyAnswer(1);
        BillingClient.paid = true;
        ObterexGoogleiabWrapper.buy("vip_subscription_month", "cargo-9");
        assertEquals("unity Pay OnPaymentPurchaseSuccess {\"product_id\": \"vip_subscription_month\", \"through_cargo\": \"cargo-9\"}", message(2));
        // Acknowledgement may finish after the success message arrives, so the test waits for it
        // instead of asserting immediately.
        await(() -> BillingClient.owned.size() == 1 && BillingClient.owned.get(0).isAcknowledged());
        assertTrue(ObterexGoogleiabWrapper.getSubsRenewing("vip_subscription_month"));
        assertTrue(ObterexGoogleiabWrapper.canCheckSubs());

        // an owned check finds it already sent: no second verify
        ObterexSdk.onStart();
        Thread.sleep(300);
        message(2);
        assertEquals(1, server.requests.stream().filter(r -> r.path.equals("/payment/v2")).count());
    }

    @Test
    public void aRefusedOrderIsConsumedAndReportedAsAnError() throws Exception {
        // A refusal (status 0) is reported as 1402, and the purchase is still consumed; the
        // consumption is awaited because it can finish after the message.
        verifyAnswer(0);
        BillingClient.paid = true;
        ObterexGoogleiabWrapper.buy("gem_100", "cargo-1");
        assertTrue(message(2).startsWith("unity Pay OnPaymentPurchaseError {\"code\":1402"));
        await(BillingClient.owned::isEmpty);
    }

    @Test
    public void anOrderTheServerNeverHeardOfIsVerifiedAgainOnStart() throws Exception {
        // With no verify answer served, verification fails with 1401 and the purchase stays owned
        // for a later retry.
        BillingClient.paid = true;
        ObterexGoogleiabWrapper.buy("gem_100", "cargo-1");
        assertTrue(message(2).startsWith("unity Pay OnPaymentPurchaseError {\"code\":1401"));
        assertEquals(1, BillingClient.owned.size());

        verifyAnswer(1);
        // Now that an accepting answer is served, onStart verifies the owned order again and
        // consumes it.
        ObterexSdk.onStart();
        assertEquals("unity Pay OnPaymentPurchaseSuccess {\"product_id\": \"gem_100\", \"through_cargo\": \"cargo-1\"}", message(3));
        assertTrue(BillingClient.owned.isEmpty());
    }

    @Test
    public void noProductFromTheStoreIsAnInitializeError() throws Exception {
        ObterexGoogleiabHelper helper = ObterexGoogleiabHelper.getInstance();
        // Clearing the flag lets initialize run again, this time with no products; the restart
        // then fails with 1404 and purchases are disabled.
        helper.setInitialized(false);
        helper.initialize(new JSONObject("{\"payment_app_id\":\"kot-gp\",\"payment_server_url\":\"unused\",\"products\":[]}"));
        ObterexGoogleiabWrapper.startHelper();
        assertEquals("unity Pay OnPaymentInitializeError {\"code\":1404,\"msg\":\"Failed to start Google Play billing\"}", message(2));
        assertFalse(ObterexGoogleiabWrapper.canMakePurchases());
    }

    @Test
    public void storeErrorsMapToTheSdksErrors() throws Exception {
        // Expected codes follow the order of the array below: unavailable maps to 1407, already
        // owned to 1408, network error to 1405, and canceled to 1406.
        String[] expected = {"1407", "1408", "1405", "1406"};
        int[] codes = {BillingClient.BillingResponseCode.ITEM_UNAVAILABLE, BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED,
                BillingClient.BillingResponseCode.NETWORK_ERROR, BillingClient.BillingResponseCode.USER_CANCELED};
        for (int i = 0; i < codes.length; i++) {
            // Calling the listener directly with null purchases imitates a store reply carrying
            // only a response code.
            ObterexGoogleiabHelper.getInstance().onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(codes[i]).build(), null);
            assertTrue(message(i + 2).startsWith("unity Pay OnPaymentPurchaseError {\"code\":" + expected[i]));
        }
        // One init message plus four errors makes five, so no extra message was sent.
        assertFalse(UnityPlayer.messages.size() > 5);
    }
}
