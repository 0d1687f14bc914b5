/*
 * Sends this package's BuildConfig name, version and gcid to the debug log in one line.
 */
package dw.sdk.push.fcm;

import android.util.Log;

public class Version {
	public static void print() {
		try {
			// Any logging error is caught and dropped here.
			Log.d("sdk-log-version", "module: " + BuildConfig.SDK_NAME + "; sdkVersion: " + BuildConfig.SDK_VERSION + "; gcid: " + BuildConfig.GCID);
		} catch (Throwable e) {
// ignore log exceptions
		}
	}
}
