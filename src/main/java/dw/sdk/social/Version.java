/*
 * Writes one debug line with this module's name, version and gcid from BuildConfig.
 */
package dw.sdk.social;

import android.util.Log;

public final class Version {
    public static void print() {
        try {
            // The sdk-log-version tag is shared with the other modules' print methods, so their
            // version lines can be filtered together.
            Log.d(
                "sdk-log-version",
                "module: " + BuildConfig.SDK_NAME + "; sdkVersion: " + BuildConfig.SDK_VERSION + "; gcid: " + BuildConfig.GCID
            );
        } catch (Throwable ignored) {
        }
    }
}
