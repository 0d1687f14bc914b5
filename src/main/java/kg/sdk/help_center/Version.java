/*
 * Puts this package's BuildConfig SDK name, version and gcid into one debug log entry under the
 * shared version tag.
 */
package kg.sdk.help_center;

import android.util.Log;

public final class Version {
    public static void print() {
        try {
            // Errors thrown by the log call are swallowed, so print always returns normally.
            Log.d("sdk-log-version", "module: " + BuildConfig.SDK_NAME + "; sdkVersion: " + BuildConfig.SDK_VERSION + "; gcid: " + BuildConfig.GCID);
        } catch (Throwable e) {
            // ignore log exceptions
        }
    }
}
