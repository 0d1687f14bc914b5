package com.obterex.sdk.marketing;

import android.content.Context;
import android.content.Intent;

import org.json.JSONObject;

/**
 * One marketing network (adjust, google_adwords ...), which ObterexMarketing loads by its name and
 * initialises with its config; the activity's lifecycle and the login reach it through the module.
 */
public abstract class BaseMarketingHelper {

    protected JSONObject helperConfig;

    protected boolean helperInitialized;

    public boolean isHelperInitialized() {
        return helperInitialized;
    }

    abstract public void initialize(JSONObject config) throws Exception;

    public void onUserLogin(String userId) {
    }

    public void onInstallReferrerReceiver(Context context, Intent referrerIntent) {
    }

    public void onPause() {
    }

    public void onResume() {
    }
}
