/*
 * Connects the Huawei in-app payment helper to Unity. startHelper registers a delegate and starts
 * the helper, and the delegate sends each initialization and purchase result straight through
 * UnityPlayer.UnitySendMessage to the game object stored by setGameObject. The static query and
 * buy methods forward to the helper's singleton and log what they pass or receive. Unlike the
 * Aptoide wrapper, subscription status and renewal are real queries to the helper.
 */
package com.obterex.sdk.unity3d;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.obterex.sdk.ObterexError;
import com.obterex.sdk.payment.huaweiiab.ObterexHuaweiiabHelper;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.unity.KGUnityHelper;
import com.unity3d.player.UnityPlayer;

import org.json.JSONArray;

public class ObterexHuaweiiapWrapper {
    /**
     * Read by each callback when it sends, so setGameObject must run before the helper reports
     * results, or messages go to a null target.
     */
    private static String gameObject;

    public static void setGameObject(String gameObject) {
        ObterexHuaweiiapWrapper.gameObject = gameObject;
    }

    private static class HuaweiiabDelegate implements ObterexHuaweiiabHelper.Delegate {

        @Override
        public void onInitializeSuccess(@Nullable final JSONArray skus) {
            try {
                // A null list becomes an empty string, so OnPaymentInitializeSuccess always
                // carries a string payload.
                String skusString = "";
                if (skus == null)
                    skusString = "";
                else
                    skusString = skus.toString();
                KGLog.d("sdk-log-huawei", "[HuaweiiabDelegate|onInitializeSuccess]" + skusString);
                UnityPlayer.UnitySendMessage(gameObject, "OnPaymentInitializeSuccess", skusString);
            } catch (Exception err) {
                // Any failure while sending the list is reported to Unity as
                // ObterexError.InitGoogleIabFailed instead.
                ObterexError err1 = ObterexError.InitGoogleIabFailed;
                UnityPlayer.UnitySendMessage(gameObject, "OnPaymentInitializeError", err1.toJsonString());
                err.printStackTrace();
            }
        }

        @Override
        public void onInitializeError(@NonNull final ObterexError error) {
            // Initialization errors are sent on as their JSON form, with no log line.
            UnityPlayer.UnitySendMessage(gameObject, "OnPaymentInitializeError", error.toJsonString());
        }

        @Override
        public void onPurchaseSuccess(@NonNull final String productId, @NonNull final String other) {
            // Values are inserted as quoted, escaped JSON strings. For example, "p1" and "c1" give
            // {"product_id": "p1", "through_cargo": "c1"}.
            String result = KGUnityHelper.purchaseMessage(productId, other);
            KGLog.i("[sdk-log-tools]", "[ObterexHuaweiiapWrapper | onPurchaseSuccess] ==> " + result);
            UnityPlayer.UnitySendMessage(gameObject, "OnPaymentPurchaseSuccess", result);
        }

        @Override
        public void onPurchaseError(@NonNull final ObterexError error) {
            String result = error.toJsonString();
            KGLog.i("[sdk-log-tools]", "[ObterexHuaweiiapWrapper | onPurchaseError] ==> " + result);
            // Purchase errors are logged and then sent in the same JSON form.
            UnityPlayer.UnitySendMessage(gameObject, "OnPaymentPurchaseError", result);
        }
    }

    // Start helper.
    public static void startHelper() {
        KGLog.d("[sdk-log]", "ObterexHuaweiiapWrapper:startHelper");
        // The delegate is installed before the helper starts, so results produced during start-up
        // already have a receiver.
        ObterexHuaweiiabHelper.getInstance().setDelegate(new HuaweiiabDelegate());
        ObterexHuaweiiabHelper.getInstance().startHelper();
    }

    // Returns whether purchases are available.
    public static boolean canMakePurchases() {
        boolean canmake = ObterexHuaweiiabHelper.getInstance().canMakePurchases();
        KGLog.d("[sdk-log]", "ObterexHuaweiiapWrapper: canMakePurchases =" + canmake);
        return canmake;
    }

    // Returns whether subscriptions are available.
    public static boolean canCheckSubs() {
        // The answer comes from the helper's CanCheckSubsStatus and is logged before it is
        // returned.
        boolean cansubs = ObterexHuaweiiabHelper.getInstance().CanCheckSubsStatus();
        KGLog.d("[sdk-log]", "ObterexHuaweiiapWrapper: canCheckSubs =" + cansubs);
        return cansubs;
    }

    /**
     * Launch a purchase flow for a consumable product.
     *
     * @param productId    product id.
     * @param throughCargo custom string.
     */
    public static void buy(String productId, String throughCargo) {
        KGLog.i("[sdk-log-tools]", "[ObterexHuaweiiapWrapper | buy | 1|  productId = " + productId + "\tthroughCargo=" + throughCargo);
        // Only logs the values and forwards them; this method returns nothing about the purchase
        // result.
        ObterexHuaweiiabHelper.getInstance().buy(productId, throughCargo);
    }

    /**
     * Launch a purchase flow for a consumable product.
     *
     * @param productId    product id.
     * @param serverId     server id.
     * @param throughCargo custom string.
     */
    public static void buy(String productId, String serverId, String throughCargo) {
        KGLog.i("[sdk-log-tools]", "[ObterexHuaweiiapWrapper | buy | 2|  productId = " + productId + "\tserverId=" + serverId + "\tthroughCargo=" + throughCargo);
        // Same as the two-argument buy, but serverId is also passed to the helper's three-argument
        // overload.
        ObterexHuaweiiabHelper.getInstance().buy(productId, serverId, throughCargo);
    }

    // Returns whether subscriptions are enabled.
    public static boolean getSubsRenewing(String productId) {
        // Renewal status for this product id is read from the helper's getSubsForProductId and
        // logged.
        boolean auto =  ObterexHuaweiiabHelper.getInstance().getSubsForProductId(productId);
        KGLog.d("[sdk-log]", "ObterexHuaweiiapWrapper: getSubsRenewing =" + auto);
        return auto;
    }
}
