/*
 * Singleton push module that loads the helpers named in the config's adapters array by reflection
 * and initializes each one with its own sub-config. It then passes start, resume and user-login
 * callbacks to every loaded helper. The helper map is the shared state: initialize fills it,
 * setModuleInitialized(false) resets and empties it, and the lifecycle methods only reach helpers
 * already in it.
 */
package com.obterex.sdk.caffeine;

import android.util.Log;

import com.obterex.sdk.BaseModule;
import com.obterex.sdk.utils.ReflectionUtils;
import com.lorlabex.tools.KGLog;

import dw.sdk.push.base.Version;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ObterexCaffeine extends BaseModule {

    public static final String TAG = "sdk-log-push";

    /**
     * Created eagerly, so Version.print runs once when the class loads.
     */
    private static final ObterexCaffeine instance = new ObterexCaffeine();

    public static ObterexCaffeine getInstance() {
        return instance;
    }

    private final Map<String, BaseCaffeineHelper> caffeineHelpers;

    private ObterexCaffeine() {
        Version.print();
        caffeineHelpers = new HashMap<>();
    }

    //初始化
    @Override
    public void initialize(JSONObject config) throws Exception {
        // A second call after success does nothing. After a failure the flag stays false, so a
        // later call can retry.
        if (isModuleInitialized()) {
            return;
        }
        try {
            JSONArray adaptersJSON = config.getJSONArray("adapters");
            for (int i = 0; i < adaptersJSON.length(); i++) {
                // Names are lowercased before the config lookup, so an adapter listed as Xyz needs
                // its config under the key xyz. A missing key throws and ends the loop.
                String adapterName = adaptersJSON.getString(i).toLowerCase();
                JSONObject adapterConfig = config.getJSONObject(adapterName);

                BaseCaffeineHelper adapter = getHelper(adapterName);
                adapter.initialize(adapterConfig);
                // Helpers that initialized before a later one failed stay in the map, even though
                // the module stays uninitialized.
                caffeineHelpers.put(adapterName, adapter);
                KGLog.d_F(TAG, "ObterexCaffeine.initialize: {0} -> {1}", adapterName, adapter);
            }
            moduleConfig = config;
            moduleInitialized = true;
        } catch (Exception e) {
            Log.w(TAG, "ObterexCaffeine.initialize: Caffeine module initialize failed", e);
            // Rethrown after logging so the caller sees the failure.
            throw e;
        }
    }

    @Override
    public void setModuleInitialized(boolean initialized) {
        try {
            super.setModuleInitialized(initialized);
            if (initialized) {
                return;
            }
            // Each helper is reset before the map is cleared, so the next initialize rebuilds the
            // map from the config.
            for (BaseCaffeineHelper helper : caffeineHelpers.values()) {
                helper.setModuleInitialized(false);
            }
            caffeineHelpers.clear();
        } catch (Throwable e) {
            Log.w(TAG, "ObterexCaffeine.setModuleInitialized error", e);
        }
    }

    private BaseCaffeineHelper getHelper(String adapter) throws ClassNotFoundException, NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        String adapterLowerCase = adapter.toLowerCase();
        // "xyz" -> com.obterex.sdk.caffeine.xyz.ObterexXyzHelper, which must have a static
        // getInstance. An empty name throws from charAt(0).
        String className = String.format("com.obterex.sdk.caffeine.%s.Obterex%c%sHelper",
                adapterLowerCase, Character.toUpperCase(adapterLowerCase.charAt(0)), adapterLowerCase.substring(1));
        // The result of the static getInstance is cast, so a class that is not a
        // BaseCaffeineHelper fails with ClassCastException.
        return (BaseCaffeineHelper) ReflectionUtils.invokeStaticMethod(className, "getInstance", null);
    }

    @Override
    public void onStart() {
        for (String name : caffeineHelpers.keySet()) {
            BaseCaffeineHelper helper = caffeineHelpers.get(name);
            if (helper == null) {
                continue;
            }
            helper.onStart();
        }
    }

    @Override
    public void onResume() {
        for (String name : caffeineHelpers.keySet()) {
            BaseCaffeineHelper helper = caffeineHelpers.get(name);
            if (helper == null) {
                continue;
            }
            helper.onResume();
        }
    }

    @Override
    public void onUserLogin(String uid) {
        for (String name : caffeineHelpers.keySet()) {
            BaseCaffeineHelper helper = caffeineHelpers.get(name);
            if (helper == null) {
                continue;
            }
            helper.onUserLogin(uid);
        }
    }

    @Override
    public boolean isUserLoginRequired() {
        return false;
    }
}
