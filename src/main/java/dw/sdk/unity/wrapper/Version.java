/*
 * Writes this module's BuildConfig SDK name, version and gcid to the debug log as one line.
 */
package dw.sdk.unity.wrapper;

import android.util.Log;

public final class Version {
	public static void print() {
		try {
			// Uses the shared version tag and ignores any logging failure.
			Log.d("sdk-log-version", "module: " + BuildConfig.SDK_NAME + "; sdkVersion: " + BuildConfig.SDK_VERSION + "; gcid: " + BuildConfig.GCID);
		} catch (Throwable e) {
// ignore log exceptions
		}
	}
}
