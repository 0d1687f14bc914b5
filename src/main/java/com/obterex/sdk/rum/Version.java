package com.obterex.sdk.rum;

import android.util.Log;

/** RUM ships with the core, so it logs the core's version. */
public final class Version {
    public static void print() {
        try {
            Log.d("sdk-log-version", "module: sdk-rum; sdkVersion: " + dw.sdk.core.BuildConfig.SDK_VERSION + "; gcid: " + dw.sdk.core.BuildConfig.GCID);
        } catch (Throwable ignored) {
        }
    }
}
