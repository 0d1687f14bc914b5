/*
 * Prints one debug line naming this module and its BuildConfig SDK version and gcid.
 */
package dw.sdk.social.facebook;

import android.util.Log;

public final class Version {
	public static void print() {
		try {
			// The tag is shared with the other Version classes; failures are swallowed.
			Log.d("sdk-log-version", "module: " + BuildConfig.SDK_NAME + "; sdkVersion: " + BuildConfig.SDK_VERSION + "; gcid: " + BuildConfig.GCID);
		} catch (Throwable e) {
// ignore log exceptions
		}
	}
}
