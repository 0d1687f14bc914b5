/*
 * Writes one debug log line naming this module, its SDK version and its gcid.
 */
package kg.sdk.giftstore;

import android.util.Log;

public final class Version {
    public static void print() {
        try {
            // This text is fixed and must be kept in step with BuildConfig by hand.
            String module = "module: sdk-gift-store-koa; sdkVersion: 24.15.1; gcid: 5281a4885e9b5e4f4cb294e6e6b91486516025c1";
            Log.d("sdk-log-version", module);
        } catch (Throwable throwable) {
        }
    }
}
