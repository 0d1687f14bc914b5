/*
 * Receives the alarm broadcasts scheduled by FPLocalPush and NotificationServiceBridge and posts
 * them through FPLocalPush.showNotification. It skips boot-completed broadcasts, intents without
 * extras and any other action. It uses the fp__gcm_icon drawable if the app has one, otherwise the
 * app icon, along with the default notification sound. Its content intent is the app's launch
 * intent carrying the "data" payload, so a tap opens the app with that payload.
 */
package com.obterex.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;

import com.lorlabex.tools.KGLog;

public class LocalPushNotify extends BroadcastReceiver {
    public static final String ACTION_LOCAL_PUSH = "com.obterex.local.notification.action";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        KGLog.d("sdk-log-push", "LocalPushNotify.onReceive.action: " + action);
        Bundle bundle = intent.getExtras();

        if (bundle != null && !Intent.ACTION_BOOT_COMPLETED.equals(action)) {
            if (ACTION_LOCAL_PUSH.equals(action)) {
                String title = bundle.getString("title");
                String msg = bundle.getString("message");

                String extra = bundle.getString("data");
                ApplicationInfo appInfo = context.getApplicationInfo();
                // getIdentifier returns 0 when no drawable by that name exists, which triggers the
                // app-icon fallback.
                int smallRes = context.getResources().getIdentifier("fp__gcm_icon", "drawable", context.getPackageName());
                if (smallRes == 0) {
                    smallRes = appInfo.icon;
                }

                Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
                // The launch intent is null when the package has no launcher activity, and
                // showNotification then receives null as its intent.
                if (launchIntent != null) {
                    launchIntent.putExtra("data", extra);
                    launchIntent.setAction(ACTION_LOCAL_PUSH);
                }
                FPLocalPush.showNotification(context, title, msg, smallRes, uri, launchIntent);
            }
        }
    }
}
