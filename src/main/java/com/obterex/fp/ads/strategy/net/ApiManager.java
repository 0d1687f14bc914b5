/*
 * Posts JSON requests to two endpoints under a base URL given by the caller and turns the replies
 * into typed results through a small success/fail callback. Both methods share one reply rule: a
 * body "code" of 0 means success, and any other code, or a missing one read as -1, goes to onFail
 * as the code joined to the server message. Transport errors go to onFail as the exception text.
 * The event request also carries an MD5 signature built from fields it sends plus a fixed key.
 */
package com.obterex.fp.ads.strategy.net;

import com.fun.sdk.base.exceptions.FunHttpException;
import com.fun.sdk.base.http.FunRequest;
import com.fun.sdk.base.http.FunRequestBody;
import com.fun.sdk.base.http.FunResponse;
import com.fun.sdk.base.http.helper.FunHttpHelper;
import com.fun.sdk.base.http.interfaces.FunCallback;
import com.fun.sdk.base.log.FunLog;
import com.fun.sdk.base.utils.FunEncrypt;
import com.fun.sdk.base.utils.FunJson;
import com.obterex.fp.ads.strategy.bean.AdsEvent;
import com.obterex.fp.ads.strategy.bean.InitStrategyResult;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ApiManager {

    private static final String KEY = "YOUR_SIGNING_KEY";
    private static final String INIT_PATH = "/api/callback/strategy";
    private static final String GET_EVENT = "/api/callback/event";

    /**
     * Each reply path in this class calls one of these two methods from inside the FunHttpHelper
     * callback, with no thread switch here.
     */
    public interface Callback<T> {
        void onSuccess(T t);

        void onFail(String msg);
    }

    /**
     * 初始化策略
     */
    public static void initStrategy(String baseUrl, String appId, String subChannelCode, Callback<InitStrategyResult> callback) {
        JSONObject json = new JSONObject();
        FunJson.put(json, "app_id", appId);
        FunJson.put(json, "sub_channel_code", subChannelCode);

        FunRequestBody body = FunRequestBody.createJsonBody(json.toString());
        FunRequest request = new FunRequest.Builder()
                .url(baseUrl + INIT_PATH)
                .post(body)
                .build();

        FunHttpHelper.send(request, new FunCallback() {
            @Override
            public void onResponse(FunResponse response) {
                JSONObject json = response.bodyJson();
                FunLog.d("FPAdsStrategy==> initStrategy onResponse = " + json);
                // A reply without a code defaults to -1, so it falls into the failure branch.
                int code = json.optInt("code", -1);

                if (code == 0) {
                    callback.onSuccess(new InitStrategyResult(FunJson.optJObject(json, "data")));
                } else {
                    // The code and message are joined with no separator; for example, code 1001
                    // with message "bad app" gives "1001bad app".
                    callback.onFail(code + json.optString("message"));
                }
            }

            @Override
            public void onFailure(FunHttpException exception) {
                FunLog.d("FPAdsStrategy==> ", "initStrategy onFailure = " + exception.toString());
                callback.onFail(exception.toString());
            }
        });
    }

    /**
     * 事件数据获取
     */
    public static void getEvent(String baseUrl, String appId, String packageId, String fpDeviceId, long timestamp, Callback<List<AdsEvent>> callback) {
        JSONObject json = new JSONObject();
        FunJson.put(json, "app_id", appId);
        FunJson.put(json, "fp_device_id", fpDeviceId);
        FunJson.put(json, "package_id", packageId);
        FunJson.put(json, "timestamp", timestamp);
        // The signature input is the plain joined string appId + fpDeviceId + timestamp + KEY. For
        // example, "a1", "d9" and 1700 give the MD5 of "a1d91700" followed by the key. packageId
        // is sent but not signed.
        FunJson.put(json, "signature", FunEncrypt.md5(appId + fpDeviceId + timestamp + KEY));

        FunRequestBody body = FunRequestBody.createJsonBody(json.toString());
        FunRequest request = new FunRequest.Builder()
                .url(baseUrl + GET_EVENT)
                .post(body)
                .build();

        FunHttpHelper.send(request, new FunCallback() {
            @Override
            public void onResponse(FunResponse response) {
                JSONObject json = response.bodyJson();
                FunLog.d("FPAdsStrategy==> getEvent onResponse = " + json);
                int code = json.optInt("code", -1);

                if (code == 0) {
                    // If "list" is absent, the method still reports success, with an empty list.
                    JSONArray eventArray = FunJson.optJObject(json, "data").optJSONArray("list");
                    List<AdsEvent> eventList = new ArrayList<>();
                    if (eventArray != null) {
                        for (int i = 0; i < eventArray.length(); i++) {
                            // optJSONObject yields null for entries that are not objects, and each
                            // entry is still wrapped. The list size therefore always equals the
                            // array length.
                            eventList.add(new AdsEvent(eventArray.optJSONObject(i)));
                        }
                    }
                    callback.onSuccess(eventList);
                } else {
                    callback.onFail(code + json.optString("message"));
                }
            }

            @Override
            public void onFailure(FunHttpException exception) {
                FunLog.d("FPAdsStrategy==> ", "getEvent onFailure = " + exception.toString());
                callback.onFail(exception.toString());
            }
        });
    }

}
