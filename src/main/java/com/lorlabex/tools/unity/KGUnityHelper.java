package com.lorlabex.tools.unity;

import com.lorlabex.tools.KGLog;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;

/** Sends results to the game's scripts. */
public final class KGUnityHelper {

    /** Calls method on the game object's scripts with msg, through Unity's player. */
    public static void sendToUnity(String gameObject, String method, String msg) {
        KGLog.d("[sdk-log]", "[KGUnityHelper|sendToUnity] ", gameObject, ".", method, ": ", msg);
        UnityPlayer.UnitySendMessage(gameObject, method, msg);
    }

    /**
     * The store wrappers' purchase result, {"product_id": ..., "through_cargo": ...}, with both
     * values as quoted, escaped JSON strings; a null value gives "null".
     */
    public static String purchaseMessage(String productId, String throughCargo) {
        return String.format("{\"product_id\": %s, \"through_cargo\": %s}",
                JSONObject.quote(String.valueOf(productId)), JSONObject.quote(String.valueOf(throughCargo)));
    }
}
