/*
 * Logs the SDK name, version and gcid held in this package's BuildConfig.
 */
package dw.sdk.social.vk;

import android.util.Log;

public final class Version {
	public static void print() {
		try {
			// Errors thrown while logging are caught and discarded.
			Log.d("sdk-log-version", "module: " + BuildConfig.SDK_NAME + "; sdkVersion: " + BuildConfig.SDK_VERSION + "; gcid: " + BuildConfig.GCID);
		} catch (Throwable e) {
// ignore log exceptions
		}
	}
}
