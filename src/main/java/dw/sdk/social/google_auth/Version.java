/*
 * Emits a single debug log entry with this package's BuildConfig SDK name, version and gcid.
 */
package dw.sdk.social.google_auth;

import android.util.Log;

public final class Version {
	public static void print() {
		try {
			// The tag is shared with the other modules; any Throwable is ignored.
			Log.d("sdk-log-version", "module: " + BuildConfig.SDK_NAME + "; sdkVersion: " + BuildConfig.SDK_VERSION + "; gcid: " + BuildConfig.GCID);
		} catch (Throwable e) {
// ignore log exceptions
		}
	}
}
