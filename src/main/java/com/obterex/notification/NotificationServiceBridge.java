/*
 * Instance methods schedule one-shot alarms to LocalPushNotify and cancel them, and the check
 * methods delegate to FPLocalPush. The static REQUEST_CODE counter is the state shared with
 * FPLocalPush. Each scheduled alarm here or there takes the current value and advances it, and the
 * no-argument clear walks it down to 0 and resets it. The overload with a requestCode cancels the
 * same range but leaves the counter as it is.
 */
package com.obterex.notification;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGTools;
import com.unity3d.player.UnityPlayer;

import java.util.Calendar;

public class NotificationServiceBridge {
    /**
     * Holds the request code the next scheduled alarm will use. It is reset to 0 by
     * clearAllNotificationAlarm() and FPLocalPush.cancelAllNotice.
     */
    public static int REQUEST_CODE = 0;

    @Deprecated
    public void startNotificationSerivce() {
    }

    /** The broadcast action that NotificationService listens for, one for each package. */
    public static String getNotificationIntentAction(String packageName) {
        // For package "a.b" this returns "a.b.local.notification.action". The scheduling methods
        // here use ACTION_LOCAL_PUSH instead.
        return packageName + ".local.notification.action";
    }

    /**
     * The alarm fires triggerTimeinSeconds after now, so 90 fires 90 s later. audioName travels as
     * the "name" extra. A trigger in the past makes AlarmManager fire at once, and failures are
     * logged, not thrown.
     */
    public void sendNotification(String audioName, String title, String msg, String extra, String soundName, int triggerTimeinSeconds) {
        KGLog.i_F("sdk-log-push", "[NotificationServiceBridge|sendNotification]==> n:{0}, t:{1}, m:{2}, d:{3}, s:{4}", audioName, title, msg, extra, soundName);
        try {
            Activity activity = KGTools.getActivity();
            // The action must be ACTION_LOCAL_PUSH, because LocalPushNotify ignores any other
            // action.
            Intent agreementIntent = new Intent(activity, LocalPushNotify.class);
            agreementIntent.setAction(LocalPushNotify.ACTION_LOCAL_PUSH);
            agreementIntent.putExtra("name", audioName);
            agreementIntent.putExtra("title", title);
            agreementIntent.putExtra("message", msg);
            agreementIntent.putExtra("data", extra);
            agreementIntent.putExtra("soundName", soundName);

            int flags = Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE :
                    PendingIntent.FLAG_UPDATE_CURRENT;
            // A distinct request code per call keeps this alarm from replacing an earlier one.
            PendingIntent pi = PendingIntent.getBroadcast(activity, REQUEST_CODE++, agreementIntent, flags);
            AlarmManager am = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
            Calendar calendar = Calendar.getInstance();
            // Calendar.add carries the seconds into minutes, hours and days as needed.
            calendar.add(Calendar.SECOND, triggerTimeinSeconds);
            am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pi);
        } catch (Exception e) {
            KGLog.e("sdk-log-push", "[NotificationServiceBridge|sendNotification]==> send notification failed", e);
        }
    }

    /**
     * Cancels request codes from REQUEST_CODE down to 0. For example, with REQUEST_CODE=5 it
     * cancels 5, 4, 3, 2, 1 and 0, then resets the counter.
     */
    public void clearAllNotificationAlarm() {
        try {
            Activity activity = KGTools.getActivity();
            AlarmManager am = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
            Intent agreementIntent = new Intent(activity, LocalPushNotify.class);
            agreementIntent.setAction(LocalPushNotify.ACTION_LOCAL_PUSH);

            int id = NotificationServiceBridge.REQUEST_CODE;
            while (id >= 0) {
                // The try block is per code, so one failed cancel does not stop the loop.
                try {
                    int flags = Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE :
                            PendingIntent.FLAG_UPDATE_CURRENT;
                    PendingIntent pi = PendingIntent.getBroadcast(activity, id, agreementIntent, flags);
                    am.cancel(pi);
                } catch (Exception e) {
                    KGLog.w("sdk-log-push", "[NotificationServiceBridge|clearAllNotificationAlarm]==> cancel alarm failed", e);
                }
                id--;
            }

            // The reset also restarts FPLocalPush's codes, because the counter is shared.
            REQUEST_CODE = 0;
        } catch (Exception e) {
            KGLog.e("sdk-log-push", "[NotificationServiceBridge|clearAllNotificationAlarm]==> cancel all notification failed", e);
        }
    }

    /**
     * Cancels codes from requestCode down to 0 without resetting REQUEST_CODE. A negative
     * requestCode cancels nothing.
     */
    public void clearAllNotificationAlarm(int requestCode) {
        try {
            Activity activity = KGTools.getActivity();
            AlarmManager am = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
            // The component only needs this app's package and the receiver class, so the Unity
            // activity gives the same match as the activity above.
            Intent agreementIntent = new Intent(UnityPlayer.currentActivity, LocalPushNotify.class);
            agreementIntent.setAction(LocalPushNotify.ACTION_LOCAL_PUSH);

            int id = requestCode;
            while (id >= 0) {
                try {
                    int flags = Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE :
                            PendingIntent.FLAG_UPDATE_CURRENT;
                    PendingIntent pi = PendingIntent.getBroadcast(activity, id, agreementIntent, flags);
                    am.cancel(pi);
                } catch (Exception e) {
                    KGLog.w("sdk-log-push", "[NotificationServiceBridge|clearAllNotificationAlarm]==> cancel alarm failed", e);
                }
                id--;
            }
        } catch (Exception e) {
            KGLog.e("sdk-log-push", "[NotificationServiceBridge|clearAllNotificationAlarm]==> requestCode = " + requestCode, e);
        }
    }

    public boolean isNotificationEnable(Context context) {
        // Returns false for a null context.
        return FPLocalPush.isNotificationEnable(context);
    }

    public boolean hasNotificationPermission(Context context) {
        // Returns true below API 33 or when the target SDK is below 33.
        return FPLocalPush.hasNotificationPermission(context);
    }
}
