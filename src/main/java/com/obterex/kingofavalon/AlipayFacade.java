/*
 * Starts an Alipay payment off the calling thread and reports the outcome to a named Unity
 * GameObject as a JSON string. Pay builds a handler bound to the main looper and then runs
 * PayTask.payV2 on a new worker thread. The worker posts the SDK's result map back to that
 * handler. The handler wraps the map with the caller's user data and a success flag, then calls
 * UnitySendMessage. SetSandBoxMode switches the SDK's environment.
 */
package com.obterex.kingofavalon;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.alipay.sdk.app.EnvUtils;
import com.alipay.sdk.app.PayTask;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AlipayFacade {
    /**
     * Message code shared by the worker thread that sends the result and the handler that receives
     * it.
     */
    private static final int HANDLER_PAY_FLAG = 1;

    //开发人员需要设置支付接口是沙箱环境还是正式环境
    public static void SetSandBoxMode(){
        EnvUtils.setEnv(EnvUtils.EnvEnum.SANDBOX);
    }

    /**
     * The handler calls this twice, once on the SDK result and once on the outer envelope, so
     * alipay_result reaches Unity as a JSON string nested inside JSON rather than as an object.
     */
    protected static String MapToJsonString(Map<String, String> map )
    {
        JSONObject jsonObject = new JSONObject(map);
        return jsonObject.toString();
    }

    public static void Pay(final Activity parentActivity
            ,final String orderDetailSigned
            ,final String userData
            ,final String targetGameObjectName
            ,final String targetFuncName){

        // WARNING : for the gc's work , Handler should be a static field
        // The main thread's: Unity calls on its own thread, which has no Looper.
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // Only this message code is handled; any other code is ignored.
                    case HANDLER_PAY_FLAG: {
                        @SuppressWarnings("unchecked")
                        Map<String,String> alipayResultParam = (Map<String,String>)msg.obj;
                        Map<String,String> paramBackToUnity = new HashMap<>();

                        paramBackToUnity.put("alipay_result",MapToJsonString(alipayResultParam));
                        paramBackToUnity.put("user_data",userData);

                        // Only resultStatus "9000" yields status "1"; every other value yields
                        // "0", and the raw code stays readable inside alipay_result.
                        if(alipayResultParam.get("resultStatus").equals("9000")){
                            paramBackToUnity.put("status","1");
                        }
                        else {
                            paramBackToUnity.put("status","0");
                        }

                        String unityMessage = MapToJsonString(paramBackToUnity);
                        Log.d("AlipayFacade","UnitySendMessage Content: "+unityMessage);
                        // When Unity's activity is gone, the result is not delivered anywhere; it
                        // only appears in the log above.
                        if (UnityPlayer.currentActivity != null) {
                            try {
                                UnityPlayer.UnitySendMessage(targetGameObjectName,targetFuncName,unityMessage);
                            }
                            catch (Exception ex){
                                Log.e("AlipayFacade","UnitPlayer.UnitSendMessage Error :"+ex.getMessage());
                            }
                        }
                    }
                    break;
                }
            }
        };

        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(parentActivity);
                // payV2 blocks this worker thread until the payment flow returns, which is why Pay
                // runs it on its own thread.
                Map<String, String> alipayResult = alipay.payV2(orderDetailSigned,true);
                Log.i("alipayResult", alipayResult.toString());

                Message msg = new Message();
                msg.what = HANDLER_PAY_FLAG;
                msg.obj = alipayResult;
                // Posting to the main-looper handler moves the Unity callback off the worker
                // thread.
                handler.sendMessage(msg);
            }
        };

        // 必须异步调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }
}
