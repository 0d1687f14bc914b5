/*
 * Logs a fixed line naming this module and its build to the debug log, swallowing any failure.
 */
package com.obterex.sdk.social.vk;

import android.util.Log;

public final class Version {

    public static void print() {
        try {
            Log.d("sdk-log-version", "module: sdk-social-vk; dwVersion: 24.2.0; sdkVersion: 3.0.0; gcid: 1500971221c059a99d75b85a1c446f4d86789763");
        } catch (Throwable t) {
            // do nothing
        }
    }
}
