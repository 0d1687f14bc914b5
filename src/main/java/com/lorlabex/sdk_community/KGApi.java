/*
 * Sends the community SDK's HTTP calls for initialization, entrance data and image upload, all
 * answered on a background thread. Initialization either picks its endpoint from
 * config.orientation (initApi()) or tries the v2 endpoint first (initApiV2) and falls back to the
 * original one through initApiOld when v2 does not report show 1. The init paths write the
 * returned page path and orientation into the shared KGConfig, then pass an "init" result to the
 * KGCommunity callback; their failures go through callbackFailed. uploadImage signs a sorted
 * parameter set with HMAC-SHA256 and sends it, with the same values, as headers.
 */
package com.lorlabex.sdk_community;

import android.net.Uri;
import android.text.TextUtils;

import com.lorlabex.tools.JsonUtil;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.http.Callback;
import com.lorlabex.tools.http.KGRequest;
import com.lorlabex.tools.http.KGRequestBody;
import com.lorlabex.tools.http.KGResponse;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

public final class KGApi {

    private static final int ERROR_INIT = 1001;

    /**
     * Reads every request field from the shared config's user info and sends them as GET query
     * parameters. The config's orientation is sent as vertical_plate.
     */
    public static void initApi() {
        KGConfig config = KGCommunity.Instance().getConfig();

        KGRequestBody requestBody = new KGRequestBody()
                .add("os", config.os)
                .add("sid", config.userInfo.serverId)
                .add("uid", config.userInfo.gameUid)
                .add("fpid", config.userInfo.fpid)
                .add("lang", config.userInfo.lang)
                .add("gameid", config.userInfo.gameId)
                .add("channel", config.userInfo.pkgChannel)
                .add("game_token", config.userInfo.gameToken)
                .add("sdk_version", config.sdkVersion())
                .add("name", config.userInfo.name)
                .add("avatar", config.userInfo.avatar)
                .add("portrait", config.userInfo.portrait)
                .add("server_time", config.userInfo.serverTime)
                .add("city_lv", config.userInfo.cityLV)
                .add("lord_lv", config.userInfo.lordLV)
                .add("vip_lv", config.userInfo.vipLV)
                .add("vertical_plate", String.valueOf(config.orientation));

        // Orientation 0 selects the original init endpoint and any other value the v2 one, but the
        // result is always stored in config.path, not pathV2.
        String url = config.orientation == 0 ? config.getInitApi() : config.getInitApiV2();
        new KGRequest()
                .url(url).body(requestBody)
                .get().encode()
                .callback(new Callback() {
                    @Override
                    public void onResponse(KGResponse response) {
                        KGLog.i("[sdk-log-community]", "[KGApi|initApi|onResponse]==> response: ", response.string());
                        JSONObject jsonObject = response.toJSONObject();
                        try {
                            // A missing code defaults to -1, so a body without one counts as
                            // failure and its "msg" (empty when absent) is reported.
                            int code = jsonObject.optInt("code", -1);
                            if (code == 200) {
                                // getJSONObject throws when "data" is missing; the catch below
                                // turns that into a failure callback carrying the exception
                                // message.
                                JSONObject dataJson = jsonObject.getJSONObject("data");
                                int show = dataJson.optInt("show");
                                int notice = dataJson.optInt("notice");
                                String name = dataJson.optString("name");
                                String imgUrl = dataJson.optString("img");
                                // The path is stored in shared config before the callback fires,
                                // so the host's handler can already use it.
                                KGCommunity.Instance().getConfig().path = dataJson.optString("path");

                                // Only four fields reach the host, with "img" renamed to "imgUrl";
                                // the path stays inside the config.
                                JSONObject newDataJson = new JSONObject();
                                JsonUtil.put(newDataJson, "show", show);
                                JsonUtil.put(newDataJson, "notice", notice);
                                JsonUtil.put(newDataJson, "name", name);
                                JsonUtil.put(newDataJson, "imgUrl", imgUrl);

                                JSONObject resultJson = KGCommunity.buildCallbackJson(0, "init", "ok", newDataJson);
                                KGCommunity.Instance().getCallback().onCallback(resultJson);
                            } else {
                                callbackFailed(jsonObject.optString("msg"));
                            }
                        } catch (Exception e) {
                            KGLog.w("[sdk-log-community]", "[KGApi|initApi|onResponse]" + "==> parse data failed", e);
                            callbackFailed(e.getMessage());
                        }
                    }

                    @Override
                    public void onError(KGResponse response) {
                        KGLog.i("[sdk-log-community]", "[KGApi|initApi|onError]" + "==> ", response);
                        // Transport errors report the response's string form as the message.
                        callbackFailed(response.toString());
                    }
                })
                .backOnThread().start();
    }

    /**
     * Shared request for both init variants: it sends the same parameters as initApi() but leaves
     * parsing to the InitCallback. It is set to retry once, with retryInterval 60 * 1000.
     */
    private static void initApi(String url, final InitCallback callback) {
        KGConfig config = KGCommunity.Instance().getConfig();

        KGRequestBody requestBody = new KGRequestBody()
                .add("os", config.os)
                .add("sid", config.userInfo.serverId)
                .add("uid", config.userInfo.gameUid)
                .add("fpid", config.userInfo.fpid)
                .add("lang", config.userInfo.lang)
                .add("gameid", config.userInfo.gameId)
                .add("channel", config.userInfo.pkgChannel)
                .add("game_token", config.userInfo.gameToken)
                .add("sdk_version", config.sdkVersion())
                .add("name", config.userInfo.name)
                .add("avatar", config.userInfo.avatar)
                .add("portrait", config.userInfo.portrait)
                .add("server_time", config.userInfo.serverTime)
                .add("city_lv", config.userInfo.cityLV)
                .add("lord_lv", config.userInfo.lordLV)
                .add("vip_lv", config.userInfo.vipLV)
                .add("vertical_plate", String.valueOf(config.orientation));
        new KGRequest().url(url).body(requestBody)
                .get().encode()
                .callback(new Callback() {
                    @Override
                    public void onResponse(KGResponse response) {
                        KGLog.i("[sdk-log-community]", "[KGApi|initApi|onResponse]==> response: ", response.string());
                        JSONObject jsonObject = response.toJSONObject();
                        try {
                            int code = jsonObject.optInt("code", -1);
                            // Only code 200 with a "data" object reaches onSuccess; a missing
                            // object throws and ends in onFail with the exception message.
                            if (code == 200) {
                                JSONObject dataJson = jsonObject.getJSONObject("data");
                                callback.onSuccess(dataJson);
                            } else {
                                callback.onFail(jsonObject.optString("msg"));
                            }
                        } catch (Exception e) {
                            KGLog.w("[sdk-log-community]", "[KGApi|initApi|onResponse]" + "==> parse data failed", e);
                            callback.onFail(e.getMessage());
                        }
                    }

                    @Override
                    public void onError(KGResponse response) {
                        KGLog.i("[sdk-log-community]", "[KGApi|initApi|onError]" + "==> ", response);
                        callback.onFail(response.toString());
                    }
                })
                .backOnThread().retryCount(1).retryInterval(60 * 1000).start();
    }

    /**
     * The v2 request's failure is reported directly and does not fall back; only a successful
     * answer with show other than 1 tries the original endpoint.
     */
    public static void initApiV2() {
        initApi(KGCommunity.Instance().getConfig().getInitApiV2(), new InitCallback() {
            @Override
            public void onSuccess(JSONObject dataJson) {
                int show = dataJson.optInt("show");
                // optInt gives 0 for a missing "show", so a response without it also falls back.
                if (show == 1) {
                    // 接口v2开启时，走v2接口
                    int notice = dataJson.optInt("notice");
                    String name = dataJson.optString("name");
                    String imgUrl = dataJson.optString("img");
                    KGCommunity.Instance().getConfig().pathV2 = dataJson.optString("path");
                    // Setting orientation to 1 makes later initApi() calls use the v2 endpoint and
                    // send vertical_plate 1.
                    KGCommunity.Instance().getConfig().orientation = 1;

                    JSONObject newDataJson = new JSONObject();
                    JsonUtil.put(newDataJson, "show", show);
                    JsonUtil.put(newDataJson, "notice", notice);
                    JsonUtil.put(newDataJson, "name", name);
                    JsonUtil.put(newDataJson, "imgUrl", imgUrl);

                    JSONObject resultJson = KGCommunity.buildCallbackJson(0, "init", "ok", newDataJson);
                    KGCommunity.Instance().getCallback().onCallback(resultJson);
                } else {
                    // 接口v2关闭时，降级到原来的逻辑
                    initApiOld();
                }
            }

            @Override
            public void onFail(String message) {
                callbackFailed(message);
            }
        });
    }

    private static void initApiOld() {
        KGConfig config = KGCommunity.Instance().getConfig();
        // With no base URL the failure is reported at once and no request is made.
        if (TextUtils.isEmpty(config.baseUrl)) {
            callbackFailed("baseurl is empty!");
            return;
        }

        initApi(config.getInitApi(), new InitCallback() {
            @Override
            public void onSuccess(JSONObject dataJson) {
                // Unlike the v2 branch, any show value, including 0, is passed through to the host
                // as a success.
                int show = dataJson.optInt("show");
                int notice = dataJson.optInt("notice");
                String name = dataJson.optString("name");
                String imgUrl = dataJson.optString("img");
                KGCommunity.Instance().getConfig().path = dataJson.optString("path");
                // Resets orientation to 0, so later initApi() calls use the original endpoint even
                // if v2 had been chosen before.
                KGCommunity.Instance().getConfig().orientation = 0;

                JSONObject newDataJson = new JSONObject();
                JsonUtil.put(newDataJson, "show", show);
                JsonUtil.put(newDataJson, "notice", notice);
                JsonUtil.put(newDataJson, "name", name);
                JsonUtil.put(newDataJson, "imgUrl", imgUrl);

                JSONObject resultJson = KGCommunity.buildCallbackJson(0, "init", "ok", newDataJson);
                KGCommunity.Instance().getCallback().onCallback(resultJson);
            }

            @Override
            public void onFail(String message) {
                callbackFailed(message);
            }
        });
    }

    /**
     * Fetches init data from baseUrlV2 plus "/api/v2/init" and hands it to the caller untouched;
     * shared config is not changed. Server refusals and parse errors give code -1, transport
     * errors give -2. The request is set to retryCount 5 with retryInterval 100.
     */
    public static void getCommunityEntranceData(final RequestCallback callback) {
        KGConfig config = KGCommunity.Instance().getConfig();
        KGRequestBody requestBody = new KGRequestBody()
                .add("os", config.os)
                .add("sid", config.userInfo.serverId)
                .add("uid", config.userInfo.gameUid)
                .add("fpid", config.userInfo.fpid)
                .add("lang", config.userInfo.lang)
                .add("gameid", config.userInfo.gameId)
                .add("channel", config.userInfo.pkgChannel)
                .add("game_token", config.userInfo.gameToken)
                .add("sdk_version", config.sdkVersion())
                .add("name", config.userInfo.name)
                .add("avatar", config.userInfo.avatar)
                .add("portrait", config.userInfo.portrait)
                .add("server_time", config.userInfo.serverTime)
                .add("city_lv", config.userInfo.cityLV)
                .add("lord_lv", config.userInfo.lordLV)
                .add("vip_lv", config.userInfo.vipLV)
                .add("vertical_plate", String.valueOf(config.orientation));
        String url = config.baseUrlV2 + "/api/v2/init";
        new KGRequest()
                .url(url).body(requestBody)
                .get().encode()
                .callback(new Callback() {
                    @Override
                    public void onResponse(KGResponse response) {
                        KGLog.i("[sdk-log-community]", "[KGApi|getCommunityEntranceData|onResponse]==> response: ", response.string());
                        JSONObject jsonObject = response.toJSONObject();
                        try {
                            int code = jsonObject.optInt("code", -1);
                            if (code == 200) {
                                JSONObject dataJson = jsonObject.getJSONObject("data");
                                callback.onSuccess(dataJson);
                            } else {
                                callback.onFail(-1, jsonObject.optString("msg"));
                            }
                        } catch (Exception e) {
                            KGLog.w("[sdk-log-community]", "[KGApi|getCommunityEntranceData|onResponse]" + "==> parse data failed", e);
                            callback.onFail(-1, e.getMessage());
                        }
                    }

                    @Override
                    public void onError(KGResponse response) {
                        KGLog.i("[sdk-log-community]", "[KGApi|getCommunityEntranceData|onError]" + "==> ", response);
                        callback.onFail(-2, response.toString());
                    }
                })
                .backOnThread().retryCount(5).retryInterval(100).start();
    }

    /**
     * Failures also carry code 0, like success, so the host tells them apart by the message and by
     * show and notice both being 0.
     */
    private static void callbackFailed(String errorMsg) {
        JSONObject dataJson = new JSONObject();
        JsonUtil.put(dataJson, "notice", 0);
        JsonUtil.put(dataJson, "show", 0);

        JSONObject resultJson = new JSONObject();
        JsonUtil.put(resultJson, "code", 0);
        JsonUtil.put(resultJson, "type", "init");
        JsonUtil.put(resultJson, "message", errorMsg);
        JsonUtil.put(resultJson, "data", dataJson);

        KGCommunity.Instance().getCallback().onCallback(resultJson);
    }

    /**
     * Each list item is added under "files[]" when it is a File or a Uri; other items are skipped,
     * and an empty list still sends the request. The callback receives the parsed "data" array on
     * code 200 and null otherwise.
     */
    public static void uploadImage(String apiKey,
                                   String apiSecret,
                                   List<Object> imgPaths,
                                   final UploadCallback callback) {
        KGConfig config = KGCommunity.Instance().getConfig();
        // One timestamp is used in both the signature and the "ts" header, so the server can
        // recompute the signature from the headers.
        String ts = Long.toString(System.currentTimeMillis());

        // TreeMap orders the entries by key, which fixes the concatenation order that signature
        // relies on. The keys match the headers sent below, except api_key and sign.
        TreeMap<String, String> signParams = new TreeMap<>();
        signParams.put("channel", config.userInfo.pkgChannel);
        signParams.put("fpid", config.userInfo.fpid);
        signParams.put("game_token", config.userInfo.gameToken);
        signParams.put("gameid", config.userInfo.gameId);
        signParams.put("lang", config.userInfo.lang);
        signParams.put("os", config.os);
        signParams.put("sdk_version", config.sdkVersion());
        signParams.put("sid", config.userInfo.serverId);
        signParams.put("ts", ts);
        signParams.put("uid", config.userInfo.gameUid);

        KGRequestBody requestBody = new KGRequestBody();
        for (Object img : imgPaths) {
            if (img instanceof File) {
                requestBody.addFile("files[]", (File) img);
            } else if (img instanceof Uri) {
                requestBody.addUri("files[]", (Uri) img);
            }
        }

        new KGRequest().url(config.getUploadApi()).post().body(requestBody)
                .addHeader("api_key", apiKey)
                .addHeader("channel", config.userInfo.pkgChannel)
                .addHeader("fpid", config.userInfo.fpid)
                .addHeader("game_token", config.userInfo.gameToken)
                .addHeader("gameid", config.userInfo.gameId)
                .addHeader("lang", config.userInfo.lang)
                .addHeader("os", config.os)
                .addHeader("sdk_version", config.sdkVersion())
                .addHeader("sid", config.userInfo.serverId)
                .addHeader("ts", ts)
                .addHeader("uid", config.userInfo.gameUid)
                .addHeader("sign", signature(apiSecret, signParams))
                .url(config.getUploadApi()).body(requestBody).post()
                .timeout(180*1000).backOnThread()
                .callback(new Callback() {
                    @Override
                    public void onResponse(KGResponse response) {
                        KGLog.i("[sdk-log-community]", "[KGApi|uploadImage] response: ", response);
                        JSONObject jsonRet = response.toJSONObject();
                        // optInt defaults to 0, so a reply without a code is treated as failure
                        // and yields null.
                        if (jsonRet.optInt("code") == 200) {
                            // The "data" field is read as a string and parsed into an array by
                            // JsonUtil.
                            JSONArray array = JsonUtil.buildJSONArray(jsonRet.optString("data"));
                            callback.onComplete(array);
                        } else {
                            callback.onComplete(null);
                        }
                    }

                    @Override
                    public void onError(KGResponse response) {
                        KGLog.i("[sdk-log-community]", "[KGApi|uploadImage] error: ", response);
                        callback.onComplete(null);
                    }
                }).start();
    }

    /**
     * Keys and values are joined with no separators in sorted key order, e.g. {a=1, b=2} becomes
     * "a1b2", before KGEncrypt computes the HMAC-SHA256 with the secret.
     */
    private static String signature(String secret, TreeMap<String, String> params) {
        StringBuilder signData = new StringBuilder();
        for (Map.Entry<String, String> kv : params.entrySet()) {
            signData.append(kv.getKey());
            signData.append(kv.getValue());
        }
        return KGEncrypt.hmacSHA256Encrypt(secret, signData.toString());
    }

    /**
     * A null array means the upload failed, whether from a non-200 code or a transport error.
     */
    interface UploadCallback {
        void onComplete(JSONArray array);
    }

    public interface InitCallback {
        void onSuccess(JSONObject data);

        void onFail(String message);
    }

    /**
     * onFail receives -1 for a refused or unparsable reply and -2 for a transport error.
     */
    public interface RequestCallback {
        void onSuccess(JSONObject data);

        void onFail(int code, String message);
    }
}
