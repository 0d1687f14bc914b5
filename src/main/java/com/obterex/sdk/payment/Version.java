/*
 * Logs this payment module's version identifiers under the sdk-log-version tag and ignores any
 * logging failure.
 */
package com.obterex.sdk.payment;

import android.util.Log;

public class Version {
  public static void print() {
    try {
      Log.d("sdk-log-version",
          "module: sdk-payment; dwVersion: 24.1.0; sdkVersion: 3.0.0; gcid: 41e2e7142d4730036ebd47ea086ce2637def2cc7");
    } catch (Throwable e) {
    }
  }
}
