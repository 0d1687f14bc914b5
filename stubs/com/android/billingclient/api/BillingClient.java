/*
 * Stand-in for Play billing's client, com.android.billingclient.api.BillingClient of
 * com.android.billingclient:billing 7.1.1, whose real implementation talks to the Play Store. This
 * class is compiled over the library's own BillingClient (same name, on the class path before it);
 * every other class of the library (the params, BillingResult, ProductDetails, Purchase, ...) is
 * the real one. It plays a Play Store that carries each product it is asked about (no prices) and
 * where nothing is paid: a billing flow ends as USER_CANCELED. Only a test may set paid; a flow
 * then ends in a purchased Purchase that the store keeps as owned until it is consumed.
 * The params are read through the library's own (obfuscated) accessors of 7.1.1.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answers every call by itself on the main looper, with no Play Store service behind it:
 * connecting always succeeds, any product asked about is found, and purchases live only in the
 * static owned list, which all clients share and which outlasts each one.
 */
public class BillingClient {
    /** Set by a test alone: billing flows end paid. */
    public static boolean paid;
    /** The purchases the store holds for this user: in-app ones until consumed, subscriptions (auto-renewing). */
    public static final List<Purchase> owned = new CopyOnWriteArrayList<>();

    public @interface BillingResponseCode {
        int SERVICE_TIMEOUT = -3;
        int FEATURE_NOT_SUPPORTED = -2;
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_UNAVAILABLE = 2;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_UNAVAILABLE = 4;
        int DEVELOPER_ERROR = 5;
        int ERROR = 6;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
        int NETWORK_ERROR = 12;
    }

    public @interface ProductType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases(PendingPurchasesParams params) {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(context, listener);
        }
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    private final Handler main = new Handler(Looper.getMainLooper());
    private final Context context;
    private final PurchasesUpdatedListener listener;
    private boolean ready;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context;
        this.listener = listener;
    }

    private static BillingResult result(int code, String message) {
        return BillingResult.newBuilder().setResponseCode(code).setDebugMessage(message).build();
    }

    /**
     * Unlike the library, which binds to the Play Store service and may report a failure, the stub
     * is ready before the callback runs and always reports OK.
     */
    public void startConnection(BillingClientStateListener stateListener) {
        ready = true;
        main.post(() -> stateListener.onBillingSetupFinished(result(BillingResponseCode.OK, "")));
    }

    public void endConnection() {
        ready = false;
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Each product id becomes a ProductDetails with its id as title and name and no price, whether
     * or not a store would carry it; a subscription gets one base plan whose offer token is its id
     * plus ":base".
     */
    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener responseListener) {
        List<ProductDetails> details = new ArrayList<>();
        try {
            for (Object item : params.zza()) {
                QueryProductDetailsParams.Product product = (QueryProductDetailsParams.Product) item;
                JSONObject json = new JSONObject().put("productId", product.zza()).put("type", product.zzb())
                        .put("title", product.zza()).put("name", product.zza()).put("description", "");
                if (ProductType.SUBS.equals(product.zzb())) {
                    // a subscription has its base plan's offer, which a billing flow names by its token
                    json.put("subscriptionOfferDetails", new JSONArray().put(new JSONObject().put("basePlanId", "base")
                            .put("offerIdToken", product.zza() + ":base").put("pricingPhases", new JSONArray()).put("offerTags", new JSONArray())));
                }
                details.add(new ProductDetails(json.toString()));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        main.post(() -> responseListener.onProductDetailsResponse(result(BillingResponseCode.OK, ""), details));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        List<SkuDetails> details = new ArrayList<>();
        try {
            for (String sku : params.getSkusList()) {
                details.add(new SkuDetails(new JSONObject().put("productId", sku).put("type", params.getSkuType())
                        .put("title", sku).put("description", "").toString()));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        main.post(() -> responseListener.onSkuDetailsResponse(result(BillingResponseCode.OK, ""), details));
    }

    /** The flow for the first product of the params; it ends in onPurchasesUpdated. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) {
            return result(BillingResponseCode.SERVICE_DISCONNECTED, "not connected");
        }
        String productId;
        String type;
        if (!params.zzh().isEmpty()) {
            ProductDetails details = ((BillingFlowParams.ProductDetailsParams) params.zzh().get(0)).zza();
            productId = details.getProductId();
            type = details.getProductType();
        } else {
            SkuDetails details = (SkuDetails) params.zzg().get(0);
            productId = details.getSku();
            type = details.getType();
        }
        for (Purchase purchase : owned) {
            if (purchase.getProducts().contains(productId)) {
                main.post(() -> listener.onPurchasesUpdated(result(BillingResponseCode.ITEM_ALREADY_OWNED, "owned"), null));
                return result(BillingResponseCode.ITEM_ALREADY_OWNED, "owned");
            }
        }
        if (!paid) {
            main.post(() -> listener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED, "not paid"), null));
            return result(BillingResponseCode.OK, "");
        }
        try {
            // The purchase carries an empty signature, where the Play Store signs each purchase,
            // so it cannot pass a check of that signature.
            Purchase purchase = new Purchase(new JSONObject()
                    .put("orderId", "GPA." + UUID.randomUUID())
                    .put("packageName", context.getPackageName())
                    .put("productId", productId)
                    .put("purchaseTime", System.currentTimeMillis())
                    .put("purchaseState", 0)
                    .put("purchaseToken", UUID.randomUUID().toString())
                    .put("obfuscatedAccountId", params.zzc())
                    .put("autoRenewing", ProductType.SUBS.equals(type))
                    .put("acknowledged", false).toString(), "");
            owned.add(purchase);
            main.post(() -> listener.onPurchasesUpdated(result(BillingResponseCode.OK, ""), Collections.singletonList(purchase)));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return result(BillingResponseCode.OK, "");
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener responseListener) {
        List<Purchase> list = new ArrayList<>();
        for (Purchase purchase : owned) {
            // The stub tells a purchase's type from autoRenewing, which launchBillingFlow sets
            // only for subscriptions.
            if (params.zza().equals(purchase.isAutoRenewing() ? ProductType.SUBS : ProductType.INAPP)) {
                list.add(purchase);
            }
        }
        main.post(() -> responseListener.onQueryPurchasesResponse(result(BillingResponseCode.OK, ""), list));
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
        boolean found = owned.removeIf(purchase -> purchase.getPurchaseToken().equals(params.getPurchaseToken()));
        main.post(() -> responseListener.onConsumeResponse(
                result(found ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED, ""), params.getPurchaseToken()));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
        for (Purchase purchase : owned) {
            if (purchase.getPurchaseToken().equals(params.getPurchaseToken())) {
                try {
                    owned.set(owned.indexOf(purchase), new Purchase(new JSONObject(purchase.getOriginalJson())
                            .put("acknowledged", true).toString(), purchase.getSignature()));
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
                main.post(() -> responseListener.onAcknowledgePurchaseResponse(result(BillingResponseCode.OK, "")));
                return;
            }
        }
        main.post(() -> responseListener.onAcknowledgePurchaseResponse(result(BillingResponseCode.ITEM_NOT_OWNED, "")));
    }

    /** The store has no message for the user. */
    public BillingResult showInAppMessages(Activity activity, InAppMessageParams params, InAppMessageResponseListener responseListener) {
        main.post(() -> responseListener.onInAppMessageResponse(new InAppMessageResult(InAppMessageResult.InAppMessageResponseCode.NO_ACTION_NEEDED, null)));
        return result(BillingResponseCode.OK, "");
    }
}
