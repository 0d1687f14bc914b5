/*
 * Exposes the SDK version constant and logs the module name, both versions and the build id as one
 * debug line, catching any Throwable so that printing never disturbs the caller.
 */
package com.dw.sdk.bi;

import android.util.Log;

public final class Version {

    public static String sdkVersion() {
        return BuildConfig.SDK_VERSION;
    }

    public static void print() {
        try {
            String msg = "module: " + BuildConfig.SDK_NAME
                    + "; dwVersion: " + BuildConfig.DW_VERSION
                    + "; sdkVersion: " + BuildConfig.SDK_VERSION
                    + "; gcid: " + BuildConfig.GCID;
            Log.d("sdk-log-version", msg);
        } catch (Throwable ignored) {

        }
    }
}
