/*
 * Runs once per process. It turns each name in "adapters" into a helper class name, gets the
 * helper's instance by reflection, initialises it with the config object stored under that name,
 * and keeps it only if that works. An adapter that fails is logged and skipped, so the others
 * still load. Resume, pause and login then go to every kept helper, in HashMap order, which is not
 * defined.
 */
package com.obterex.sdk.marketing;

import android.util.Log;

import com.obterex.sdk.BaseModule;
import com.obterex.sdk.utils.ReflectionUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The marketing module: {"adapters":["adjust", ...], "adjust":{...}} loads
 * com.obterex.sdk.marketing.adjust.ObterexAdjustHelper (getInstance) for each adapter, initialises
 * it with its config and forwards the lifecycle and the login to the helpers.
 */
public class ObterexMarketing extends BaseModule {
    private static final String TAG = "sdk-log-marketing";

    private static final ObterexMarketing instance = new ObterexMarketing();

    private final Map<String, BaseMarketingHelper> marketingHelpers = new HashMap<>();

    public static ObterexMarketing getInstance() {
        return instance;
    }

    @Override
    public void initialize(JSONObject config) throws Exception {
        if (isModuleInitialized()) {
            return;
        }
        // A missing "adapters" array throws out of initialize before moduleInitialized is set, so
        // a later call tries again.
        JSONArray adapters = config.getJSONArray("adapters");
        for (int i = 0; i < adapters.length(); i++) {
            String name = adapters.getString(i).toLowerCase();
            try {
                BaseMarketingHelper helper = getHelper(name);
                // A missing config object for the name throws here and is caught below, so that
                // helper is not kept.
                helper.initialize(config.getJSONObject(name));
                // Kept only after its initialize returned, so the loops below never reach a helper
                // whose initialisation failed.
                marketingHelpers.put(name, helper);
            } catch (Exception e) {
                Log.w(TAG, "ObterexMarketing.initialize: " + name + " failed", e);
            }
        }
        // Set even when every adapter failed, so a second initialize call returns at once.
        moduleConfig = config;
        moduleInitialized = true;
    }

    private BaseMarketingHelper getHelper(String name) throws Exception {
        // "adjust" gives com.obterex.sdk.marketing.adjust.ObterexAdjustHelper; "google_adwords"
        // gives com.obterex.sdk.marketing.google_adwords.ObterexGoogle_adwordsHelper. An empty
        // name throws from charAt, and that is caught like any other failure.
        String className = String.format("com.obterex.sdk.marketing.%s.Obterex%c%sHelper",
                name, Character.toUpperCase(name.charAt(0)), name.substring(1));
        // A class that is not a BaseMarketingHelper fails the cast and is skipped like any other
        // failed adapter.
        return (BaseMarketingHelper) ReflectionUtils.invokeStaticMethod(className, "getInstance", null);
    }

    @Override
    public boolean isHelperEnabled(String helperName) {
        // The name is lower-cased to match the lower-cased keys stored by initialize.
        return marketingHelpers.containsKey(helperName.toLowerCase());
    }

    @Override
    public void onResume() {
        for (BaseMarketingHelper helper : marketingHelpers.values()) {
            helper.onResume();
        }
    }

    @Override
    public void onPause() {
        for (BaseMarketingHelper helper : marketingHelpers.values()) {
            helper.onPause();
        }
    }

    @Override
    public void onUserLogin(String uid) {
        for (BaseMarketingHelper helper : marketingHelpers.values()) {
            helper.onUserLogin(uid);
        }
    }
}
