package com.fun.sdk.base.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.fun.sdk.base.FunSdk;
import com.fun.sdk.base.log.FunLog;

/**
 * The sub-channel code that the package was built for: the application's manifest meta-data
 * "com.fun.sdk.sub_channel_code" (a number or text).
 */
public final class FunChannelReader {
    private static final String KEY = "com.fun.sdk.sub_channel_code";

    /** "" where the package names none. */
    public static String getSubChannelCode() {
        try {
            Context context = FunSdk.getAppContext();
            Bundle metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            Object value = metaData == null ? null : metaData.get(KEY);
            return value == null ? "" : String.valueOf(value);
        } catch (Exception e) {
            FunLog.w("[FunChannelReader|getSubChannelCode] failed", e);
            return "";
        }
    }
}
