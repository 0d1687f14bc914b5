/*
 * Connects Xiaomi in-app payments to Unity in the same way the Google wrapper does. Static methods
 * called from the game pass their calls to the ObterexXiaomiiabHelper singleton. startHelper
 * installs a delegate that turns helper events into UnitySendMessage calls to the game object
 * named through setGameObject. Initialization and purchase results use the same four Unity method
 * names as the Google wrapper, so one Unity handler can serve either store.
 */
package com.obterex.sdk.unity3d;

import com.obterex.sdk.ObterexError;
import com.obterex.sdk.payment.xiaomiiab.ObterexXiaomiiabHelper;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.unity.KGUnityHelper;
import com.unity3d.player.UnityPlayer;

import org.json.JSONArray;

public class  ObterexXiaomiiapWrapper {

    /**
     * Null until setGameObject runs, and every callback below sends to this name.
     */
    private static String gameObject;
    /**
     * The parameter hides the static field, so the assignment names the field through the class.
     */
    public static void setGameObject(String gameObject) {
        ObterexXiaomiiapWrapper.gameObject = gameObject;
    }

    public static void startHelper() {
        KGLog.d("[sdk-log]","ObterexXiaomiWrapper: startHelper");
        // The fully qualified name refers to the same imported ObterexXiaomiiabHelper. The
        // delegate is set before the helper starts so the first result is not lost.
        com.obterex.sdk.payment.xiaomiiab.ObterexXiaomiiabHelper.getInstance().setDelegate(new XiaomiDelegate());
        com.obterex.sdk.payment.xiaomiiab.ObterexXiaomiiabHelper.getInstance().startHelper();
    }

    public static boolean canMakePurchases() {
        boolean ret = com.obterex.sdk.payment.xiaomiiab.ObterexXiaomiiabHelper.getInstance().canMakePurchases();
        KGLog.d("[sdk-log]","ObterexXiaomiWrapper: canMakePurchases ="+ret);
        return ret;
    }

    public static void buy(String productId, String throughCargo) {
        KGLog.i("[sdk-log-tools]", "[ObterexXiaomiWrapper | buy | 1| productId = " + productId + "\tthroughCargo=" + throughCargo);
        ObterexXiaomiiabHelper.getInstance().buy(productId, throughCargo);
    }

    /**
     * The three-argument form also passes serverId through unchanged.
     */
    public static void buy(String productId, String serverId, String throughCargo) {
        KGLog.i("[sdk-log-tools]", "[ObterexXiaomiWrapper | buy | 2| productId = " + productId + "\tserverId=" + serverId + "\tthroughCargo=" + throughCargo);
        ObterexXiaomiiabHelper.getInstance().buy(productId, serverId, throughCargo);
    }

    public static boolean getSubsRenewing(String productId) {
        boolean ret = ObterexXiaomiiabHelper.getInstance().getSubsForProductId(productId);
        KGLog.d("[sdk-log]","ObterexXiaomiiabHelper: getSubsRenewing ="+ret);
        return ret;
    }

    public static boolean canCheckSubs() {
        boolean ret = ObterexXiaomiiabHelper.getInstance().CanCheckSubsStatus();
        KGLog.d("[sdk-log]","ObterexXiaomiiabHelper: canCheckSubs ="+ret);
        return ret;
    }
    /********************************************
     * 回调
     ********************************************/

    private static class XiaomiDelegate implements ObterexXiaomiiabHelper.Delegate {

        @Override
        public void onInitializeSuccess(JSONArray products) {
            try {


                // A null product list becomes an empty string, and that exact text is logged and
                // sent.
                String result = products == null ? "" : products.toString();
                KGLog.d("ObterexPayment-mi", "[XiaomiDelegate|onInitializeSuccess]" + result);
                UnityPlayer.UnitySendMessage(ObterexXiaomiiapWrapper.gameObject, "OnPaymentInitializeSuccess", result);
            } catch (Exception e) {
                // This failure path reports the general InitIabFailed code, where the Google
                // wrapper uses a Google-specific one. Its send is not guarded.
                ObterexError error = ObterexError.InitIabFailed;
                UnityPlayer.UnitySendMessage(ObterexXiaomiiapWrapper.gameObject, "OnPaymentInitializeError", error.toJsonString());
                e.printStackTrace();
            }
        }

        @Override
        public void onInitializeError(ObterexError error) {
            UnityPlayer.UnitySendMessage(ObterexXiaomiiapWrapper.gameObject, "OnPaymentInitializeError", error.toJsonString());
        }


        @Override
        public void onPurchaseSuccess(String productId, String through_cargo) {
            // The arguments are inserted as quoted, escaped JSON strings. A productId of "gem_100" with
            // a null cargo gives {"product_id": "gem_100", "through_cargo": "null"}.
            String json = KGUnityHelper.purchaseMessage(productId, through_cargo);
            KGLog.i("[sdk-log-tools]", "[ObterexXiaomiWrapper | onPurchaseSuccess] ==> " + json);
            UnityPlayer.UnitySendMessage(ObterexXiaomiiapWrapper.gameObject, "OnPaymentPurchaseSuccess", json);
        }

        @Override
        public void onPurchaseError(ObterexError error) {
            // The error reaches the game in the form ObterexError.toJsonString produces.
            String json = error.toJsonString();
            KGLog.i("[sdk-log-tools]", "[ObterexXiaomiWrapper | onPurchaseError] ==> " + json);

            UnityPlayer.UnitySendMessage(ObterexXiaomiiapWrapper.gameObject, "OnPaymentPurchaseError", json);
        }
    }
}
