/*
 * Connects the Aptoide payment helper to Unity. startHelper installs a delegate and then starts
 * the helper, and the delegate turns each initialization or purchase result into a message sent
 * through KGUnityHelper to the game object stored by setGameObject. The other static methods
 * forward queries and purchases to the helper's singleton and log them. The subscription queries
 * are not supported here and return false.
 */
package com.obterex.sdk.unity3d;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.obterex.sdk.ObterexError;
import com.obterex.sdk.payment.aptoide.ObterexAptoideHelper;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.unity.KGUnityHelper;

import org.json.JSONArray;

/**
 * 支持Aptoide支付的，供Unity使用
 */
public class ObterexAptoideWrapper {


    /**
     * Read by each callback at the moment it sends, so it must be set before results come back;
     * until then the target is null.
     */
    private static String gameObject;

    public static void setGameObject(String gameObject) {
        ObterexAptoideWrapper.gameObject = gameObject;
    }


    private static class AptoideDelegate implements ObterexAptoideHelper.Delegate {

        @Override
        public void onInitializeSuccess(@Nullable final JSONArray skus) {
            // A null SKU list is sent as an empty string, so Unity always receives a string
            // payload.
            String content = skus != null ? skus.toString() : "";
            KGLog.d_F("sdk-log-aptoide", "ObterexAptoideWrapper.onInitializeSuccess: {0}", content);
            KGUnityHelper.sendToUnity(gameObject, "OnPaymentInitializeSuccess", content);
        }

        @Override
        public void onInitializeError(@NonNull final ObterexError error) {
            KGLog.d_F("sdk-log-aptoide", "ObterexAptoideWrapper.onInitializeError: {0}", error);
            // Unity receives the error's JSON form, while the log line shows its default string
            // form.
            KGUnityHelper.sendToUnity(gameObject, "OnPaymentInitializeError", error.toJsonString());
        }

        @Override
        public void onPurchaseSuccess(@NonNull final String productId, @NonNull final String other) {
            // Both values are inserted as quoted JSON strings. For example, "gem_1" and "abc" give
            // {"product_id": "gem_1", "through_cargo": "abc"}.
            String content = KGUnityHelper.purchaseMessage(productId, other);
            KGLog.d_F("sdk-log-aptoide", "ObterexAptoideWrapper.onPurchaseSuccess: {0}", content);
            KGUnityHelper.sendToUnity(gameObject, "OnPaymentPurchaseSuccess", content);
        }

        @Override
        public void onPurchaseError(@NonNull final ObterexError error) {
            String content = error.toJsonString();
            KGLog.d_F("sdk-log-aptoide", "ObterexAptoideWrapper.onPurchaseError: {0}", content);
            KGUnityHelper.sendToUnity(gameObject, "OnPaymentPurchaseError", content);
        }
    }

    // Start helper.
    public static void startHelper() {
        KGLog.d("sdk-log-aptoide", "ObterexAptoideWrapper.startHelper");
        // The delegate is set before the helper starts, so results produced during start-up
        // already have a receiver.
        ObterexAptoideHelper.getInstance().setDelegate(new AptoideDelegate());
        ObterexAptoideHelper.getInstance().startHelper();
    }

    // Returns whether purchases are available.
    public static boolean canMakePurchases() {
        boolean canMake = ObterexAptoideHelper.getInstance().canMakePurchases();
        KGLog.d_F("sdk-log-aptoide", "ObterexAptoideWrapper.canMakePurchases: {0}", canMake);
        return canMake;
    }

    // Returns whether subscriptions are available.
    @Deprecated
    public static boolean canCheckSubs() {
        // Always false for Aptoide, while the Huawei and Mgiap wrappers ask their helpers.
        return false;
    }

    /**
     * Launch a purchase flow for a consumable product.
     *
     * @param productId    product id.
     * @param throughCargo custom string.
     */
    public static void buy(String productId, String throughCargo) {
        // Both values are logged as given, including null, before they are passed on unchanged.
        KGLog.d_F("sdk-log-aptoide", "ObterexAptoideWrapper.buy: {0} | {1}",
                  productId, throughCargo);
        ObterexAptoideHelper.getInstance().buy(productId, throughCargo);
    }

    /**
     * Launch a purchase flow for a consumable product.
     *
     * @param productId    product id.
     * @param serverId     server id.
     * @param throughCargo custom string.
     */
    public static void buy(String productId, String serverId, String throughCargo) {
        KGLog.d_F("sdk-log-aptoide", "ObterexAptoideWrapper.buy: {0} | {1} | {2}",
                  productId, serverId, throughCargo);
        // Same as the two-argument buy, but the server id goes to the helper's three-argument
        // overload as well.
        ObterexAptoideHelper.getInstance().buy(productId, serverId, throughCargo);
    }

    // Returns whether subscriptions are enabled.
    @Deprecated
    public static boolean getSubsRenewing(String productId) {
        // Always false, whatever productId is passed.
        return false;
    }
}
