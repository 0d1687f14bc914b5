/*
 * Connects Google in-app billing to Unity. Static methods called from the game pass their calls to
 * the ObterexGoogleiabHelper singleton, and a private delegate turns the helper's events into
 * UnitySendMessage calls. setGameObject must run before any event arrives, because every message
 * goes to the stored object name. Results reach the game as JSON text through
 * OnPaymentInitializeSuccess, OnPaymentInitializeError, OnPaymentPurchaseSuccess and
 * OnPaymentPurchaseError.
 */
package com.obterex.sdk.unity3d;

import com.obterex.sdk.ObterexError;
import com.obterex.sdk.payment.googleiab.ObterexGoogleiabHelper;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.unity.KGUnityHelper;
import com.unity3d.player.UnityPlayer;

import org.json.JSONArray;

public class  ObterexGoogleiabWrapper {

    /**
     * Shared by every delegate callback and null until setGameObject is called.
     */
    private static String gameObject;
    public static void setGameObject(String gos) {
        gameObject = gos;
    }

    public static void startHelper() {
        KGLog.d("[sdk-log]","ObterexGoogleiabWrapper:startHelper");
        // The delegate is set before the helper starts, so its initialization result has somewhere
        // to go.
        ObterexGoogleiabHelper.getInstance().setDelegate(new GoogleiabDelegate());
        ObterexGoogleiabHelper.getInstance().startHelper();
    }

    public static boolean canMakePurchases() {
        boolean ret = ObterexGoogleiabHelper.getInstance().canMakePurchases();
        KGLog.d("[sdk-log]","ObterexGoogleiabWrapper: canMakePurchases ="+ret);
        return ret;
    }

    public static void buy(String productId, String throughCargo) {
        KGLog.i("[sdk-log-tools]", "[ObterexGoogleiabWrapper | buy | 1|  productId = " + productId + "\tthroughCargo=" + throughCargo);
        ObterexGoogleiabHelper.getInstance().buy(productId, throughCargo);
    }

    /**
     * Same as the two-argument buy, but it also passes serverId to the helper.
     */
    public static void buy(String productId, String serverId, String throughCargo) {
        KGLog.i("[sdk-log-tools]", "[ObterexGoogleiabWrapper | buy | 2|  productId = " + productId + "\tserverId=" + serverId + "\tthroughCargo=" + throughCargo);
        ObterexGoogleiabHelper.getInstance().buy(productId, serverId, throughCargo);
    }

    public static boolean getSubsRenewing(String productId) {
        boolean ret = ObterexGoogleiabHelper.getInstance().getSubsForProductId(productId);
        KGLog.d("[sdk-log]","ObterexGoogleiabWrapper: getSubsRenewing ="+ret);
        return ret;
    }

    public static boolean canCheckSubs() {
        boolean ret = ObterexGoogleiabHelper.getInstance().CanCheckSubsStatus();
        KGLog.d("[sdk-log]","ObterexGoogleiabWrapper: canCheckSubs ="+ret);
        return ret;
    }
    
    /********************************************
     * 回调
     ********************************************/

    private static class GoogleiabDelegate implements ObterexGoogleiabHelper.Delegate {

        @Override

        public void onInitializeSuccess(JSONArray products) {
            try {
                KGLog.d("sdk-log-pay-gp", "[GoogleiabDelegate|onInitializeSuccess]");
                // A null product list is sent as an empty string, not as "[]".
                String result = products == null ? "" : products.toString();
                UnityPlayer.UnitySendMessage(ObterexGoogleiabWrapper.gameObject, "OnPaymentInitializeSuccess", result);
            } catch (Exception e) {
                ObterexError error = ObterexError.InitGoogleIabFailed;
                UnityPlayer.UnitySendMessage(ObterexGoogleiabWrapper.gameObject, "OnPaymentInitializeError", error.toJsonString());
                e.printStackTrace();
            }
        }

        @Override
        public void onInitializeError(ObterexError error) {
            UnityPlayer.UnitySendMessage(ObterexGoogleiabWrapper.gameObject, "OnPaymentInitializeError", error.toJsonString());
        }

        @Override
        public void onPurchaseSuccess(String product_id, String through_cargo) {
            // The values are inserted as quoted, escaped JSON strings. A null argument shows up
            // as the text null, giving for example {"product_id": "null", ...}.
            String json = KGUnityHelper.purchaseMessage(product_id, through_cargo);
            KGLog.i("[sdk-log-tools]", "[ObterexGoogleiabWrapper | onPurchaseSuccess] ==> " + json);
            UnityPlayer.UnitySendMessage(ObterexGoogleiabWrapper.gameObject, "OnPaymentPurchaseSuccess", json);
        }

        @Override
        public void onPurchaseError(ObterexError error) {
            // Error details go to the game in the form produced by ObterexError.toJsonString.
            String json = error.toJsonString();
            KGLog.i("[sdk-log-tools]", "[ObterexGoogleiabWrapper | onPurchaseError] ==> " + json);

            UnityPlayer.UnitySendMessage(ObterexGoogleiabWrapper.gameObject, "OnPaymentPurchaseError", json);
        }
    }
}
