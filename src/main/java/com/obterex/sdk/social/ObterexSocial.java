/*
 * Loads one social helper per platform by reflection from a list of adapter names, then sends
 * login, logout, login-state checks and Activity lifecycle events to the helper stored under the
 * platform's name. initialize fills the shared socialHelpers map once and prefers the SDK-wide
 * default config string over the config it is given. initShareSDK can add more helpers from a
 * share config and then starts KGShareSDK. Share results go through one dispatcher to every
 * listener registered under a key. getInstance returns one instance built when the class loads, so
 * Version.print runs then.
 */
package com.obterex.sdk.social;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.obterex.sdk.BaseModule;
import com.obterex.sdk.ObterexCallback;
import com.obterex.sdk.ObterexSdk;
import com.obterex.sdk.utils.ReflectionUtils;
import com.lorlabex.sharesdk.KGShareSDK;
import com.lorlabex.sharesdk.OnShareSDKCallback;
import com.lorlabex.tools.KGLog;

import dw.sdk.social.Version;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ObterexSocial extends BaseModule {

    private final static String                 LOG_TAG         = "sdk-log-social";

    /**
     * Built when the class is first loaded, which also prints the version once through the
     * constructor.
     */
    private static final ObterexSocial instance = new ObterexSocial();

    public static ObterexSocial getInstance() {
        return instance;
    }

    /**
     * Keys are lowercase: login, logout and isUserLoggedIn look up lowercased names.
     */
    private Map<String, BaseSocialHelper> socialHelpers;

    public ObterexSocial() {
        Version.print();
        this.socialHelpers = new HashMap<>();
    }

    @Override
    public void initialize(JSONObject config) throws Exception {

        // Once moduleInitialized is set, later calls return at once, so adapters are not
        // initialized twice.
        if (this.isModuleInitialized()) {
            return;
        }

        JSONArray adapters;
        // When the default config string is set, the passed config is replaced by its "social"
        // object; if that object is missing, no helper is registered and moduleConfig is left
        // unchanged, yet the module is still marked initialized below.
        if (ObterexSdk.defaultConfigString != null) {
            // 优先使用 ObterexSdk.defaultConfigString 中的配置
            JSONObject defaultConfig    = new JSONObject(ObterexSdk.defaultConfigString);
            if (defaultConfig.has("social")) {
                config               = defaultConfig.getJSONObject("social");
                adapters             = config.getJSONArray("adapters");
                for (int i = 0; i < adapters.length(); i++) {
                    // Each adapter is tried on its own, so a missing helper class or a bad
                    // sub-config is logged and the remaining adapters still load.
                    try {
                        String adapter              = adapters.getString(i).toLowerCase();
                        JSONObject adapterConfig    = config.getJSONObject(adapter);
                        BaseSocialHelper helper = getHelper(adapter);
                        helper.initialize(adapterConfig);
                        this.socialHelpers.put(adapter, helper);
                        if (adapter.equals("facebook")) {
                            KGLog.i(LOG_TAG, "ObterexSocial.initialize # isSupportFacebookService = true");
                            ObterexSdk.isSupportFacebookService = true;
                        }
                    } catch (Throwable t) {
                        KGLog.e(LOG_TAG, "ObterexSocial.initialize failed: ", t);
                    }
                }
                KGLog.i(LOG_TAG, "ObterexSocial.initialize Enabled helpers: ", this.socialHelpers.keySet());
                this.moduleConfig = config;
            }
        } else {

            // In this branch any failure, such as a missing "adapters" array, an unknown adapter
            // class or a helper init error, propagates to the caller. moduleInitialized then stays
            // false, and helpers added before the failure stay in the map.
            adapters             = config.getJSONArray("adapters");
            for (int i = 0; i < adapters.length(); i++) {
                String adapter              = adapters.getString(i).toLowerCase();
                JSONObject adapterConfig    = config.getJSONObject(adapter);
                BaseSocialHelper helper     = this.getHelper(adapter);

                helper.initialize(adapterConfig);
                this.socialHelpers.put(adapter, helper);

                // The adapter name is already lowercased here, so "Facebook" in the config also
                // sets the flag.
                if (adapter.equals("facebook")) {
                    KGLog.i(LOG_TAG, "ObterexSocial.initialize # isSupportFacebookService = true");
                    ObterexSdk.isSupportFacebookService = true;
                }
            }

            KGLog.i(LOG_TAG, "ObterexSocial.initialize # Enabled helpers: ", this.socialHelpers.keySet());

            this.moduleConfig = config;
        }

        // Reached only if neither branch threw.
        this.moduleInitialized = true;
    }

    /**
     * 禁用模块时，同时禁用它的每一个子模块。
     */
    @Override
    public void setModuleInitialized(boolean initialized) {
        // Passing true only sets the module flag again and leaves each helper's state as it was.
        // Any error is logged, not thrown.
        try {
            super.setModuleInitialized(initialized);
            if (!initialized) {
                for (BaseSocialHelper socialHelper : socialHelpers.values()) {
                    socialHelper.setInitialized(false);
                }
            }
        } catch (Throwable t) {
            Log.w(LOG_TAG, "ObterexSocial.setModuleInitialized error", t);
        }
    }

    @Override
    public boolean isHelperEnabled(String platform) {
        // The platform must match a stored key exactly, because this method does not lowercase it.
        return this.isModuleInitialized() && this.socialHelpers.containsKey(platform) && this.socialHelpers.get(platform).isHelperInitialized();
    }

    /**
     * 登入接口
     * @param params  Bundle, social_type: 社交平台名称
     */
    public void login(Bundle params, ObterexCallback fpCallback) {
        // If social_type is missing from the bundle, or no helper is registered under the name,
        // the call ends in a NullPointerException rather than a callback.
        String snsName = params.getString("social_type").toLowerCase();
        this.socialHelpers.get(snsName).login(fpCallback);
    }

    /**
     * 退出登录接口
     *
     * @param params  Bundle, social_type: 社交平台名称
     */
    public void logout(Bundle params) {
        // Same lookup as login, with the same result when the name is missing or unregistered.
        String sns_name = params.getString("social_type").toLowerCase();
        this.socialHelpers.get(sns_name).logout();
    }

    // return whether the user is logged in with the given social platform.
    public boolean isUserLoggedIn(Bundle params) {
        String snsName = params.getString("social_type").toLowerCase();
        return this.socialHelpers.get(snsName).isUserLoggedIn();
    }


    /**
     * 通过网络平台名称获取对应的Social助手类。
     */
    private BaseSocialHelper getHelper(String snsName) throws ClassNotFoundException, NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        snsName = snsName.toLowerCase();
        // For example, "facebook" becomes com.obterex.sdk.social.facebook.ObterexFacebookHelper.
        // An empty name throws StringIndexOutOfBoundsException at charAt(0).
        String className = String.format("com.obterex.sdk.social.%s.Obterex%c%sHelper", snsName, Character.toUpperCase(snsName.charAt(0)), snsName.substring(1));
        return (BaseSocialHelper) ReflectionUtils.invokeStaticMethod(className, "getInstance", null);
    }

    @Override
    public void onResume() {
        // Every registered helper gets the event, whether or not it is initialized, in HashMap
        // order rather than adapter order.
        for (String key : socialHelpers.keySet()) {
            socialHelpers.get(key).onResume();
        }
    }

    @Override
    public void onDestroy() {
        for (String key : socialHelpers.keySet()) {
            socialHelpers.get(key).onDestroy();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (String key : socialHelpers.keySet()) {
            socialHelpers.get(key).onActivityResult(requestCode, resultCode, data);
        }
    }


    //region ShareSDK
    public void initShareSDK(JSONObject configJson) {
        KGLog.i(LOG_TAG, "[ObterexSocial|initShareSDK]==> configJson: ", configJson);
        // A null or empty config returns before KGShareSDK is initialized.
        if (configJson == null || configJson.length() == 0) return;

        Iterator<String> keys = configJson.keys();
        try {
            // One try wraps the whole loop, so the first failing platform stops registration of
            // the rest. KGShareSDK is still initialized afterwards with the full config.
            while (keys.hasNext()) {
                String snsName = keys.next();
                BaseSocialHelper helper = getHelper(snsName);
                if (helper != null) {
                    helper.initialize(configJson.getJSONObject(snsName));
                    this.socialHelpers.put(snsName.toLowerCase(), helper);
                }
            }
        } catch (Exception e) {
            KGLog.w(LOG_TAG, "[ObterexSocial|initShareSDK]==> config parse failed", e);
        }

        KGShareSDK.getInstance().initWithConfig(configJson, getOnShareSDKCallback());
    }

    /**
     * Stays null until the first registerShareSDKCallback call.
     */
    private Map<String, OnShareSDKCallback> shareSDKCallbacks;
    private OnShareSDKCallback getOnShareSDKCallback() {
        // The dispatcher reads shareSDKCallbacks only when a result arrives, so listeners
        // registered after initShareSDK still receive later results.
        return new OnShareSDKCallback() {
            @Override
            public void onShareSDKCallback(JSONObject result) {
                if (shareSDKCallbacks != null && !shareSDKCallbacks.isEmpty()) {
                    for (Map.Entry<String, OnShareSDKCallback> entry : shareSDKCallbacks.entrySet()) {
                        OnShareSDKCallback callback = entry.getValue();
                        callback.onShareSDKCallback(result);
                    }
                }
            }
        };
    }

    public void registerShareSDKCallback(String key, OnShareSDKCallback callback) {
        if (shareSDKCallbacks == null) {
            shareSDKCallbacks = new HashMap<>();
        }
        // Registering again under the same key replaces the earlier listener.
        shareSDKCallbacks.put(key, callback);
    }

    public void unregisterShareSDKCallback(String key) {
        // Removing a key before any listener was registered does nothing.
        if (shareSDKCallbacks != null) {
            shareSDKCallbacks.remove(key);
        }
    }
    //endregion

}
