/*
 * Logs the core module's BuildConfig name, version and gcid at debug level; any Throwable from
 * logging is ignored.
 */
package dw.sdk.core;

import android.util.Log;

public class Version {
    public static void print() {
        try {
            Log.d("sdk-log-version", "module: " + BuildConfig.SDK_NAME + "; sdkVersion: " + BuildConfig.SDK_VERSION + "; gcid: " + BuildConfig.GCID);
        } catch (Throwable ignored) {
        }
    }
}
