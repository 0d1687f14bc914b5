/*
 * Holds the Adjust marketing setup as one shared instance: tokens given to preInit before
 * initialize take precedence over the "app_token" and "first_launch_event_token" values in the
 * config JSON. initialize runs once, guarded by the base class flag, then keeps the config. The
 * Adjust id is saved through LocalStorageUtils and read back by getAdjustId. The login and install
 * referrer hooks only log, and the pause and resume hooks do nothing.
 */
package com.obterex.sdk.marketing.adjust;

import android.content.Context;
import android.content.Intent;

import com.obterex.sdk.marketing.BaseMarketingHelper;
import com.obterex.sdk.rum.ObterexRum;
import com.obterex.sdk.utils.LocalStorageUtils;
import com.lorlabex.tools.KGLog;

import org.json.JSONObject;

/**
 * 在 SDK 初始化时读取 adjust token，如果已经显示的调用 preInit 会进行覆盖。
 */

public class ObterexAdjustHelper extends BaseMarketingHelper {
    private static final String LOG_TAG = ObterexAdjustHelper.class.getSimpleName();

    public static final String KEY_ADJUST_ID = "FP_MARKETING_ADJUST_ID";

    private static String adjustClickLabel;
    private static String adjustTrackerToken;
    private static String appTokenOverride;
    private static String firstLaunchEventTokenOverride;

    private static final ObterexAdjustHelper instance = new ObterexAdjustHelper();

    private String appToken;
    private String firstLaunchEventToken;

    private boolean isResendEventEnabled;

    public static ObterexAdjustHelper getInstance() {
        return instance;
    }

    /**
     * Must be called before initialize to have effect; a null token falls back to the config
     * value.
     */
    public static void preInit(String token, String installToken, String trackerToken) {
        appTokenOverride = token;
        firstLaunchEventTokenOverride = installToken;
        adjustTrackerToken = trackerToken;
    }

    @Override
    public void initialize(JSONObject data) throws Exception {
        KGLog.i(LOG_TAG, "adjust helper init with config data");
        // Repeat calls return here, so preInit values set after the first run are not applied.
        if (isHelperInitialized()) {
            return;
        }

        // With no override, getString throws if the key is missing, leaving the helper
        // uninitialized.
        appToken = appTokenOverride != null ? appTokenOverride : data.getString("app_token");
        firstLaunchEventToken = firstLaunchEventTokenOverride !=null ? firstLaunchEventTokenOverride : data.getString("first_launch_event_token");
        isResendEventEnabled = true;

        helperConfig = data;
        helperInitialized = true;
    }


    /**
     *
     * 当前保存的 Adjust 上报id 。
     */
    public String getAdjustId() {
        // Returns null when no id has been saved yet.
        return LocalStorageUtils.retrieve(KEY_ADJUST_ID, null);
    }

    public void adjustTrackEvent(String data) {
        KGLog.i(LOG_TAG, "adjust helper set adjust id = " + data);
        // A null id is ignored, so any previously saved id is kept.
        if (data != null) {
            LocalStorageUtils.save(KEY_ADJUST_ID, data);
        }
    }

    @Override
    public void onUserLogin(String userId) {
        KGLog.i(LOG_TAG, "Adjust helper onUserLogin.");
    }

    @Override
    public void onInstallReferrerReceiver(Context context, Intent referrerIntent) {
        KGLog.i(LOG_TAG, "Adjust send install referrer");
    }

    private void traceRumEventForAdjust(String monitor, boolean isSuccess, String errorMsg) {
        // Does nothing until the RUM module is initialized.
        if (!ObterexRum.getInstance().isModuleInitialized()) {
            return;
        }
        String level = isSuccess ? "success" : "failure";
        // The same timestamp is passed as both start and end time.
        long currentTime = System.currentTimeMillis();
        ObterexRum.getInstance().traceServiceMonitoring(monitor, errorMsg, level, 0,0, 0, "",
                "", "sdk", currentTime, currentTime);

    }

    @Override
    public void onPause() {}

    @Override
    public void onResume() {}
}
