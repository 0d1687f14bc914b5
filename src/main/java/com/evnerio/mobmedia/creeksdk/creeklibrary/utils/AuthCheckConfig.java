/*
 * Reads and writes the live server's feature switches, currency names and icons for this game in
 * one private preferences file. One shared instance is kept, built on the application context so
 * it does not hold the caller's activity. Each getter returns the stored value or its default:
 * true for switches and empty text for names and icons. Setters store through apply, which updates
 * the in-memory values at once and writes to disk in the background.
 */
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

    /**
     * The context is used only on the first call; later calls return the same instance whatever
     * context they pass.
     */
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
        // Reads the key "silverName", as getGoldName reads "goldName"; an unset name gives empty
        // text.
        return mPrefs.getString("silverName", "");
    }

    /** Whether the short-video module is on for this game. */
    public boolean isVideoFunctionOnoff() {
        // Defaults to on, so the module shows until a false is stored.
        return mPrefs.getBoolean("videoFunctionOnoff", true);
    }

    /** All live features on or off, as the server pushes it. */
    public void setAllFuncSwitch(boolean on) {
        // apply returns before the disk write, yet a getter called right after already sees the
        // new value.
        mPrefs.edit().putBoolean("allFunctionOnoff", on).apply();
    }

    public void setChatFuncSwitch(boolean on) {
        // Shares its key with getChatFuncSwitch, which reads true until this stores false.
        mPrefs.edit().putBoolean("chatFunctionOnoff", on).apply();
    }

    public void setTipFuncSwitch(boolean on) {
        mPrefs.edit().putBoolean("tipsFunctionOnoff", on).apply();
    }

    // The live room's switches and names below start on (or empty) until the server changes them.

    public boolean getChatSwitch() {
        return mPrefs.getBoolean("chatSwitch", true);
    }

    public void setChatSwitch(boolean on) {
        // chatSwitch and chatFunctionOnoff are separate keys; setting one leaves the other as it
        // was.
        mPrefs.edit().putBoolean("chatSwitch", on).apply();
    }

    public boolean getChatFuncSwitch() {
        return mPrefs.getBoolean("chatFunctionOnoff", true);
    }

    public boolean getTipFuncSwitch() {
        return mPrefs.getBoolean("tipsFunctionOnoff", true);
    }

    public boolean getChatEffectSwitch() {
        return mPrefs.getBoolean("chatEffectSwitch", true);
    }

    public boolean getSchedulePageSwitch() {
        return mPrefs.getBoolean("schedulePageSwitch", true);
    }

    public boolean getGiftEffectSwitch() {
        return mPrefs.getBoolean("giftEffectSwitch", true);
    }

    public void setGiftEffectSwitch(boolean on) {
        mPrefs.edit().putBoolean("giftEffectSwitch", on).apply();
    }

    public boolean getGiftSliverEffect() {
        return mPrefs.getBoolean("giftSilverEffect", true);
    }

    public void setGiftSliverEffect(boolean on) {
        // Pairs with getGiftSliverEffect under the key "giftSilverEffect".
        mPrefs.edit().putBoolean("giftSilverEffect", on).apply();
    }

    /** Seconds between two chat messages of the viewer. */
    public int getChatInterval() {
        // Defaults to 3 seconds when none is stored.
        return mPrefs.getInt("chatInterval", 3);
    }

    public String getSystemMsg() {
        return mPrefs.getString("systemMsg", "");
    }

    public String getAppendComment() {
        return mPrefs.getString("appendComment", "");
    }

    public String getGiftEntranceWebpImg() {
        return mPrefs.getString("giftEntranceWebpImg", "");
    }

    public boolean isGifFunctionOnoff() {
        return mPrefs.getBoolean("gifFunctionOnoff", true);
    }

    public boolean getTagGssSerialsOnStatus() {
        return mPrefs.getBoolean("tagGssSerialsOnStatus", true);
    }

    public boolean getSilverExSwitch() {
        return mPrefs.getBoolean("silverExSwitch", true);
    }

    /** How gold is bought: 2 in the gift panel's own recharge page, else the game's guide. */
    public int getGoldChargeMode() {
        // Defaults to 2 when nothing is stored.
        return mPrefs.getInt("goldChargeMode", 2);
    }

    public String getCoinsGuideImg() {
        return mPrefs.getString("coinsGuideImg", "");
    }

    public String getGoldIcon() {
        return mPrefs.getString("goldIcon", "");
    }

    public String getSilverIcon() {
        return mPrefs.getString("silverIcon", "");
    }

    public String getSilversIcon() {
        return mPrefs.getString("silversIcon", "");
    }

    public String getGameCurrenciesIconUrl() {
        return mPrefs.getString("gameCurrenciesIconUrl", "");
    }

    public String getGameCurrencyIconUrl() {
        return mPrefs.getString("gameCurrencyIconUrl", "");
    }

    public String getGameCurrencyName() {
        return mPrefs.getString("gameCurrencyName", "");
    }

    public long getGameId() {
        // Gives 0 when no game id has been stored.
        return mPrefs.getLong("gameId", 0L);
    }

    public boolean getGssGiftSendFlag() {
        return mPrefs.getBoolean("gssGiftSendFlag", true);
    }

    public void setGssGiftSendFlag(boolean on) {
        // Stored as a plain boolean; the getter defaults to true.
        mPrefs.edit().putBoolean("gssGiftSendFlag", on).apply();
    }
}
