/*
 * Exposes the built SDK version and logs the module name, version fields and build identifier from
 * BuildConfig.
 */
package com.obterex.sdk.popup_universal;

import android.util.Log;

public final class Version {
    public static String sdkVersion() {
        return BuildConfig.SDK_VERSION;
    }

    public static void print() {
        // Any Throwable from logging is swallowed, so print never fails its caller.
        try {
            Log.d("F+SdkVer", "module: " + BuildConfig.SDK_NAME + " | " +
                    "fpxVer: " + BuildConfig.FPX_VERSION + " | " +
                    "sdkVer: " + BuildConfig.SDK_VERSION + " | " +
                    BuildConfig.GCID
            );
        } catch (Throwable ignored) {
        }
    }
}
