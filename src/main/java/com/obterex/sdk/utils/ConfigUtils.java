/*
 * Loads the SDK configuration JSON. It prefers a locally cached copy whose meta ID matches the
 * current game id, environment, config version and game version, and otherwise fetches the config
 * from the config server. A cache hit answers the listener at once, then starts a background
 * refresh that may make up to three requests; the refresh updates the cache and configSet without
 * calling the listener again. A cache miss or an unreadable cache goes to loadRemoteConfig, which
 * answers the listener with the server config, an error, or, on a network error, any cached
 * config. Both request paths sign their parameters with makeSignature. configMetaID is set by
 * loadConfig and saved next to every fetched config, so loadConfig must run before either request
 * path.
 */
package com.obterex.sdk.utils;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.obterex.sdk.ObterexError;
import com.obterex.sdk.ObterexSdk;
import com.obterex.sdk.eagle.CoreEagle;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.http.Callback;
import com.lorlabex.tools.http.KGRequest;
import com.lorlabex.tools.http.KGRequestBody;
import com.lorlabex.tools.http.KGResponse;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigUtils {

    /**
     * Keys under which LocalStorageUtils keeps the install timestamp, the cache's meta ID and the
     * cached config text.
     */
    private static final String KEY_FPCS_APP_INSTALL_TS = "fp_fpcs_app_install_ts";
    private static final String KEY_CONFIG_META_ID = "config_meta_id";
    private static final String KEY_CONFIG = "config_set";
    /**
     * Last config loaded from cache or server. It stays null until a load succeeds and can be
     * replaced later by the background refresh.
     */
    private static JSONObject configSet;
    /**
     * Identifies the build the cache was written for; it is compared against the stored value on
     * the next loadConfig.
     */
    private static String configMetaID;
    /**
     * Requests left for the background refresh. It is set to 3 on a cache hit and decremented at
     * the start of each asyncLoadConfig call.
     */
    private static int asyncLoadConfigFlag = 0;

    public static void loadConfig(OnLoadConfigListener listener) {
        try {
            String cachedConfigMetaID = LocalStorageUtils.retrieve(KEY_CONFIG_META_ID, null);
            String cachedConfig = LocalStorageUtils.retrieve(KEY_CONFIG, null);
            // The meta ID joins the four values with dashes, e.g. game id g1, environment dev,
            // config version 4.0 and game version 1.2 give "g1-dev-4.0-1.2".
            configMetaID = ConfigUtils.getConfigMetaID(
                    ContextUtils.getGameId(),
                    RuntimeConstantsUtils.getEnvironment(),
                    RuntimeConstantsUtils.getConfigVersion(),
                    DeviceUtils.getGameVersionName(ContextUtils.getCurrentActivity()));
            // Any missing cache entry, or a meta ID that differs (for instance after a game update
            // changes the last segment), forces a server fetch instead of using the cache.
            if (configMetaID == null
                    || cachedConfigMetaID == null
                    || cachedConfig == null
                    || !configMetaID.equals(cachedConfigMetaID)) {
                loadRemoteConfig(listener);
                return;
            }
            // Parsing happens before the listener is called, so a corrupt cached string throws
            // here and goes to the catch rather than reaching the listener.
            configSet = new JSONObject(cachedConfig);
            listener.onSuccess(configSet);
            KGLog.i("sdk-log-core", "ConfigUtils.loadConfig: load config from cache success");
            // 加载缓存配置之后发起异步请求获取最新的配置
            asyncLoadConfigFlag = 3;
            // The listener has already been answered, so the refresh result only updates configSet
            // and the cache.
            asyncLoadConfig();
        } catch (JSONException e) {
            KGLog.e("sdk-log-core", "[ConfigUtils|loadConfig]==> data parse failed", e);
            loadRemoteConfig(listener);
        }
    }

    /**
     * Stores the server timestamp only when none is stored yet, so the first recorded value
     * survives later config fetches.
     */
    private static void saveAppInstallTS(String timestamp) {
        String fpcs_ts = LocalStorageUtils.retrieve(KEY_FPCS_APP_INSTALL_TS, null);
        if (fpcs_ts == null && timestamp != null) {
            LocalStorageUtils.save(KEY_FPCS_APP_INSTALL_TS, timestamp);
        }
    }

    /**
     * Returns null until saveAppInstallTS has stored a server timestamp.
     */
    public static String getAppInstallTs(){
        return  LocalStorageUtils.retrieve(KEY_FPCS_APP_INSTALL_TS, null);
    }

    private static String getConfigMetaID(String gameId, String environment, String configVersion, String gameVersion) {
        return String.format("%s-%s-%s-%s", gameId, environment, configVersion, gameVersion);
    }

    /**
     * 从配置服务器加载配置
     */
    private static void loadRemoteConfig(OnLoadConfigListener listener) {
        final Activity activity = ContextUtils.getCurrentActivity();
        final String configVersion = RuntimeConstantsUtils.getConfigVersion();
        // The same map feeds both the request body and the Authorization signature, so the two
        // always agree.
        final Map<String, String> parameters = new HashMap<>();
        parameters.put("game_id", ContextUtils.getGameId());
        parameters.put("version", configVersion);
        parameters.put("environment", RuntimeConstantsUtils.getEnvironment());
        parameters.put("game_version", DeviceUtils.getGameVersionName(activity));
        parameters.put("android_id", DeviceUtils.getAndroidId(activity));
        parameters.put("device", "android");
        parameters.put("domain", ContextUtils.getDomain());
        KGLog.i("sdk-log-core", "[ConfigUtils.loadRemoteConfig]==> Request parameters: ", parameters);
        // Rum监控
        final String configLoadUrl = RuntimeConstantsUtils.getConfigEndpoint();
        final String configLoadTargetUserId = parameters.toString();
        final String configLoadRequestId = UUID.randomUUID().toString();
        // Start time of the request, used in onError to compute latency and fill the request
        // timestamp.
        final long configLoadTimestampMillis = System.currentTimeMillis();
        KGRequestBody requestBody = new KGRequestBody();
        for (Map.Entry<String, String> entry : parameters.entrySet()) {
            requestBody.add(entry.getKey(), entry.getValue());
        }
        new KGRequest()
                .url(configLoadUrl)
                .post()
                .body(requestBody)
                .addHeader("Authorization", makeSignature(parameters))
                .callback(new Callback() {
                    @Override
                    public void onResponse(KGResponse response) {
                        KGLog.i("sdk-log-core", "[ConfigUtils.loadRemoteConfig|onResponse]==> ", response.string());
                        JSONObject resultJsonObj = response.toJSONObject();
                        try {
                            // A missing "status" field throws, and is reported below as
                            // FailedToParseConfig.
                            int statusCode = resultJsonObj.getInt("status");
                            if (statusCode == 1) {
                                // Config versions other than "3.0" and "4.0" carry config_set as a
                                // plain JSON object. Those two send it as a string that is
                                // AES-decrypted with the game key and then parsed.
                                if (!"4.0".equals(configVersion) && !"3.0".equals(configVersion)) {
                                    configSet = resultJsonObj.getJSONObject(KEY_CONFIG);
                                } else {
                                    if (resultJsonObj.has("ts")) {
                                        saveAppInstallTS(resultJsonObj.getString("ts"));
                                        long timestampTS = resultJsonObj.getLong("ts");
                                        // A stored timestamp of zero or less is replaced with the
                                        // current time before it is saved as the open time. The
                                        // raw string from the server has already gone to
                                        // saveAppInstallTS.
                                        timestampTS = timestampTS <= 0 ? System.currentTimeMillis() : timestampTS;
                                        SystemUtil.saveApkOpenTime(timestampTS);
                                    }
                                    String gameKey = ContextUtils.getGameKey();
                                    String decryptedConfig = DeviceUtils.decryptAES(resultJsonObj.getString(KEY_CONFIG), gameKey);
                                    configSet = new JSONObject(decryptedConfig);
                                }
                                // The config is cached together with the current meta ID before
                                // the listener runs, so a later loadConfig on the same build hits
                                // the cache.
                                LocalStorageUtils.save(KEY_CONFIG, configSet.toString());
                                LocalStorageUtils.save(KEY_CONFIG_META_ID, configMetaID);
                                // Rum监控
                                CoreEagle.configServer(configLoadUrl, true, 200, 0, "ok");
                                // 将配置内容回调给接口调用者
                                listener.onSuccess(configSet);
                            } else {
                                // Any status other than 1 counts as a rejection; configSet and the
                                // cache are left as they were.
                                Log.w("sdk-log-core", "[ConfigUtils.loadRemoteConfig|onResponse]==> Invalid configuration response: " + resultJsonObj);
                                // Rum监控
                                int errorCode = ObterexError.InvalidConfigRequestData.getIntValue();
                                CoreEagle.configServer(configLoadUrl, false, 200, errorCode, "statusCode:" + statusCode);
                                listener.onError(ObterexError.InvalidConfigRequestData);
                            }
                        } catch (Exception e) {
                            Log.w("sdk-log-core", "[ConfigUtils.loadRemoteConfig|catch]==> data parse failed", e);
                            // Rum监控
                            int errorCode = ObterexError.FailedToParseConfig.getIntValue();
                            CoreEagle.configServer(configLoadUrl, false, 200, errorCode, "onResponse.catch:" + e);
                            listener.onError(ObterexError.FailedToParseConfig);
                        }
                    }

                    @Override
                    public void onError(KGResponse response) {
                        Log.w("sdk-log-core", "[ConfigUtils.loadRemoteConfig|onError]==> " + response.toString());
                        // Rum监控
                        long timestampMillis = System.currentTimeMillis();
                        // Elapsed milliseconds since the request started, narrowed to int for the
                        // Bundle.
                        int duration = (int) (timestampMillis - configLoadTimestampMillis);
                        Bundle args = new Bundle();
                        args.putString("rumServiceName", "load_config");
                        args.putString("rumServiceUrl", configLoadUrl);
                        args.putString("rumHttpStatus", "connect_error");
                        args.putInt("rumRequestLatency", (int) duration);
                        args.putInt("rumRequestSize", 0);
                        args.putInt("rumResponseSize", 0);
                        args.putString("rumTargetUserId", configLoadTargetUserId);
                        args.putString("rumRequestId", configLoadRequestId);
                        args.putString("rumGameServerId", "sdk");
                        args.putLong("rumRequestTs", configLoadTimestampMillis);
                        args.putLong("rumResponseTs", timestampMillis);
                        // The RUM report is sent through ObterexSdk.callApi by method name with a
                        // Bundle argument.
                        ObterexSdk.callApi("rum.traceServiceMonitoringWithBundle", new Class[]{Bundle.class}, args);

                        int errorCode = ObterexError.FailedToConnectToConfigServer.getIntValue();
                        // Unlike the other reports, this one passes the response's own code rather
                        // than 200.
                        CoreEagle.configServer(configLoadUrl, false, response.code(), errorCode, "onError:" + response);
                        // 判断是否加载过本地缓存
                        String cachedConfig = LocalStorageUtils.retrieve(KEY_CONFIG, null);
                        if (cachedConfig != null) {
                            try {
                                configSet = new JSONObject(cachedConfig);
                                listener.onSuccess(configSet);
                            } catch (JSONException je) {
                                KGLog.e("sdk-log-core", "[ConfigUtils.loadRemoteConfig|onError|catch]==> build JSONObject failed", je);
                                listener.onError(ObterexError.FailedToConnectToConfigServer);
                            }
                        } else {
                            KGLog.e("sdk-log-core", "[ConfigUtils.loadRemoteConfig|onError] Can neither load config from server nor load config from local cache");
                            listener.onError(ObterexError.FailedToConnectToConfigServer);
                        }
                    }
                })
                .timeout(20 * 1000)
                .start();
    }

    /**
     * Runs the same signed request as loadRemoteConfig, but never calls a listener. On a
     * rejection, a parse failure or a network error, it calls itself again until the counter
     * reaches 0, then reports the last failure to CoreEagle.
     */
    private static void asyncLoadConfig() {
        KGLog.i("sdk-log-core", "ConfigUtils.asyncLoadConfig: Async load config request asyncLoadConfigFlag: ", asyncLoadConfigFlag);
        // Decrementing before sending means a counter of 3 allows three requests: after the third
        // failure it reads 0 and retries stop.
        asyncLoadConfigFlag--;
        final Activity activity = ContextUtils.getCurrentActivity();
        final String configVersion = RuntimeConstantsUtils.getConfigVersion();
        final Map<String, String> parameters = new HashMap<>();
        parameters.put("game_id", ContextUtils.getGameId());
        parameters.put("version", configVersion);
        parameters.put("environment", RuntimeConstantsUtils.getEnvironment());
        parameters.put("game_version", DeviceUtils.getGameVersionName(activity));
        parameters.put("android_id", DeviceUtils.getAndroidId(activity));
        parameters.put("device", "android");
        parameters.put("domain", ContextUtils.getDomain());
        KGLog.i("sdk-log-core", "[ConfigUtils.asyncLoadConfig]==> Request parameters: ", parameters);
        // Rum监控
        final String configLoadUrl = RuntimeConstantsUtils.getConfigEndpoint();
        // The body is built from fresh getter calls, not from the map, while the signature uses
        // the map; both must keep the same keys and values.
        final KGRequestBody requestBody = new KGRequestBody()
                .add("game_id", ContextUtils.getGameId())
                .add("version", configVersion)
                .add("environment", RuntimeConstantsUtils.getEnvironment())
                .add("game_version", DeviceUtils.getGameVersionName(activity))
                .add("android_id", DeviceUtils.getAndroidId(activity))
                .add("device", "android")
                .add("domain", ContextUtils.getDomain());
        new KGRequest()
                .url(configLoadUrl)
                .body(requestBody)
                .addHeader("Authorization", makeSignature(parameters))
                .post()
                .callback(new Callback() {
                    @Override
                    public void onResponse(KGResponse response) {
                        KGLog.i("sdk-log-core", "[ConfigUtils.asyncLoadConfig|onResponse]==> ", response);
                        JSONObject resultJsonObj = response.toJSONObject();
                        try {
                            int statusCode = resultJsonObj.getInt("status");
                            if (statusCode == 1) {
                                // 3.0 和 4.0 版本接口带有 Timestamp ，配置相关data 加密处理 config_set
                                if (!"4.0".equals(configVersion) && !"3.0".equals(configVersion)) {
                                    configSet = resultJsonObj.getJSONObject(KEY_CONFIG);
                                } else {
                                    //存放安装起始时间戳
                                    if (resultJsonObj.has("ts")) {
                                        saveAppInstallTS(resultJsonObj.getString("ts"));
                                        long timestampTS = resultJsonObj.getLong("ts");
                                        timestampTS = timestampTS <= 0 ? System.currentTimeMillis() : timestampTS;
                                        SystemUtil.saveApkOpenTime(timestampTS);
                                    }

                                    String gameKey = ContextUtils.getGameKey();
                                    String decryptedConfig = DeviceUtils.decryptAES(resultJsonObj.getString(KEY_CONFIG), gameKey);
                                    configSet = new JSONObject(decryptedConfig);
                                }
                                LocalStorageUtils.save(KEY_CONFIG, configSet.toString());
                                // Saves the meta ID that loadConfig computed, so the refreshed
                                // cache still matches the current build.
                                LocalStorageUtils.save(KEY_CONFIG_META_ID, configMetaID);
                                KGLog.i("sdk-log-core", "[ConfigUtils.asyncLoadConfig|onResponse] async config from server success");
                                // Rum监控
                                CoreEagle.configServer(configLoadUrl, true, 200, 0, null);
                            } else {
                                Log.w("sdk-log-core", "ConfigUtils.asyncLoadConfig -> Invalid configuration response: " + resultJsonObj);
                                // 请求遭拒绝，尝试下一次请求
                                if (asyncLoadConfigFlag != 0) {
                                    asyncLoadConfig();
                                } else {
                                    // 已尝试第三次仍然遭到拒绝，放弃
                                    String errorMsg = "asyncLoadConfig.onResponse:" + response;
                                    // The server's own status code is reported as the error code
                                    // here, while the parse-failure and network-error branches
                                    // report -1.
                                    CoreEagle.configServer(configLoadUrl, false, 200, statusCode, errorMsg);
                                }
                            }
                        } catch (Exception e) {
                            Log.w("sdk-log-core", "[ConfigUtils.asyncLoadConfig|catch]==> data parse failed", e);
                            // 解析遇到异常，尝试下一次请求
                            if (asyncLoadConfigFlag != 0) {
                                asyncLoadConfig();
                            } else {
                                // 已尝试第三次仍然失败，放弃
                                String errorMsg = "asyncLoadConfig.onResponse.catch:" + response;
                                CoreEagle.configServer(configLoadUrl, false, 200, -1, errorMsg);
                            }
                        }
                    }

                    @Override
                    public void onError(KGResponse response) {
                        Log.w("sdk-log-core", "[ConfigUtils.asyncLoadConfig|onError]==> Can neither load config from server: " + response);
                        // 异常，尝试下一次请求
                        if (asyncLoadConfigFlag != 0) {
                            asyncLoadConfig();
                        } else {
                            // 已尝试第三次仍然失败，放弃
                            String errorMsg = "asyncLoadConfig.onError.catch:" + response;
                            CoreEagle.configServer(configLoadUrl, false, response.code(), -1, errorMsg);
                        }
                    }
                })
                .timeout(20 * 1000)
                .start();
    }

    /**
     * May return null before any load succeeds, and may change after loadConfig has returned when
     * the background refresh succeeds.
     */
    public static JSONObject getConfigSet() {
        return configSet;
    }

    /**
     * Values are appended in ascending key order, each followed by '#', then the game key, and the
     * MD5 of that text goes into "FP <gameId>:<md5>". For example, with keys a=1 and b=2 and game
     * key K, the hashed text is "1#2#K". Keys only set the order, and a null value is appended as
     * the text "null".
     */
    public static String makeSignature(Map<String, String> parameters) {
        StringBuilder stringBuilder = new StringBuilder();
        Set<String> keys = new TreeSet<>(parameters.keySet());
        String value;
        for (String key : keys) {
            value = parameters.get(key);
            stringBuilder.append(value);
            stringBuilder.append('#');
        }
        stringBuilder.append(ContextUtils.getGameKey());
        String rawString = stringBuilder.toString();
        // The builder is cleared and reused to assemble the header value.
        stringBuilder.setLength(0);
        stringBuilder.append("FP ");
        stringBuilder.append(ContextUtils.getGameId());
        stringBuilder.append(':');
        stringBuilder.append(DeviceUtils.md5(rawString));
        return stringBuilder.toString();
    }

    /**
     * loadConfig reports its result through this listener; the background refresh never calls it.
     */
    public interface OnLoadConfigListener {
        void onSuccess(JSONObject configSet);
        void onError(ObterexError error);
    }
}
