/*
 * Drives a store billing client, given as an AppStore, through a fixed order: initialize stores
 * the config's app id, server url and product ids, startHelper queries in-app and then
 * subscription products and reports the merged list to the delegate, and buy fails until that
 * start has succeeded. Each purchase, whether it comes from buy or from an owned-purchase check,
 * goes through handlePurchase, which posts it to the payment server and confirms it with the store
 * before the delegate hears the outcome. The products and subPurchases maps are shared between
 * store callbacks and callers, and setInitialized(false) clears them along with the rest of the
 * start state.
 */
package com.obterex.sdk.payment;

import android.text.TextUtils;
import android.util.Base64;

import com.lorlabex.tools.JsonUtil;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.UIUtil;
import com.lorlabex.tools.http.Callback;
import com.lorlabex.tools.http.KGHttp;
import com.lorlabex.tools.http.KGJsonBody;
import com.lorlabex.tools.http.KGRequest;
import com.lorlabex.tools.http.KGResponse;
import com.obterex.sdk.ObterexError;
import com.obterex.sdk.ObterexSdk;
import com.obterex.sdk.payment.eagle.PayEagle;
import com.obterex.sdk.utils.ContextUtils;
import com.obterex.sdk.utils.DeviceUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import store.AppStore;

/**
 * The store helpers other than Google's (Huawei, Xiaomi, Mg, RuStore, Aptoide) in the Google
 * helper's manner: the config's products are queried (an id containing "subscription" as a
 * subscription), a purchase is verified with the payment server (AES body, HMAC "auth" header) and
 * then confirmed with the store (consumed, or acknowledged for a subscription), and owned purchases
 * are checked again after the start and on the activity's onStart, which finishes unfinished orders.
 */
public abstract class StorePaymentHelper extends BasePaymentHelper {
    /**
     * The initialize pair answers startHelper. The purchase pair answers buy and also each owned
     * purchase that handlePurchase finishes, so onPurchaseSuccess can arrive without any buy call.
     */
    public interface StoreDelegate {
        void onInitializeSuccess(JSONArray productInfo);
        void onInitializeError(ObterexError error);
        void onPurchaseSuccess(String productId, String throughCargo);
        void onPurchaseError(ObterexError error);
    }

    /**
     * Channel name sent to the server and PayEagle and used in the log tag: "rustore" gives
     * "sdk-log-pay-rustore".
     */
    private final String channel;
    /**
     * Billing client that every product query, purchase, owned check and confirmation goes
     * through.
     */
    private final AppStore store;
    /**
     * Set before startHelper or buy, because both report through it.
     */
    private StoreDelegate delegate;
    private String paymentAppId;
    private String paymentServerUrl;
    private JSONArray productIds;
    /**
     * Cleared to null by setInitialized(false). Until then the last value stays, and
     * owned-purchase verifications send it as well.
     */
    private String requestServerId;
    /**
     * True only after a startHelper run found at least one product; buy and onStart check it.
     */
    private boolean helperStarted;
    /**
     * Turns true when the first owned-purchase query answers, whatever its code.
     */
    private boolean canCheckSubsStatus;
    /**
     * Product id to product JSON from the store, rebuilt on each successful query pair; buy reads
     * the purchase type from it.
     */
    private final Map<String, JSONObject> products = new ConcurrentHashMap<>();
    /** product id -> the last subscription purchase seen */
    private final Map<String, JSONObject> subPurchases = new ConcurrentHashMap<>();

    protected StorePaymentHelper(String channel, AppStore store) {
        this.channel = channel;
        this.store = store;
    }

    protected String logTag() {
        return "sdk-log-pay-" + channel;
    }

    /**
     * Runs once: a later call returns while helperInitialized is set. A missing payment_app_id,
     * payment_server_url or products key throws JSONException from getString or getJSONArray.
     */
    @Override
    public void initialize(JSONObject helperConfig) throws Exception {
        if (isHelperInitialized()) {
            return;
        }
        paymentAppId = helperConfig.getString("payment_app_id");
        paymentServerUrl = helperConfig.getString("payment_server_url");
        productIds = helperConfig.getJSONArray("products");
        this.helperConfig = helperConfig;
        helperInitialized = true;
        KGLog.i(logTag(), "[initialize] ", helperConfig);
    }

    /**
     * Passing false returns the helper to its state before startHelper. Because productIds is also
     * cleared, startHelper reports InitIabFailed until initialize sets it again.
     */
    @Override
    public void setInitialized(boolean initialized) {
        super.setInitialized(initialized);
        if (!initialized) {
            helperStarted = false;
            canCheckSubsStatus = false;
            productIds = null;
            requestServerId = null;
            products.clear();
            subPurchases.clear();
        }
    }

    protected void setStoreDelegate(StoreDelegate delegate) {
        this.delegate = delegate;
    }

    /** The result arrives through onInitializeSuccess or onInitializeError. */
    public void startHelper() {
        PayEagle.createTraceId();
        // There is no config yet, either because initialize has not run or because
        // setInitialized(false) cleared it, so the failure is reported without querying the store.
        if (productIds == null) {
            delegate.onInitializeError(ObterexError.InitIabFailed);
            return;
        }
        List<String> inApps = new ArrayList<>();
        List<String> subs = new ArrayList<>();
        // Ids are split by name: "gold_subscription_1" goes to subs and "gold_100" goes to inapp.
        for (int i = 0; i < productIds.length(); i++) {
            String productId = productIds.optString(i);
            (productId.contains("subscription") ? subs : inApps).add(productId);
        }
        // The subscription query starts only inside the in-app callback, so both results are at
        // hand in the inner callback, which does all the work.
        store.queryProducts(inApps, "inapp", (inAppCode, inAppItems) -> store.queryProducts(subs, "subs", (subsCode, subItems) -> {
            products.clear();
            // A list whose query code is not OK counts as empty, so one failed query still starts
            // the helper with the other query's products.
            for (JSONArray items : new JSONArray[]{inAppCode == AppStore.OK ? inAppItems : null, subsCode == AppStore.OK ? subItems : null}) {
                for (int i = 0; items != null && i < items.length(); i++) {
                    // Products are keyed by each item's productId; when an id repeats, the later
                    // item wins.
                    products.put(items.optJSONObject(i).optString("productId"), items.optJSONObject(i));
                }
            }
            // Neither query returned anything, so the start fails and helperStarted stays false.
            if (products.isEmpty()) {
                PayEagle.init(channel, null, false, ObterexError.InitIabFailed.getIntValue(), "no products");
                delegate.onInitializeError(ObterexError.InitIabFailed);
                return;
            }
            // Set before checkOwnedPurchases, so the helper already counts as started when owned
            // purchases are handled and reported.
            helperStarted = true;
            checkOwnedPurchases();
            PayEagle.init(channel, null, true, 0, "ok");
            delegate.onInitializeSuccess(new JSONArray(products.values()));
        }));
    }

    @Override
    public boolean canMakePurchases() {
        return helperStarted;
    }

    /** requestServerId is kept and sent with every later verification, as the Google helper does. */
    public void buy(String productId, String requestServerId, String payload) {
        this.requestServerId = requestServerId;
        buy(productId, payload);
    }

    public void buy(String productId, String payload) {
        PayEagle.createTraceId();
        PayEagle.payStart(PayEagle.buildPayInfo(channel, productId, payload, null, null));
        // ConcurrentHashMap.get throws on a null key, so a null id is looked up as "" and ends as
        // ItemUnavailable.
        JSONObject product = products.get(productId == null ? "" : productId);
        // The started check comes first and the unknown-product check second.
        ObterexError error = !helperStarted ? ObterexError.GoogleIabFailedToBuy
                : product == null ? ObterexError.GoogleIabItemUnavailable : null;
        if (error != null) {
            fail(productId, payload, error);
            return;
        }
        store.purchase(productId, product.optString("type"), payload, (code, purchases) -> {
            if (code == AppStore.OK) {
                // Only the first purchase in the answer is handled.
                handlePurchase(purchases.optJSONObject(0));
            } else {
                // Every non-OK code except ALREADY_OWNED is reported as a user cancel.
                fail(productId, payload, code == AppStore.ALREADY_OWNED ? ObterexError.GoogleIabAlreadyOwned : ObterexError.GoogleIabUserCanceled);
            }
        });
    }

    /**
     * Records the failed end with PayEagle before the delegate hears of it; productId and payload
     * may be null here.
     */
    private void fail(String productId, String payload, ObterexError error) {
        PayEagle.payEnd(PayEagle.buildPayInfo(channel, productId, payload, null, null), false, error.getIntValue(), error.getErrorMsg());
        delegate.onPurchaseError(error);
    }

    public boolean CanCheckSubsStatus() {
        return canCheckSubsStatus;
    }

    /** The auto-renew flag of the last subscription purchase seen for this product. */
    public boolean getSubsForProductId(String productId) {
        // False for a null or empty id, for an id with no subscription seen yet, or for a purchase
        // without the flag.
        JSONObject purchase = TextUtils.isEmpty(productId) ? null : subPurchases.get(productId);
        return purchase != null && purchase.optBoolean("autoRenewing");
    }

    @Override
    public void onStart() {
        // Nothing is checked until startHelper has succeeded.
        if (helperStarted) {
            checkOwnedPurchases();
        }
    }

    /** Owned purchases not yet confirmed go to the server again: that finishes unfinished orders. */
    private void checkOwnedPurchases() {
        // Each subscription is recorded before the acknowledged test, so getSubsForProductId also
        // covers owned ones that need no verification.
        store.queryPurchases((code, purchases) -> {
            for (int i = 0; code == AppStore.OK && i < purchases.length(); i++) {
                JSONObject purchase = purchases.optJSONObject(i);
                if ("subs".equals(purchase.optString("type"))) {
                    subPurchases.put(purchase.optString("productId"), purchase);
                }
                // Only purchases the store reports as not acknowledged go to the server, and each
                // takes the same path as a fresh buy, delegate reports included.
                if (!purchase.optBoolean("acknowledged")) {
                    handlePurchase(purchase);
                }
            }
            canCheckSubsStatus = true;
        });
    }

    /**
     * The AES key and IV are read from string resources of the current activity on every call:
     * once for the request and again for the response.
     */
    private String key() {
        return UIUtil.getString(KGTools.getActivity(), "dw_google__pay_api_secret_key");
    }

    /**
     * getBytes uses the platform default charset, which is UTF-8 on Android.
     */
    private byte[] iv() {
        return UIUtil.getString(KGTools.getActivity(), "dw_google__pay_api_iv").getBytes();
    }

    /** Verifies the purchase with the payment server, then confirms it with the store. */
    private void handlePurchase(final JSONObject purchase) {
        // developerPayload is the payload given to buy; it returns as through_cargo and in every
        // delegate call for this purchase.
        final String productId = purchase.optString("productId");
        final String payload = purchase.optString("developerPayload");
        if ("subs".equals(purchase.optString("type"))) {
            subPurchases.put(productId, purchase);
        }
        // The same plain bodyJson feeds both the HMAC-SHA256 auth header, keyed with the md5 of
        // paymentAppId, and the AES-CBC body, so both must be built from it unchanged.
        JSONObject body = new JSONObject();
        JsonUtil.put(body, "appid", paymentAppId);
        JsonUtil.put(body, "uid", ContextUtils.getCurrentUser().getUid());
        JsonUtil.put(body, "channel", channel);
        JsonUtil.put(body, "product_id", productId);
        JsonUtil.put(body, "signed_data", purchase.toString());
        JsonUtil.put(body, "through_cargo", payload);
        JsonUtil.put(body, "appservid", requestServerId);
        // extension carries a JSON string, not a nested object.
        JsonUtil.put(body, "extension", JsonUtil.put("package_channel", ObterexSdk.getPackageChannel()).toString());
        JsonUtil.put(body, "device_id", DeviceUtils.getDeviceUUID(KGTools.getActivity()));
        String bodyJson = body.toString();
        KGHttp.add(new KGRequest()
                .url(paymentServerUrl)
                .body(new KGJsonBody().json(enc_AES_CBC(key(), iv(), bodyJson)))
                .addHeader("auth", enc_Hmac_SHA256(DeviceUtils.md5(paymentAppId), bodyJson))
                .addHeader("sec-tag", paymentAppId + "-v1")
                .addHeader("fp-device-token", ObterexSdk.fp_device_token)
                .timeout(20000)
                .post()
                .retryCount(3)
                .retryInterval(500L)
                .callback(new Callback() {
                    @Override
                    public void onResponse(KGResponse response) {
                        // The response body is Base64 text of the AES-CBC reply, decrypted with
                        // the same key and IV as the request.
                        JSONObject answer = JsonUtil.buildJSONObject(dec_AES_CBC(key(), iv(), Base64.decode(response.toByteArray(), Base64.NO_WRAP)));
                        // Only status 1 counts as verified, and then purchaseData is the data
                        // object. Any other reply leaves purchaseData null.
                        final JSONObject purchaseData = answer.optInt("status") == 1 ? answer.optJSONObject("data") : null;
                        PayEagle.verify(PayEagle.buildPayInfo(channel, productId, payload, null, null), paymentServerUrl,
                                purchaseData != null, 200, answer.optInt("status"), answer.toString());
                        // a refused order is confirmed too, so that the user can buy again
                        store.confirm(purchase.optString("purchaseToken"), (code, items) -> {
                            // Checked before the confirm code, so a refused order reports the
                            // server's refusal even when the store confirmation succeeds.
                            if (purchaseData == null) {
                                fail(productId, payload, ObterexError.UnsuccessfulPaymentResponsedata);
                            } else if (code != AppStore.OK) {
                                fail(productId, payload, ObterexError.GoogleIabFailedToConsume);
                            } else {
                                ObterexSdk.logPayment(productId, purchase.optString("orderId"), payload, purchaseData);
                                PayEagle.payEnd(PayEagle.buildPayInfo(channel, productId, payload, null, null), true, 0, "ok");
                                delegate.onPurchaseSuccess(productId, payload);
                            }
                        });
                    }

                    // The purchase stays owned and unconfirmed: the next owned check sends it again.
                    @Override
                    public void onError(KGResponse response) {
                        KGLog.w(logTag(), "[handlePurchase] verify failed: ", response);
                        fail(productId, payload, ObterexError.FailedToConnectPaymentServer);
                    }
                }));
    }
}
