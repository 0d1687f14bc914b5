/*
 * Logs this module's name, SDK version and gcid once at debug level under the shared tag.
 */
package kg.sdk.market.ad_union.base;

import android.util.Log;

public final class Version {
    public static void print() {
        // Catching Throwable means a logging failure never reaches the caller.
        try {
            String module = "module: market-union-base; sdkVersion: 24.16.1; gcid: d0cee0e5ba749658973c4e2f056a0cb95c1d47c0";
            Log.d("sdk-log-version", module);
        } catch (Throwable throwable) {
        }
    }
}
