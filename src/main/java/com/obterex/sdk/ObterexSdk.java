package com.obterex.sdk;

import android.app.Activity;
import android.content.Intent;

import com.lorlabex.tools.KGLog;
import com.fun.sdk.base.FunSdk;
import com.lorlabex.tools.JsonUtil;
import com.lorlabex.tools.KGTools;
import com.obterex.sdk.bi.ObterexBi;
import com.obterex.sdk.bi.events.EventTag;
import com.obterex.sdk.bi.helper.KGBiWatcher;
import com.obterex.sdk.internal.UserInfo;
import com.obterex.sdk.utils.ConfigUtils;
import com.obterex.sdk.utils.ContextUtils;
import com.obterex.sdk.utils.DeviceUtils;
import com.obterex.sdk.utils.ReflectionUtils;
import com.obterex.sdk.utils.RuntimeConstantsUtils;

import dw.sdk.core.BuildConfig;
import dw.sdk.core.Version;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * The SDK's start and static facade. The game calls install with its activity, game id, game key
 * and environment: the config comes from the config server that the asset FPSDKConfigAndroid.json
 * names (or from its cache, see ConfigUtils), and the
 * modules that its "modules" object names are created and initialised. A module that needs a
 * logged-in user starts at onUserLogin, or with the config where the login came first. The game
 * forwards its activity's lifecycle here.
 */
public class ObterexSdk {
    public static final String LOG_TAG = "sdk-log-core";

    /** Module name in the config -> its class, a singleton with a static getInstance(). */
    private static final Map<String, String> MODULE_CLASSES = new HashMap<>();

    static {
        MODULE_CLASSES.put("payment", "com.obterex.sdk.payment.ObterexPayment");
        MODULE_CLASSES.put("social", "com.obterex.sdk.social.ObterexSocial");
        MODULE_CLASSES.put("helpshift", "com.obterex.sdk.helpshift.ObterexHelpshift");
        MODULE_CLASSES.put("caffeine", "com.obterex.sdk.caffeine.ObterexCaffeine");
        MODULE_CLASSES.put("rum", "com.obterex.sdk.rum.ObterexRum");
        MODULE_CLASSES.put("fun_base", "com.obterex.sdk.fun.FunBaseAgent");
        MODULE_CLASSES.put("marketing", "com.obterex.sdk.marketing.ObterexMarketing");
    }

    public static final Map<String, BaseModule> enabledModules = new ConcurrentHashMap<>();

    /** Set by the game: an SDK-wide config whose "payment" and "social" sections replace the server's. */
    public static String defaultConfigString;
    public static boolean sdkLog;
    public static String biAppTag;
    public static String biAppKey;
    public static String biLogServerUrl;
    public static String paymentServerEndpointV2;
    public static String thirdPartyPaymentServerEndpoint;
    public static String wechatAppId;
    public static String wechatAppKey;
    public static JSONObject fpUserCenter;
    public static JSONObject googleClientIdJobj;
    /** Set by the game. */
    public static String gameLanguageCode;
    public static String fp_device_id;
    public static String fp_device_token;
    public static boolean isObterexIap;
    public static boolean isSupportFacebookService;
    /** Set by the game to hear of push registration and push messages. */
    public static NotificationListener notificationListener;

    private static boolean installed;
    private static JSONObject moduleConfigs = new JSONObject();

    public interface NotificationListener {
        void onPushRegisterReady(boolean success, String token);

        void onReceivePushNotification(String type, String message);
    }

    /**
     * Starts the SDK. The callback gets the config set, or the error that ended the config load
     * (FailedToConnectToConfigServer, FailedToParseConfig, InvalidConfigRequestData).
     */
    public static void install(Activity activity, String gameId, String gameKey, String environment, ObterexCallback callback) {
        Version.print();
        KGTools.setActivity(activity);
        FunSdk.setActivity(activity);
        FunSdk.setAppContext(activity.getApplicationContext());
        ContextUtils.initialize(activity, gameId, gameKey);
        RuntimeConstantsUtils.setEnvironment(environment);
        installed = true;
        KGBiWatcher.registerKGBiListener();
        ConfigUtils.loadConfig(new ConfigUtils.OnLoadConfigListener() {
            @Override
            public void onSuccess(JSONObject configSet) {
                applyConfig(configSet);
                if (callback != null) {
                    callback.onSuccess(configSet);
                }
            }

            @Override
            public void onError(ObterexError error) {
                KGLog.w(LOG_TAG, "[ObterexSdk|install] config failed: ", error.toJsonString());
                if (callback != null) {
                    callback.onError(error);
                }
            }
        });
    }

    private static void applyConfig(JSONObject configSet) {
        sdkLog = configSet.optBoolean("sdk_log");
        JSONObject bi = configSet.optJSONObject("bi");
        if (bi != null) {
            biAppTag = bi.optString("app_tag", null);
            biAppKey = bi.optString("app_key", null);
            biLogServerUrl = bi.optString("log_server_url", null);
        }
        paymentServerEndpointV2 = configSet.optString("payment_server_endpoint_v2", null);
        thirdPartyPaymentServerEndpoint = configSet.optString("third_party_payment_server_endpoint", null);
        wechatAppId = configSet.optString("wechat_app_id", null);
        wechatAppKey = configSet.optString("wechat_app_key", null);
        fpUserCenter = configSet.optJSONObject("fp_user_center");
        googleClientIdJobj = configSet.optJSONObject("google_client_id");

        JSONObject modules = configSet.optJSONObject("modules");
        moduleConfigs = modules == null ? new JSONObject() : modules;
        for (Iterator<String> names = moduleConfigs.keys(); names.hasNext(); ) {
            String name = names.next();
            BaseModule module = getModuleByName(name);
            if (module == null) {
                KGLog.w(LOG_TAG, "[ObterexSdk|applyConfig] no module named ", name);
                continue;
            }
            enabledModules.put(name, module);
            if (!module.isUserLoginRequired()) {
                startModule(name, module);
            } else if (ContextUtils.getCurrentUser() != null && !module.isModuleInitialized()) {
                // the login came before the config: the module starts as a login now would start it
                startModule(name, module);
                module.onUserLogin(ContextUtils.getCurrentUser().getUid());
            }
        }
        KGLog.i(LOG_TAG, "[ObterexSdk|applyConfig] enabled modules: ", enabledModules.keySet());
    }

    private static void startModule(String name, BaseModule module) {
        try {
            module.initialize(moduleConfigs.optJSONObject(name) == null ? new JSONObject() : moduleConfigs.optJSONObject(name));
        } catch (Exception e) {
            KGLog.w(LOG_TAG, "[ObterexSdk|startModule] ", name, " failed", e);
        }
    }

    /** A user new to the game: the core BI event "new_user". */
    public static void logNewUser(String fpid) {
        ObterexBi.getInstance().traceEvent("new_user", EventTag.Core, JsonUtil.put("fpid", fpid));
    }

    /** A purchase the store and the payment server have confirmed: the core BI event "payment". */
    public static void logPayment(String productId, String orderId, String payload, JSONObject purchaseData) {
        JSONObject details = JsonUtil.put("product_id", productId);
        JsonUtil.put(details, "order_id", orderId);
        JsonUtil.put(details, "payload", payload);
        JsonUtil.put(details, "purchase", purchaseData);
        ObterexBi.getInstance().traceEvent("payment", EventTag.Core, details);
    }

    public static boolean isSdkInstalled() {
        return installed;
    }

    public static String getSdkVersion() {
        return BuildConfig.SDK_VERSION;
    }

    /** The package's channel from the manifest's meta-data "PackageChannel"; "" where there is none. */
    public static String getPackageChannel() {
        String channel = DeviceUtils.getAndroidActivityMetadataValue("PackageChannel");
        return channel == null ? "" : channel;
    }

    /** The enabled module of that name (any case), else the module's instance, else null. */
    public static BaseModule getModuleByName(String name) {
        for (Map.Entry<String, BaseModule> entry : enabledModules.entrySet()) {
            if (entry.getKey().equalsIgnoreCase(name)) {
                return entry.getValue();
            }
        }
        String className = MODULE_CLASSES.get(name.toLowerCase());
        if (className == null) {
            return null;
        }
        try {
            return (BaseModule) ReflectionUtils.invokeStaticMethod(className, "getInstance", null);
        } catch (Exception e) {
            KGLog.w(LOG_TAG, "[ObterexSdk|getModuleByName] ", className, " is not in this build");
            return null;
        }
    }

    public static boolean isModuleEnabled(String name) {
        for (String key : enabledModules.keySet()) {
            if (key.equalsIgnoreCase(name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Calls "module.method" on an enabled module, the module's name in any case; returns what the
     * method returns, or null where the module isn't enabled or the call fails.
     */
    public static Object callApi(String api, Class<?>[] types, Object... args) {
        int dot = api.indexOf('.');
        String moduleName = api.substring(0, dot);
        if (!isModuleEnabled(moduleName)) {
            KGLog.w(LOG_TAG, "[ObterexSdk|callApi] module not enabled: ", api);
            return null;
        }
        BaseModule module = getModuleByName(moduleName);
        try {
            Method method = module.getClass().getMethod(api.substring(dot + 1), types);
            return method.invoke(module, args);
        } catch (Exception e) {
            KGLog.w(LOG_TAG, "[ObterexSdk|callApi] ", api, " failed", e);
            return null;
        }
    }

    /** The user has logged in: modules that need a login start, then every module hears of it. */
    public static void onUserLogin(String uid) {
        ContextUtils.setCurrentUser(new UserInfo(uid));
        for (Map.Entry<String, BaseModule> entry : enabledModules.entrySet()) {
            BaseModule module = entry.getValue();
            if (module.isUserLoginRequired() && !module.isModuleInitialized()) {
                startModule(entry.getKey(), module);
            }
            module.onUserLogin(uid);
        }
    }

    public static void onUserLogout() {
        ContextUtils.setCurrentUser(null);
        for (BaseModule module : enabledModules.values()) {
            module.onUserLogout();
            if (module.isUserLoginRequired()) {
                module.setModuleInitialized(false);
            }
        }
    }

    public static void onStart() {
        for (BaseModule module : enabledModules.values()) {
            module.onStart();
        }
    }

    public static void onResume() {
        ContextUtils.setIsAppInForeground(true);
        for (BaseModule module : enabledModules.values()) {
            module.onResume();
        }
    }

    public static void onPause() {
        ContextUtils.setIsAppInForeground(false);
        for (BaseModule module : enabledModules.values()) {
            module.onPause();
        }
    }

    public static void onStop() {
        for (BaseModule module : enabledModules.values()) {
            module.onStop();
        }
    }

    public static void onDestroy() {
        for (BaseModule module : enabledModules.values()) {
            module.onDestroy();
        }
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (BaseModule module : enabledModules.values()) {
            module.onActivityResult(requestCode, resultCode, data);
        }
    }
}
