/*
 * Logs this module's BuildConfig name, version and gcid as one debug line, and swallows any
 * Throwable that logging throws.
 */
package dw.sdk.account;

import android.util.Log;

public final class Version {
    public static void print() {
        try {
            Log.d("sdk-log-version", "module: " + BuildConfig.SDK_NAME + "; sdkVersion: " + BuildConfig.SDK_VERSION + "; gcid: " + BuildConfig.GCID);
        } catch (Throwable ignored) {
        }
    }
}
