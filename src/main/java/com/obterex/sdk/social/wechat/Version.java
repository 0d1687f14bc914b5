/*
 * Logs this module's fixed build identifiers under the tag sdk-log-version, once per call.
 */
package com.obterex.sdk.social.wechat;

import android.util.Log;

/**
 * <b>RESERVED</b> for internal use.<br>
 *
 * <br><b>WeChat</b> Version.<br>
 *
 */
public final class Version {
     public static void print(){
        // Any throwable from logging is swallowed silently.
        try{
            Log.d("sdk-log-version", "module: sdk-social-wechat; dwVersion: 24.2.0; sdkVersion: 3.0.0; gcid: 1500971221c059a99d75b85a1c446f4d86789763");
        }catch (Throwable exc){}
     }
}
