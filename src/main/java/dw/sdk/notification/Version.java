/*
 * Logs one debug line under the tag "sdk-log-version" with this module's SDK name, version and
 * gcid, read from its BuildConfig constants.
 */
package dw.sdk.notification;

import android.util.Log;

public class Version {
    /**
     * Print sdk version info into console.
     */
    public static void print() {
        // Any Throwable from logging is swallowed, so print() never throws.
        try {
            Log.d("sdk-log-version",
                    "module: " + BuildConfig.SDK_NAME
                            + "; sdkVersion: " + BuildConfig.SDK_VERSION
                            + "; gcid: " + BuildConfig.GCID
            );
        } catch (Throwable ignore) {
        }
    }
}
