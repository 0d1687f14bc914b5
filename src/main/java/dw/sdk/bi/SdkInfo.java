/*
 * Reports this module's version, both as a returned string and as a debug log line built from
 * BuildConfig.
 */
package dw.sdk.bi;

import android.util.Log;

public final class SdkInfo {
    /**
     * Returns a literal equal to BuildConfig.SDK_VERSION rather than reading that constant.
     */
    public static String sdkVersion() {
        return "25.9.0";
    }

    public static void print() {
        try {
            Log.d("sdk-log-version", "module: " + BuildConfig.SDK_NAME + "; sdkVersion: " + BuildConfig.SDK_VERSION + "; gcid: " + BuildConfig.GCID);
        } catch (Throwable ignored) {
        }
    }
}
