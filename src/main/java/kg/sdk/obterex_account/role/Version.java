/*
 * Writes one debug log line naming this module, its SDK version and its gcid.
 */
package kg.sdk.obterex_account.role;

import android.util.Log;

public final class Version {
    public static void print() {
        // Any Throwable from logging is swallowed, so print never fails its caller.
        try {
            String module = "module: obterex-account-role; sdkVersion: 3.0.1; gcid: a619f45fa22c59effdec196999283c5a477d7e54";
            Log.d("sdk-log-version", module);
        } catch (Throwable throwable) {
        }
    }
}
