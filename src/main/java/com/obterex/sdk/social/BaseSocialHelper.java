package com.obterex.sdk.social;

import android.content.Intent;

import com.obterex.sdk.ObterexCallback;

import org.json.JSONObject;

/**
 * A social platform's helper (googleplus, vk, wechat ...). ObterexSocial loads one per adapter by
 * name, initialises it with the adapter's config and hands it login, logout and the activity's
 * lifecycle. login reports the platform's user as SocialUser JSON, or an ObterexError.
 */
public abstract class BaseSocialHelper {

    protected JSONObject helperConfig;
    protected boolean helperInitialized;

    public abstract void initialize(JSONObject config) throws Exception;

    public abstract void login(ObterexCallback callback);

    public void logout() {}

    public boolean isUserLoggedIn() {
        return false;
    }

    public String getPlatformName() {
        return getHelperName();
    }

    public String getHelperName() {
        return getClass().getSimpleName().replaceAll("Obterex|Helper", "").toLowerCase();
    }

    public boolean isHelperInitialized() {
        return helperInitialized;
    }

    public void setInitialized(boolean initialized) {
        this.helperInitialized = initialized;
        if (!helperInitialized) this.helperConfig = null;
    }

    public void onResume() {}

    public void onDestroy() {}

    public void onActivityResult(int requestCode, int resultCode, Intent data) {}
}
