/*
 * Reports this module's SDK name, version and gcid from the BuildConfig in the same package as a
 * single debug log line.
 */
package kg.sdk.community;

import android.util.Log;

public final class Version {
    public static void print() {
        try {
            // Because any Throwable is caught, calling print cannot fail.
            Log.d("sdk-log-version", "module: " + BuildConfig.SDK_NAME + "; sdkVersion: " + BuildConfig.SDK_VERSION + "; gcid: " + BuildConfig.GCID);
        } catch (Throwable e) {
            // ignore log exceptions
        }
    }
}
