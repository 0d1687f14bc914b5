package com.evnerio.mobmedia.creeksdk.creeklibrary.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The live server's feature switches and names for this game, kept in the app's preferences.
 */
public class AuthCheckConfig {
    private static final String PREFS = "gss_auth_check_config";
    private static AuthCheckConfig sInstance;

    private final SharedPreferences mPrefs;

    private AuthCheckConfig(Context context) {
        mPrefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static synchronized AuthCheckConfig getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new AuthCheckConfig(context);
        }
        return sInstance;
    }

    /** The name of the paid currency. */
    public String getGoldName() {
        return mPrefs.getString("goldName", "");
    }

    /** The name of the free currency. */
    public String getSiverName() {
        return mPrefs.getString("silverName", "");
    }

    /** Whether the short-video module is on for this game. */
    public boolean isVideoFunctionOnoff() {
        return mPrefs.getBoolean("videoFunctionOnoff", false);
    }

    /** All live features on or off, as the server pushes it. */
    public void setAllFuncSwitch(boolean on) {
        mPrefs.edit().putBoolean("allFunctionOnoff", on).apply();
    }

    public void setChatFuncSwitch(boolean on) {
        mPrefs.edit().putBoolean("chatFunctionOnoff", on).apply();
    }

    public void setTipFuncSwitch(boolean on) {
        mPrefs.edit().putBoolean("tipsFunctionOnoff", on).apply();
    }
}
