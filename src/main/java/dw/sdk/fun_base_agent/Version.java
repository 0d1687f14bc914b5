/*
 * Writes one debug log line with this package's BuildConfig SDK name, version and gcid.
 */
package dw.sdk.fun_base_agent;

import android.util.Log;

public class Version {
	public static void print() {
		try {
			// Logging failures are swallowed, so print never throws.
			Log.d("sdk-log-version", "module: " + BuildConfig.SDK_NAME + "; sdkVersion: " + BuildConfig.SDK_VERSION + "; gcid: " + BuildConfig.GCID);
		} catch (Throwable e) {
// ignore log exceptions
		}
	}
}
