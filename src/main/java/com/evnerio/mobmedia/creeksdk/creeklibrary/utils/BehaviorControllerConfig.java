package com.evnerio.mobmedia.creeksdk.creeklibrary.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;

/**
 * What the viewer chose and where they are, kept in the app's preferences: whether bullet comments
 * show, the channel last joined, the lottery closed in each channel and the red dots.
 */
public class BehaviorControllerConfig {
    private static final String PREFS = "gss_behavior_controller_config";
    private static BehaviorControllerConfig sInstance;

    private final SharedPreferences mPrefs;

    private BehaviorControllerConfig(Context context) {
        mPrefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static synchronized BehaviorControllerConfig getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new BehaviorControllerConfig(context);
        }
        return sInstance;
    }

    public boolean getShowDanmu() {
        return mPrefs.getBoolean("showDanmu", true);
    }

    public void setShowDanmu(boolean show) {
        mPrefs.edit().putBoolean("showDanmu", show).apply();
    }

    /** The channel last joined; 0 for none. */
    public Long getChannelId() {
        return mPrefs.getLong("channelId", 0L);
    }

    public void setChannelId(Long channelId) {
        mPrefs.edit().putLong("channelId", channelId != null ? channelId : 0L).apply();
    }

    /** Channel id to the id of the lottery the viewer closed there. */
    public Map<String, String> getLotteryCloseStatus() {
        Map<String, String> status = GsonUtils.json2Bean(mPrefs.getString("lotteryCloseStatus", "{}"),
                new TypeToken<HashMap<String, String>>() {
                }.getType());
        return status != null ? status : new HashMap<>();
    }

    public void saveLotteryCloseStatus(Map<String, String> status) {
        mPrefs.edit().putString("lotteryCloseStatus", GsonUtils.bean2Json(status)).apply();
    }

    /** The red dots as JSON (key to shown), "" before any. */
    public String getRedDotData() {
        return mPrefs.getString("redDotData", "");
    }

    public void saveRedDotData(String json) {
        mPrefs.edit().putString("redDotData", json).apply();
    }
}
