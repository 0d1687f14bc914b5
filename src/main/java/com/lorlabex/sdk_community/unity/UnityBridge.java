/*
 * Static entry points for calls from Unity into the community SDK. Each one logs the call and then
 * forwards it to KGCommunity or KGWindowManager. The last two post their work to the UI thread
 * with ThreadUtil.runOnUI. SDK results return through UnitySendMessage to the game object named in
 * setGameObjectName, so that name should be set before any callback can fire.
 */
package com.lorlabex.sdk_community.unity;

import com.lorlabex.sdk_community.KGCommunity;
import com.lorlabex.sdk_community.OnKGCommunityCallback;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGWindowManager;
import com.lorlabex.tools.ThreadUtil;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;

public final class UnityBridge {
    /**
     * Read when each callback is sent, so changing the name redirects all later callbacks.
     */
    private static String GAME_OBJECT;

    public static void setGameObjectName(String gameObjectName) {
        KGLog.i("[sdk-log-community]", "[from-unity|setGameObjectName]==> ", gameObjectName);
        UnityBridge.GAME_OBJECT = gameObjectName;
    }

    public static void initWithConfig(String config) {
        KGLog.i("[sdk-log-community]", "[from-unity|initWithConfig]==> ", config);
        // Runs on the caller's thread, not posted to the UI thread like the methods below.
        KGCommunity.Instance().initWithConfig(config, new OnKGCommunityCallback() {
            @Override
            public void onCallback(JSONObject jo) {
                String msg = jo.toString();
                KGLog.i("[sdk-log-community]", "[to-unity|onCallback]==> msg: ", msg);
                // The Unity object needs a method named "nativeKGCommunityCallback", which
                // receives the JSON text.
                UnityPlayer.UnitySendMessage(GAME_OBJECT, "nativeKGCommunityCallback", msg);
            }
        });
    }

    public static void sendMessageToSdk(final String event) {
        KGLog.i("[sdk-log-community]", "[from-unity|sendMessageToSdk]==> ", event);
        ThreadUtil.runOnUI(new Runnable() {
            @Override
            public void run() {
                KGCommunity.Instance().sendMessageToSdk(event);
            }
        });
    }

    public static void cleanAllCommunityWindow() {
        KGLog.i("[sdk-log-community]", "[from-unity|cleanAllCommunityWindow]");
        ThreadUtil.runOnUI(new Runnable() {
            @Override
            public void run() {
                // Closes every window in the community group, including load-failure hint dialogs
                // created with that group id.
                KGWindowManager.closeWindowsByGroup(KGCommunity.GROUP_VIEW_ID);
            }
        });
    }
}
