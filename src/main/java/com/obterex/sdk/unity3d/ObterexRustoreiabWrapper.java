/*
 * Bridges a Unity game to the in-app payment helper. Static methods called from Unity forward to
 * the singleton returned by ObterexRustoreiabHelper.getInstance(). The nested Delegate turns the
 * helper's asynchronous callbacks into UnitySendMessage calls aimed at the game object name stored
 * by setGameObject. Each callback reads that name when it fires, so setGameObject should run
 * before startHelper.
 */
package com.obterex.sdk.unity3d;

import com.obterex.sdk.ObterexError;
import com.obterex.sdk.payment.rustoreiab.ObterexRustoreiabHelper;
import com.obterex.sdk.payment.rustoreiab.callback.RuStoreCallback;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.unity.KGUnityHelper;
import com.unity3d.player.UnityPlayer;

import org.json.JSONArray;

public class ObterexRustoreiabWrapper {

    /**
     * Name of the Unity game object that receives every callback message. It is shared by all
     * Delegate instances and read at send time, not when a Delegate is created.
     */
    private static String gameObject;

    /**
     * Forwards each helper result to a fixed Unity method name: success results as plain strings,
     * errors as the error's JSON form.
     */
    private static class Delegate implements RuStoreCallback {

        @Override
        public void onInitializeSuccess(JSONArray unfinishedPayments) {
            try {
                KGLog.d("[sdk-log-ru_store-pay]" , "[RuStoreIabDelegate|onInitializeSuccess]");
                // A null list is sent as an empty string, so the Unity side gets empty text rather
                // than "null".
                String jsonString = (unfinishedPayments == null) ? "" : unfinishedPayments.toString();
                UnityPlayer.UnitySendMessage(gameObject, "OnPaymentInitializeSuccess", jsonString);
            }catch (Exception e) {
                ObterexError error = ObterexError.InitGoogleIabFailed;
                UnityPlayer.UnitySendMessage(gameObject, "OnPaymentInitializeError", error.toJsonString());
                KGLog.e("[sdk-log-ru_store-pay]", "",e);
            }
        }

        @Override
        public void onInitializeError(ObterexError error) {
            UnityPlayer.UnitySendMessage(gameObject, "OnPaymentInitializeError", error.toJsonString());
        }

        @Override
        public void onPurchaseSuccess(String productId, String throughCargo) {
            // UnitySendMessage carries a single string argument, so product id and cargo are
            // packed into one message here.
            String message = KGUnityHelper.purchaseMessage(productId, throughCargo);
            KGLog.i("[sdk-log-tools]" ,"[ObterexRustoreIabWrapper | onPurchaseSuccess] ==> " + message);
            UnityPlayer.UnitySendMessage(gameObject, "OnPaymentPurchaseSuccess", message);
        }

        @Override
        public void onPurchaseError(ObterexError error) {
            String jsonError = error.toJsonString();
            KGLog.i("[sdk-log-tools]" ,"[ObterexRustoreIabWrapper | onPurchaseError] ==> " + jsonError);
            UnityPlayer.UnitySendMessage(gameObject, "OnPaymentPurchaseError", jsonError);
        }
    }

    public static void setGameObject(String gameObject) {
        ObterexRustoreiabWrapper.gameObject = gameObject;
    }

    public static void startHelper() {
        KGLog.d("[sdk-log]" ,"ObterexRustoreIabWrapper:startHelper");
        // Each call passes a new Delegate, but all of them send to the same stored game object.
        ObterexRustoreiabHelper.getInstance().startHelper(new ObterexRustoreiabWrapper.Delegate());
    }

    public static boolean canMakePurchases() {
        boolean result = ObterexRustoreiabHelper.getInstance().canMakePurchases();
        KGLog.d("[sdk-log]" ,"ObterexRustoreIabWrapper: canMakePurchases =" + result);
        return result;
    }

    public static void buy(String productId, String throughCargo) {
        KGLog.i("[sdk-log-tools]" ,"[ObterexRustoreIabWrapper | buy | 1|  productId = " + productId + "\tthroughCargo=" + throughCargo);
        // This overload has no server id and passes null for it to the helper.
        ObterexRustoreiabHelper.getInstance().buy(productId, null, throughCargo);
    }

    public static void buy(String productId, String serverId, String throughCargo) {
        KGLog.i("[sdk-log-tools]" ,"[ObterexRustoreIabWrapper | buy | 2|  productId = " + productId + "\tserverId=" + serverId + "\tthroughCargo=" + throughCargo);
        ObterexRustoreiabHelper.getInstance().buy(productId, serverId, throughCargo);
    }

    public static boolean getSubsRenewing(String productId){
        // The value comes straight from the helper's getSubsForProductId for this product.
        boolean subRenewing = ObterexRustoreiabHelper.getInstance().getSubsForProductId(productId);
        KGLog.d("[sdk-log]" ,"ObterexRustoreIabWrapper: getSubsRenewing =" + subRenewing );
        return subRenewing;
    }

    public static boolean canCheckSubs() {
        boolean result = ObterexRustoreiabHelper.getInstance().canCheckSubsStatus();
        KGLog.d("[sdk-log]" ,"ObterexRustoreIabWrapper: canCheckSubs =" + result);
        return result;
    }
}
