package com.lorlabex.tools.unity;

import com.lorlabex.tools.KGLog;
import com.unity3d.player.UnityPlayer;

/** Sends results to the game's scripts. */
public final class KGUnityHelper {

    /** Calls method on the game object's scripts with msg, through Unity's player. */
    public static void sendToUnity(String gameObject, String method, String msg) {
        KGLog.d("[sdk-log]", "[KGUnityHelper|sendToUnity] ", gameObject, ".", method, ": ", msg);
        UnityPlayer.UnitySendMessage(gameObject, method, msg);
    }
}
