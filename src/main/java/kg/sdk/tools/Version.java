/*
 * Writes one debug log line naming this module, its SDK version and its gcid.
 */
package kg.sdk.tools;

import android.util.Log;

public final class Version {
    public static void print() {
        // Any Throwable from logging is swallowed, so print never fails its caller.
        try {
            String module = "module: sdk-tools; sdkVersion: 24.16.0; gcid: 15b12b2f3abe87866b7d8e534388e18ad1a383f7";
            Log.d("sdk-log-version", module);
        } catch (Throwable throwable) {
        }
    }
}
