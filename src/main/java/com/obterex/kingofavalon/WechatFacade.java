/*
 * Wraps a WeChat SDK API instance held in static fields to launch in-app payments from Unity and
 * send their outcome back. Init creates and registers the API, and it must run before
 * IsPaymentSupported or Pay, which dereference it. Pay stores the Unity target names, checks that
 * WeChat is installed and recent enough, and builds a PayReq from server-supplied JSON. The result
 * does not return from Pay: WXPayEntryActivity receives it later and calls
 * NotifyPaymentResultToUnity, which reads the stored target names.
 */
package com.obterex.kingofavalon;

import android.app.Activity;
import android.util.Log;

import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.unity3d.player.UnityPlayer;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class WechatFacade {

    static IWXAPI api = null;
    /**
     * WXPayEntryActivity reads this to build its own API instance, so Init must have run in the
     * same process.
     */
    public static String AppId = null;
    static String LogScheme = "WechatFacade";
    /**
     * Only one target pair is kept, and each Pay overwrites it, so a result goes to whichever Pay
     * call ran last.
     */
    static String TargetGameObjectName = "";
    static String CallbackFunctionName = "";

    public static void Init(Activity parentActivity,String appId){
        Log.d(LogScheme,String.format("Init(%s)",appId));
        AppId = appId;
        api = WXAPIFactory.createWXAPI(parentActivity, null);
        api.registerApp(appId);
    }

    protected static String MapToJsonString(Map<String, String> map )
    {
        JSONObject jsonObject = new JSONObject(map);
        return jsonObject.toString();
    }

    /**
     * The second check runs only if the first passed, so the method returns false at the first
     * failing check.
     */
    public static boolean IsPaymentSupported(){
        boolean isSupported = true;
        if(isSupported){
            isSupported=api.isWXAppInstalled();
            if(!isSupported) {
                Log.d(LogScheme, "api.isWXAppInstalled returned false");
            }
        }

        if(isSupported){
            // minimum WeChat API level that supports payment
            isSupported = api.getWXAppSupportAPI() >= 570425345;
            if(!isSupported){
                Log.d(LogScheme, "api.getWXAppSupportAPI() >= Build.PAY_SUPPORTED_SDK_INT returned false");
            }
        }

        return isSupported;
    }

    /**
     * When payment is unsupported or the JSON is invalid, nothing is sent to Unity; the failure
     * only appears in the log.
     */
    public static void Pay(String receiptDetailJson,String jsonUserData,String targetGameObjectName,String callbackFunctionName){
        Log.d(LogScheme,String.format("Pay(%s,%s,%s,%s)",receiptDetailJson,jsonUserData,targetGameObjectName,callbackFunctionName));
        TargetGameObjectName = targetGameObjectName;
        CallbackFunctionName = callbackFunctionName;
        if(IsPaymentSupported()){
            try{
                // Expects the lower-case keys read below; getString throws for any missing key,
                // and the catch below then skips sendReq.
                JSONObject json = new JSONObject(receiptDetailJson);

                Date date = new Date();
                String timeStamp =""+date.getTime()/1000;
                Log.d(LogScheme,"TimeStamp:"+timeStamp.toString());
                PayReq req = new PayReq();
                req.appId = json.getString("appid");
                req.partnerId = json.getString("partnerid");
                req.prepayId = json.getString("prepayid");
                req.nonceStr = json.getString("noncestr");
                req.timeStamp = json.getString("timestamp");
                req.packageValue = json.getString("package");
                req.sign = json.getString("sign");
                // WXPayEntryActivity later forwards PayResp.extData as the user_data field sent to
                // Unity.
                req.extData= jsonUserData;
                api.sendReq(req);
            }
            catch (Exception ex){
                Log.e(LogScheme,ex.getMessage());
            }
        }
    }

    /**
     * The envelope sent is status "1" or "0", wechatpay_result as a nested JSON string, and
     * user_data as the given text, unchanged.
     */
    public static void NotifyPaymentResultToUnity(boolean result,Map<String,String> wechatResult,String jsonResult){
        String s = null;
        Log.d(LogScheme,String.format("NotifyPaymentResultToUnity(%s, %s)",result ? "True":"False",jsonResult));
        try {
            Map<String,String> paramBackToUnity = new HashMap<>();
            paramBackToUnity.put("status",result ? "1":"0");
            paramBackToUnity.put("wechatpay_result",MapToJsonString(wechatResult));
            paramBackToUnity.put("user_data",jsonResult);
            s = MapToJsonString(paramBackToUnity);
            Log.d(LogScheme,String.format("UnitySendMessage(%s, %s, %s)",TargetGameObjectName, CallbackFunctionName,s));
            if(UnityPlayer.currentActivity == null)
                Log.d(LogScheme,"Skipped, Unity Activity Already Disposed.");
            else
                UnityPlayer.UnitySendMessage(TargetGameObjectName, CallbackFunctionName,s);
        }catch(Exception ex){
            // Errors here only reach the log; Unity receives no callback.
            Log.d(LogScheme,String.format("NotifyPaymentResultToUnity Exception: %s",ex.getMessage() != null ? ex.getMessage() : "unknow"));
        }
    }
}
