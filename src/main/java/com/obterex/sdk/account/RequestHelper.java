/*
 * Sends signed POST requests to the account passport service and reports how they end. request
 * strips per-call overrides (game_id, game_key, bi_app_id, pkg_channel, passport) from the
 * caller's map, falls back to SDK-wide values, and adds device and session fields through
 * buildBaseParameters. It then signs the final map with makeSignatureV3 into an Authorization
 * header. Status 1 goes to the listener's onSuccess with the data object; anything else goes to
 * onError with an ObterexError. Each reported outcome is also sent to AccountEagle and ObterexRum,
 * and error statuses and connection failures go to ObterexBi too. Responses that arrive after
 * ObterexAccount's lifeId has changed are dropped without any report.
 */
package com.obterex.sdk.account;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Base64;

import com.obterex.sdk.ObterexError;
import com.obterex.sdk.ObterexSdk;
import com.obterex.sdk.account.eagle.AccountEagle;
import com.obterex.sdk.account.utils.SdkTool;
import com.obterex.sdk.bi.BiEventQueue;
import com.obterex.sdk.bi.ObterexBi;
import com.obterex.sdk.rum.ObterexRum;
import com.obterex.sdk.utils.ContextUtils;
import com.obterex.sdk.utils.DeviceUtils;
import com.obterex.sdk.utils.FunAttributionUtil;
import com.obterex.sdk.utils.RuntimeConstantsUtils;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.http.Callback;
import com.lorlabex.tools.http.KGRequest;
import com.lorlabex.tools.http.KGRequestBody;
import com.lorlabex.tools.http.KGResponse;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestHelper {

    /**
     * Gets one outcome per request, and nothing at all if the request's lifeId has gone stale by
     * the time the answer arrives.
     */
    public interface OnRequestListener {
        void onSuccess(JSONObject data);

        void onError(ObterexError error);
    }

    /**
     * Same as the three-argument form, using the client passport endpoint.
     */
    public static void request(Map<String, String> query, OnRequestListener listener) {
        request(query, false, listener);
    }

    /**
     * params must be mutable. Override keys are removed from it and base fields are added, so the
     * caller's map is changed and becomes the exact map that is sent and signed.
     */
    public static void request(Map<String, String> params, boolean isRequestServer, OnRequestListener listener) {

        // Removing the override keys keeps them out of both the body and the signature; game_id is
        // put back later with the resolved value by buildBaseParameters.
        String query_game_id = params.remove("game_id");
        String query_game_key = params.remove("game_key");
        String query_bi_app_id = params.remove("bi_app_id");
        String query_pkg_channel = params.remove("pkg_channel");
        String query_passport = params.remove("passport");

        KGLog.i("sdk-log-account", "[RequestHelper|request] gameId: "
                + query_game_id + "gameKey: " + (TextUtils.isEmpty(query_game_key) ? "" : "***") + "biAppId: "
                + query_bi_app_id + "pkgChannel: " + query_pkg_channel + "passport: " + query_passport);

        // A missing or empty override falls back to the SDK value: with no game_id in params the
        // id comes from ContextUtils.getGameId(), while game_id=42 sends 42.
        String game_id = TextUtils.isEmpty(query_game_id) ? ContextUtils.getGameId() : query_game_id;
        String game_key = TextUtils.isEmpty(query_game_key) ? ContextUtils.getGameKey() : query_game_key;
        String bi_app_id = TextUtils.isEmpty(query_bi_app_id) ? getStringData(BiEventQueue.getAppTag(), "") : query_bi_app_id;
        String pkg_channel = TextUtils.isEmpty(query_pkg_channel) ? getStringData(ObterexSdk.getPackageChannel(), "") : query_pkg_channel;
        buildBaseParameters(params, game_id, bi_app_id, pkg_channel);

        // A non-empty passport override replaces either endpoint, whatever isRequestServer says.
        final String passport = isRequestServer ? RuntimeConstantsUtils.getPassportServerEndpoint() : RuntimeConstantsUtils.getPassportClientEndpoint();
        final String url = TextUtils.isEmpty(query_passport) ? passport : query_passport;
        KGLog.i("sdk-log-account", "[RequestHelper] Request URL: ", url);
        KGLog.i("sdk-log-account", "[RequestHelper] Request parameters: ", params);

        // The method parameter names the call in RUM traces; requests without one are traced as
        // passport-request.
        final String rumServiceName = params.containsKey("method") ? params.get("method") : "passport-request";
        // The whole parameter map, as text, is sent as the RUM target user id.
        final String rumTargetUserId = params.toString();
        // A fresh id per request ties the RUM trace to its start time.
        final String rumRequestId = UUID.randomUUID().toString();
        final long rumRequestTs = System.currentTimeMillis();

        final KGRequestBody body = new KGRequestBody();
        for (Map.Entry<String, String> param : params.entrySet()) {
            body.add(param.getKey(), param.getValue());
        }

        // Captures the account lifeId at send time. Both callbacks compare it with the current
        // value and return early when it differs, so a response from before a lifeId change never
        // reaches the listener or the trackers.
        long requestId = ObterexAccount.getInstance().lifeId;
        // The Authorization header is computed from params after the body was filled from it, so
        // both see the same map contents in the same iteration order.
        new KGRequest().url(url)
                .body(body)
                .post()
                //签名v3
                .addHeader("Authorization", makeSignatureV3(params, game_id, game_key))
                .addHeader("Fp-Device-Token",ObterexSdk.fp_device_token)
                .post()
                .callback(new Callback() {
                    @Override
                    public void onResponse(KGResponse response) {
                        KGLog.i("sdk-log-account", "[RequestHelper|request|KGHttp|success] ", response);
                        if (requestId != ObterexAccount.getInstance().lifeId) {
                            return;
                        }
                        String response_url = response.request().url();
                        String method = params.get("method");
                        long ts = System.currentTimeMillis();
                        // Elapsed milliseconds cast to int; a start at 1000 and an end at 2500
                        // give a cost of 1500.
                        int rumCost = (int) (ts - rumRequestTs);
                        try {
                            JSONObject jsonObject = response.toJSONObject();
                            // Status 1 means success. Any other value is read as an error number
                            // from the error field, and a missing status, error or data field
                            // throws JSONException into the catch below.
                            if (jsonObject.getInt("status") == 1) {
                                AccountEagle.loginPassport(response_url, method, game_id, true, 200, 0, null);
                                JSONObject data = jsonObject.getJSONObject("data");
                                listener.onSuccess(data);
                                // The RUM size is the character length of the response text.
                                int rumRespSize = response.string().length();
                                ObterexRum.getInstance().traceServiceMonitoring(rumServiceName, url,
                                        "success", rumCost, 0, rumRespSize,
                                        rumTargetUserId, rumRequestId, "sdk", rumRequestTs, ts);
                            } else {
                                // fromCode maps the server's error number to an SDK error, which
                                // the listener receives.
                                int error_code = jsonObject.getInt("error");
                                ObterexError error = ObterexError.fromCode(error_code);
                                JSONObject obj = jsonObject.optJSONObject("data");
                                // Server data is attached to the error only for AccountCanceled,
                                // set on each report (null where the response has none) so that an
                                // earlier report's data is not carried; other codes carry no data.
                                if (error.getIntValue() == ObterexError.AccountCanceled.getIntValue()) {
                                    error.setData(obj);
                                }
                                String msg = response.toString();
                                AccountEagle.loginPassport(response_url, method, game_id, false, 200, error.getIntValue(), msg);
                                listener.onError(error);

                                ObterexBi.getInstance().traceSDKLogEvent(ObterexBi.SDKLogLevel.error,
                                        "[sdk-account][RequestHelper] passport onResponse error = "
                                                + ObterexError.fromCode(error_code).toJsonString());

                                int rumRespSize = response.string().length();
                                ObterexRum.getInstance().traceServiceMonitoring(rumServiceName, url,
                                        "success_errCode_" + error_code, rumCost, 0, rumRespSize,
                                        rumTargetUserId, rumRequestId, "sdk", rumRequestTs, ts);
                            }
                        } catch (JSONException e) {
                            // Malformed JSON or a missing field lands here and is reported to
                            // AccountEagle with HTTP 200, since the server did answer, and to the
                            // listener as FailedToParseAccountResponse.
                            KGLog.e("sdk-log-account", "[RequestHelper|onResponse|catch] data parse failed", e);
                            int code = ObterexError.FailedToParseAccountResponse.getIntValue();
                            String msg = response.toString();
                            AccountEagle.loginPassport(response_url, method, game_id, false, 200, code, msg);
                            listener.onError(ObterexError.FailedToParseAccountResponse);

                            int rumRespSize = response.string().length();
                            // The trace status carries the exception message, so different parse
                            // failures show up as separate entries.
                            ObterexRum.getInstance().traceServiceMonitoring(rumServiceName, url,
                                    "success_catch_" + e.getMessage(), rumCost, 0, rumRespSize,
                                    rumTargetUserId, rumRequestId, "sdk", rumRequestTs, ts);
                        }
                    }

                    @Override
                    public void onError(KGResponse response) {
                        // Transport failure. The message is logged before the lifeId check, the
                        // real HTTP code goes to AccountEagle, and the listener always gets
                        // FailedToConnectToAccountServer whatever the code.
                        String msg = response.toString();
                        KGLog.e_F("sdk-log-account", "[RequestHelper|request|KGHttp|error] ", msg);
                        if (requestId != ObterexAccount.getInstance().lifeId) {
                            return;
                        }
                        int errCode = ObterexError.FailedToConnectToAccountServer.getIntValue();
                        AccountEagle.loginPassport(response.request().url(), params.get("method"), game_id, false, response.code(), errCode, msg);
                        listener.onError(ObterexError.FailedToConnectToAccountServer);

                        ObterexBi.getInstance().traceSDKLogEvent(ObterexBi.SDKLogLevel.error,
                                "[sdk-account][RequestHelper] passport onErrorResponse VolleyError = " + response.toString());

                        long ts = System.currentTimeMillis();
                        int rumCost = (int) (ts - rumRequestTs);
                        // Response size is reported as 0 because no body is read on this path.
                        ObterexRum.getInstance().traceServiceMonitoring(rumServiceName, url,
                                "failure_code_" + response.code() + "_msg_" + response.message(), rumCost, 0, 0,
                                rumTargetUserId, rumRequestId, "sdk", rumRequestTs, ts);
                    }
                }).timeout(20 * 1000)
                .start();
    }

    /**
     * Adds device, app and session fields to params in place. Fields put unconditionally overwrite
     * caller values, while l is only added when absent, so a caller can choose the language. imei,
     * the guid fields, app_version and sdk_version are left out when their source returns null.
     */
    private static void buildBaseParameters(Map<String, String> params, String game_id, String bi_app_id, String pkg_channel) {

        KGLog.i("sdk-log-account", "[RequestHelper|buildBaseParameters] gameId: ", game_id);

        final Activity context = ContextUtils.getCurrentActivity();
        if (!params.containsKey("l")) {
            params.put("l", DeviceUtils.getLanguage(Locale.getDefault()));
        }
        String imei = DeviceUtils.getDeviceId(context);
        if (imei != null) {
            params.put("imei", imei);
        }
        String androidId = DeviceUtils.getAndroidId(context);
        String mac = DeviceUtils.getMacAddress(context);
        // android_id, origin_guid and guid are only sent when an Android ID is available.
        // origin_guid is the md5 of the Android ID, followed by the MAC address when there is one.
        if (androidId != null) {
            String data = androidId;
            if (mac != null) {
                data = androidId + mac;
            }
            params.put("android_id", androidId);
            params.put("origin_guid", DeviceUtils.md5(data));
            params.put("guid", SdkTool.obtainGuid());
        }

        final Activity activity = ContextUtils.getCurrentActivity();
        String vName = DeviceUtils.getGameVersionName(activity);
        if (vName != null) {
            params.put("app_version", vName);
        }

        String sdkVersion = ObterexSdk.getSdkVersion();
        if (sdkVersion != null) {
            params.put("sdk_version", sdkVersion);
        }
        params.put("game_id", game_id);
        params.put("app_id", bi_app_id);
        String session_id = ContextUtils.getSessionId();
        // A missing session, fp device or device id is sent as an empty value rather than left
        // out, so these keys are always present.
        params.put("session_id", getStringData(session_id, ""));
        params.put("fp_device_id", getStringData(ObterexSdk.fp_device_id, ""));
        String reversedDeviceId = DeviceUtils.getDeviceUUID(activity);
        params.put("device_id", getStringData(reversedDeviceId, ""));
        params.put("pkg_channel", pkg_channel);

        int level = DeviceUtils.getDeviceLevel();
        // Integer.toString never yields an empty string, so the level is always sent as its
        // digits.
        params.put("device_level", getStringData(Integer.toString(level), ""));

        final String attribution = FunAttributionUtil.getFunAttributionConfig();
        if (!TextUtils.isEmpty(attribution)) {
            // The attribution config is Base64-encoded without line breaks so it fits in one form
            // field; an empty config sends no app_info.
            params.put("app_info", Base64.encodeToString(attribution.getBytes(), Base64.NO_WRAP));
        }
    }

    /**
     * Joins params as key=value pairs with & in the map's iteration order, without URL encoding,
     * and signs that string with HMAC-SHA256 keyed by gameKey. For {l=en, game_id=42} the signed
     * string is l=en&game_id=42 and the header starts with "FP 42:". If the algorithm or key is
     * rejected it logs and returns null.
     */
    private static String makeSignatureV3(Map<String, String> params, String gameId, String gameKey) {
        KGLog.i("sdk-log-account", "[RequestHelper|makeSignatureV3] gameId: " + gameId + " gameKey: " + (TextUtils.isEmpty(gameKey) ? "" : "***"));
        StringBuilder paramString = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (paramString.length() > 0) {
                paramString.append("&");
            }
            paramString.append(entry.getKey());
            paramString.append("=");
            paramString.append(entry.getValue());
        }

        // The two %s before the colon take "FP " and the game id, and the one after takes the
        // HMAC, giving "FP <gameId>:<hmac>".
        String authorizationFormat = "%s%s:%s";
        String hmac = null;
        try {
            hmac = DeviceUtils.encryptHmacSha256(paramString.toString(), gameKey);
            return String.format(authorizationFormat, "FP ", gameId, hmac);
        } catch (NoSuchAlgorithmException e) {
            KGLog.e("sdk-log-account", "[RequestHelper|makeSignatureV3]==> make signature failed", e);
        } catch (InvalidKeyException e) {
            KGLog.e("sdk-log-account", "[RequestHelper|makeSignatureV3]==> make signature failed", e);
        }
        return null;
    }

    private static String getQuery(Map<String, String> params) throws UnsupportedEncodingException {
        StringBuilder result = new StringBuilder();
        boolean first = true;
        for (Map.Entry<String, String> pair : params.entrySet()) {
            if (first) {
                first = false;
            } else {
                result.append("&");
            }

            result.append(URLEncoder.encode(pair.getKey(), "UTF-8"));
            result.append("=");
            result.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
        }
        KGLog.e("sdk-log-account", "RequestHelper.getQuery params:" + result.toString());
        return result.toString();
    }

    /**
     * Returns dafault for null or empty data and data unchanged otherwise; ("abc", "x") gives
     * "abc" and (null, "x") gives "x".
     */
    static String getStringData(String data, String dafault) {
        if (TextUtils.isEmpty(data)) {
            return dafault;
        }
        return data;
    }
}
