/*
 * Logs this module's SDK name, version and gcid from the BuildConfig in the same package.
 */
package dw.sdk.push.base;

import android.util.Log;

public class Version {
	public static void print() {
		try {
			// Any Throwable from logging is ignored and never reaches the caller.
			Log.d("sdk-log-version", "module: " + BuildConfig.SDK_NAME + "; sdkVersion: " + BuildConfig.SDK_VERSION + "; gcid: " + BuildConfig.GCID);
		} catch (Throwable e) {
// ignore log exceptions
		}
	}
}
