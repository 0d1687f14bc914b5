package com.obterex.sdk;

import android.content.Intent;

import org.json.JSONObject;

/**
 * A module of the SDK (payment, social, rum ...). ObterexSdk creates the modules that the config
 * names, initialises them with their config and forwards the activity's lifecycle and the user's
 * login and logout to them. A module whose isUserLoginRequired() is true starts only after login.
 */
public abstract class BaseModule {

    protected JSONObject moduleConfig;

    protected boolean moduleInitialized;

    public abstract void initialize(JSONObject config) throws Exception;

    public boolean isModuleInitialized() {
        return moduleInitialized;
    }

    public void setModuleInitialized(boolean initialized) {
        moduleInitialized = initialized;
    }

    public boolean isUserLoginRequired() {
        return false;
    }

    public boolean isHelperEnabled(String helperName) {
        return false;
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onUserLogin(String uid) {
    }

    public void onUserLogout() {
    }
}
