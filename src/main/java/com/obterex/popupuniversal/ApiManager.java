/*
 * Sends the two SDK HTTP calls, fetching the event list and one event's popups, and hands each
 * result to an OnApiListener as a code, message and JSON data triple. Both methods read the base
 * URL and app id from the ConfigInfo held by PopupUniversalSDK, so initConfig must have stored a
 * config first. Each builds a JSON parameter object and passes it to buildAesRequestBuilder, which
 * posts it as a JSON body with an HMAC-SHA256 signature header. Success, non-success HTTP replies
 * and transport failures all end in the same listener call.
 */
package com.obterex.popupuniversal;

import com.fun.sdk.base.FunSdk;
import com.fun.sdk.base.exceptions.FunHttpException;
import com.fun.sdk.base.http.FunRequest;
import com.fun.sdk.base.http.FunRequestBody;
import com.fun.sdk.base.http.FunResponse;
import com.fun.sdk.base.http.helper.FunHttpHelper;
import com.fun.sdk.base.http.interfaces.FunCallback;
import com.fun.sdk.base.log.FunLog;
import com.fun.sdk.base.utils.AppUtils;
import com.fun.sdk.base.utils.FunEncrypt;
import com.obterex.popupuniversal.bean.ConfigInfo;

import java.util.Locale;

import org.json.JSONObject;

import static com.fun.sdk.base.utils.FunJson.put;
import static com.obterex.popupuniversal.PopupUniversalSDK.TAG;

public class ApiManager {

    private static final String GET_EVENT_LIST_API = "/sdk/event/list";
    private static final String GET_EVENT_DETAIL = "/sdk/event/detail";

    /**
     * Asks the server for the event ids configured for this app. On HTTP success the listener gets
     * the body's code, msg and data fields; otherwise it gets the HTTP status or the exception
     * details, with null data.
     */
    public static void getEventList(OnApiListener onApiListener) {
        ConfigInfo configInfo = PopupUniversalSDK.getInstance().getConfigInfo();
        // Without a config there is no base URL to call, so the method returns and the listener is
        // not invoked.
        if (configInfo == null) {
            return;
        }

        String url = configInfo.getBaseUrl() + GET_EVENT_LIST_API;

        String appId = configInfo.getAppId();

        JSONObject paramsJson = new JSONObject();
        put(paramsJson, "game_project", appId);
        // The millisecond timestamp makes the signed body differ between requests made at
        // different milliseconds.
        put(paramsJson, "timestamp", System.currentTimeMillis());

        FunRequest.Builder builder = buildAesRequestBuilder(url, appId, paramsJson);
        FunHttpHelper.send(builder.toUIThread().build(), new FunCallback() {
            @Override
            public void onResponse(FunResponse response) {
                if (response.isSuccessful()) {
                    FunLog.d("{0} > ApiManager.getEventList.success: {1}", TAG, response.bodyString());

                    JSONObject respJson = response.bodyJson();
                    // Missing fields fall back to -1, empty text and null, so a body without code
                    // is not read as the success value 0 that initConfig checks for.
                    int code = respJson.has("code") ? respJson.optInt("code") : -1;
                    String msg = respJson.has("msg") ? respJson.optString("msg") : "";
                    JSONObject data = respJson.has("data") ? respJson.optJSONObject("data") : null;
                    onApiListener.onApiFinish(code, msg, data);
                } else {
                    // A non-success HTTP status is passed as the code, with the response message
                    // and no data.
                    onApiListener.onApiFinish(response.httpCode(), response.msg(), null);
                }
            }

            @Override
            public void onFailure(FunHttpException e) {
                FunLog.w("{0} > ApiManager.getEventList.fail: {1}", TAG, e.httpInfo(), e);
                // On failure, the exception's status code and raw body text are passed as code and
                // message.
                onApiListener.onApiFinish(e.httpCode(), e.bodyString(), null);
            }
        });
    }

    /**
     * Requests the popup list for one event. It adds OS, channel, sub-channel, device country, app
     * version and language to the signed parameters, along with the caller's account, server and
     * role ids.
     */
    public static void getEventDetails(String accountId, String serverId, String roleId ,String eventID, String lang, OnApiListener listener) {
        ConfigInfo configInfo = PopupUniversalSDK.getInstance().getConfigInfo();
        if (configInfo == null) {
            return;
        }

        String url = configInfo.getBaseUrl() + GET_EVENT_DETAIL;

        String appId = configInfo.getAppId();
        String versionName = AppUtils.getVersionName(FunSdk.getActivity());
        JSONObject paramsJson = new JSONObject();
        put(paramsJson, "game_project", appId);
        put(paramsJson, "timestamp", System.currentTimeMillis());
        put(paramsJson, "os", "android");
        put(paramsJson, "channel", configInfo.getChannel());
        put(paramsJson, "country", Locale.getDefault().getCountry());
        // A null version name is sent as an empty string.
        put(paramsJson, "version", versionName != null ? versionName : "");
        put(paramsJson, "lang", lang);
        put(paramsJson, "sub_channel", configInfo.getSubChannel());
        put(paramsJson, "event_id", eventID);

        put(paramsJson, "account_id", accountId);
        put(paramsJson, "server_id", serverId);
        put(paramsJson, "role_id", roleId);

        FunRequest.Builder builder = buildAesRequestBuilder(url, appId, paramsJson);
        FunHttpHelper.send(builder.toUIThread().build(), new FunCallback() {
            @Override
            public void onResponse(FunResponse response) {
                if (response.isSuccessful()) {
                    FunLog.i("{0} > ApiManager.getEventDetails.success: {1}", TAG, response.bodyString());

                    JSONObject respJson = response.bodyJson();
                    // Unlike getEventList, absent fields are read with the plain opt defaults, so
                    // a body with no code field yields 0, the value showEvent treats as success.
                    int code = respJson.optInt("code");
                    String msg = respJson.optString("msg");
                    JSONObject data = respJson.optJSONObject("data");
                    listener.onApiFinish(code, msg, data);
                } else {
                    listener.onApiFinish(response.httpCode(), response.msg(), null);
                }
            }

            @Override
            public void onFailure(FunHttpException e) {
                FunLog.w("{0} > ApiManager.getEventDetails.error {1}", TAG, e.httpInfo(), e);
                listener.onApiFinish(e.httpCode(), e.bodyString(), null);
            }
        });
    }

    /**
     * Serializes the parameters once and uses that same string both as the POST body and as the
     * HMAC-SHA256 input for the AUTH header, so the signature covers exactly the text that is
     * sent. Sec-Tag carries the app id with a -v1 suffix; for example, app id 1001 gives 1001-v1.
     * A builder is returned so callers can add options such as toUIThread before build.
     */
    public static FunRequest.Builder buildAesRequestBuilder(String url, String appId, JSONObject paramsJson) {
        String paramsText = paramsJson.toString();
        FunLog.d("{0} > ApiManager.buildAesRequestBuilder paramsText:[{1}]", TAG, paramsText);
        FunRequestBody body = FunRequestBody.createJsonBody(paramsText);
        return new FunRequest.Builder().url(url)
                .post(body)
                .addHeader("AUTH", FunEncrypt.hmacSHA256Encrypt("YOUR_HMAC_SECRET", paramsText))
                .addHeader("Sec-Tag", appId + "-v1");
    }


    /**
     * Receives one result per request. code is the server's JSON code on HTTP success and
     * otherwise the HTTP status. data is non-null only when the HTTP call succeeded and the body
     * held a data object.
     */
    public interface OnApiListener {
        void onApiFinish(int code, String msg, JSONObject data);
    }

}
