/*
 * Relays calls from Unity to the popup SDK and sends the SDK's JSON results back to a Unity game
 * object. setGameObject stores the receiver name in a static field that the init callback reads
 * each time it fires, so it must be set before results arrive. showEvent and closeAll move onto
 * the UI thread before touching the SDK, and showEvent parses its JSON there too.
 */
package com.obterex.bridge;

import com.fun.sdk.base.log.FunLog;
import com.fun.sdk.base.utils.FunJson;
import com.fun.sdk.base.utils.thread.ThreadUtil;
import com.obterex.popupuniversal.PopupUniversalSDK;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;

public class FPPopupUniversalBridge {
    private static String sGameObjectName;

    public static void setGameObject(String gameObjectName) {
        FunLog.i("{0} > [FPPopupUniversalBridge|from] setGameObject: {1}", "FPPopupUniversalSDK", gameObjectName);
        sGameObjectName = gameObjectName;
    }

    public static void init(String config) {
        FunLog.i("{0} > [FPPopupUniversalBridge|from] init: {1}", "FPPopupUniversalSDK", config);
        JSONObject configObject = FunJson.toJObject(config);
        // Each result is turned into a string and sent to FPSDKPopupUniversalCallback on whatever
        // object name is stored at delivery time, not at init time.
        PopupUniversalSDK.getInstance().initConfig(configObject, jsonObject -> {
            String params = jsonObject.toString();
            FunLog.i("{0} > [FPPopupUniversalBridge|to] msg: {1}", "FPPopupUniversalSDK", params);
            UnityPlayer.UnitySendMessage(sGameObjectName, "FPSDKPopupUniversalCallback", params);
        });
    }

    public static void showEvent(String params) {
        FunLog.i("{0} > [FPPopupUniversalBridge|from] showEvent: {1}", "FPPopupUniversalSDK", params);
        ThreadUtil.runOnUI(() -> {
            JSONObject paramsObject = FunJson.toJObject(params);
            PopupUniversalSDK.getInstance().showEvent(paramsObject);
        });
    }

    public static void closeAll(){
        FunLog.i("{0} > [FPPopupUniversalBridge|from] close", "FPPopupUniversalSDK");
        ThreadUtil.runOnUI(() -> PopupUniversalSDK.getInstance().closeAll());
    }


}
