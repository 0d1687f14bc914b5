/*
 * Logs this module's SDK name, version and gcid, as held in the BuildConfig of the same package.
 */
package kg.sdk.privacy;

import android.util.Log;

public final class Version {
    public static void print() {
        try {
            // Any Throwable from logging is caught and dropped.
            Log.d("sdk-log-version", "module: " + BuildConfig.SDK_NAME + "; sdkVersion: " + BuildConfig.SDK_VERSION + "; gcid: " + BuildConfig.GCID);
        } catch (Throwable e) {
            // ignore log exceptions
        }
    }
}
