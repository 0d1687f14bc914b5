package com.obterex.sdk.utils;

/** When the config server first saw this app opened (its "ts"), kept in local storage. */
public class SystemUtil {
    private static final String KEY_APK_OPEN_TIME = "fp_apk_open_time";

    public static void saveApkOpenTime(long timestamp) {
        LocalStorageUtils.save(KEY_APK_OPEN_TIME, timestamp);
    }
}
