/*
 * Schedules local notifications as AlarmManager broadcasts to LocalPushNotify, cancels them, and
 * builds and posts the notification when the broadcast arrives. Both scheduling methods take their
 * PendingIntent request code from NotificationServiceBridge.REQUEST_CODE, a static counter shared
 * with that class that goes up by one per scheduled alarm. cancelAllNotice walks that counter back
 * down to zero and then resets it, so it only reaches codes handed out since the last reset.
 * LocalPushNotify calls showNotification, which on API 26+ creates the package-named channel
 * before posting. The permission helpers report whether notifications are enabled or
 * POST_NOTIFICATIONS is granted.
 */
package com.obterex.notification;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.VTools;
import com.unity3d.player.UnityPlayer;

import dw.sdk.notification.Version;

import java.util.Calendar;

public class FPLocalPush {
    public static final String LOG_TAG = "sdk-log-push";

    static {
        // Runs once, when the class is first loaded.
        Version.print();
    }

    /**
     * dt is in seconds and the first alarm fires dt seconds from now; with isLoop it then repeats
     * every dt seconds. For example, dt=3600 fires at now+3,600,000 ms and then hourly. Failures
     * are logged, never thrown to the caller.
     */
    public static void sendDelayNotification(String name, String title, String msg, String data, String soundName, long dt, boolean isLoop) {
        try {
            Activity activity = KGTools.getActivity();
            // LocalPushNotify handles only this action, and it reads the "title", "message" and
            // "data" extras set below.
            Intent intent = new Intent("com.obterex.local.notification.action");
            intent.setPackage(activity.getPackageName());
            intent.putExtra("package", activity.getApplicationInfo().packageName);
            intent.putExtra("name", name);
            intent.putExtra("title", title);
            intent.putExtra("message", msg);
            intent.putExtra("data", data);
            intent.putExtra("soundName", soundName);
            // The explicit component sends the broadcast to the receiver class inside this app
            // only.
            intent.setComponent(new ComponentName(activity.getApplicationInfo().packageName, LocalPushNotify.class.getName()));
            // With FLAG_UPDATE_CURRENT, a matching existing PendingIntent gets these new extras.
            // FLAG_IMMUTABLE is added only where the API level supports it.
            int flags = android.os.Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE :
                    PendingIntent.FLAG_UPDATE_CURRENT;
            // The post-increment uses the current counter value, then advances it. Each alarm gets
            // a distinct request code, so it is a separate PendingIntent and does not replace an
            // earlier alarm with otherwise equal intent fields.
            PendingIntent pi = PendingIntent.getBroadcast(activity, NotificationServiceBridge.REQUEST_CODE++, intent, flags);

            Calendar cal = java.util.Calendar.getInstance();
            AlarmManager am = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
            if (am == null) {
                KGLog.w(LOG_TAG, "FPLocalPush.sendDelayNotification # addLocalNotice alarmManager is null");
                return;
            }

            if (!isLoop) {
                // RTC_WAKEUP is wall-clock time and wakes the device when the alarm fires.
                am.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis() + 1000L * dt, pi);
            } else {
                // The first trigger and the repeat interval are both dt seconds.
                am.setRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis() + 1000L * dt, 1000L * dt, pi);
            }
        } catch (Exception e) {
            KGLog.w(LOG_TAG, "FPLocalPush.sendDelayNotification # addLocalNotice exception\n", e);
        }
    }

    /**
     * Fires at the next mHour:mMinutes in the device's default time zone, and with isLoop repeats
     * every 24 hours from then.
     */
    public static void sendTimedNotification(String name, String title, String msg, String data, String soundName, int mHour, int mMinutes, int dt, boolean isLoop) {
        try {
            Activity activity = KGTools.getActivity();
            Intent intent = new Intent("com.obterex.local.notification.action");
            intent.setPackage(activity.getPackageName());
            intent.putExtra("package", activity.getApplicationInfo().packageName);
            intent.putExtra("name", name);
            intent.putExtra("title", title);
            intent.putExtra("message", msg);
            intent.putExtra("data", data);
            intent.putExtra("soundName", soundName);
            intent.setComponent(new ComponentName(activity.getApplicationInfo().packageName, LocalPushNotify.class.getName()));
            int flags = android.os.Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE :
                    PendingIntent.FLAG_UPDATE_CURRENT;
            PendingIntent pi = PendingIntent.getBroadcast(activity, NotificationServiceBridge.REQUEST_CODE++, intent, flags);

            AlarmManager am = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
            if (am == null) {
                KGLog.w(LOG_TAG, "FPLocalPush.sendTimedNotification # addLocalNotice alarmManager is null");
                return;
            }
            if (isLoop) {
                // The interval 1000L*3600*24 is 86,400,000 ms, one day. It is computed in long
                // arithmetic because of the 1000L.
                am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + getNextSecond(mHour, mMinutes), 1000L * 3600 * 24, pi);
            } else {
                am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + getNextSecond(mHour, mMinutes), pi);
            }
        } catch (Exception e) {
            KGLog.w(LOG_TAG, "FPLocalPush.sendTimedNotification # timedNotice exception\n", e);
        }
    }

    /**
     * Returns milliseconds, not seconds, from now until the next mHour:mMinutes:00 today or
     * tomorrow. For example, at 21:30 with a target of 20:00, today's 20:00 has passed, so it
     * moves to tomorrow and returns 22.5 h = 81,000,000 ms.
     */
    private static long getNextSecond(int mHour, int mMinutes) {
        long nowTime = System.currentTimeMillis();

        Calendar nowCalendar = Calendar.getInstance();
        nowCalendar.setTimeInMillis(System.currentTimeMillis());
        nowCalendar.set(Calendar.HOUR_OF_DAY, mHour);
        nowCalendar.set(Calendar.MINUTE, mMinutes);
        nowCalendar.set(Calendar.SECOND, 0);
        nowCalendar.set(Calendar.MILLISECOND, 0);

        long triggerTime = nowCalendar.getTimeInMillis();
        // The comparison is strict, so a target equal to the current millisecond stays today and
        // gives 0, which fires at once.
        if (nowTime > triggerTime) {
            // Calendar carries a DAY_OF_YEAR increment across month and year ends.
            nowCalendar.add(Calendar.DAY_OF_YEAR, 1);
            triggerTime = nowCalendar.getTimeInMillis();
        }

        return triggerTime - nowTime;
    }

    /**
     * Cancels request codes from the current REQUEST_CODE down to 0 inclusive. For example,
     * REQUEST_CODE=3 cancels 3, 2, 1 and 0.
     */
    public static void cancelAllNotice() {
        try {
            Activity activity = KGTools.getActivity();
            AlarmManager am = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
            // This intent has the same action, component and package as the scheduling intents.
            // PendingIntent matching ignores extras, so the lookup finds those alarms without
            // repeating their extras.
            Intent intent = new Intent(activity, LocalPushNotify.class);
            intent.setAction("com.obterex.local.notification.action");
            intent.setPackage(activity.getPackageName());
            int id = NotificationServiceBridge.REQUEST_CODE;
            while (id >= 0) {
                // The try block is per code, so one failed cancel does not stop the rest of the
                // loop.
                try {
                    int flag = PendingIntent.FLAG_UPDATE_CURRENT;
                    if (android.os.Build.VERSION.SDK_INT >= 23) {
                        flag = flag | PendingIntent.FLAG_IMMUTABLE;
                    }
                    // A PendingIntent request code matches on its own, so any context from this
                    // package works here. UnityPlayer.currentActivity is used rather than the
                    // activity above.
                    PendingIntent pIntent = PendingIntent.getBroadcast(UnityPlayer.currentActivity, id, intent, flag);
                    am.cancel(pIntent);
                } catch (Exception e) {
                    KGLog.w(LOG_TAG, "[FPLocalPush|cancelAllNotice]==> cancel alarm failed", e);
                }
                --id;
            }

            // Resetting the counter also restarts the codes that NotificationServiceBridge hands
            // out, because the two classes share this field.
            NotificationServiceBridge.REQUEST_CODE = 0;
        } catch (Exception e) {
            KGLog.e(LOG_TAG, "[FPLocalPush|cancelAllNotice]==> cancel all notification failed", e);
        }
    }

    /**
     * An empty or null msg posts nothing. Tapping the notification starts intent once
     * (FLAG_ONE_SHOT), and the notification dismisses itself when tapped.
     */
    public static void showNotification(Context context, String title, String msg, int smallIconRes, Uri uri, Intent intent) {
        if (TextUtils.isEmpty(msg)) {
            KGLog.w(LOG_TAG, "[FPLocalPush.showNotification]==> msg is empty");
            return;
        }
        try {
            KGLog.i_F(LOG_TAG, "[FPLocalPush.showNotification]==> t:{0}, m:{1}, s:{2}", title, msg, uri);

            ApplicationInfo appInfo = context.getApplicationInfo();
            // The request code is elapsed time cast to int, which keeps the low 32 bits. The value
            // can go negative after long uptime, but any int is accepted. A new code per call
            // keeps earlier notifications' PendingIntents from being reused.
            PendingIntent appIntent = PendingIntent.getActivity(
                    context,
                    (int) SystemClock.elapsedRealtime(),
                    intent,
                    Build.VERSION.SDK_INT >= 23 ?
                            PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE :
                            PendingIntent.FLAG_ONE_SHOT);

            Notification notification;
            // On API 26+ the builder uses the package name as the channel id, which is the same id
            // as the channel created below.
            if (Build.VERSION.SDK_INT >= 26) {
                notification = (new NotificationCompat.Builder(context, context.getPackageName()))
                        .setSmallIcon(smallIconRes)
                        .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), appInfo.icon))
                        .setContentTitle(title)
                        .setContentText(msg)
                        .setAutoCancel(true)
                        .setWhen(System.currentTimeMillis())
                        .setSound(uri)
                        .setPriority(Notification.PRIORITY_DEFAULT)
                        .setContentIntent(appIntent)
                        .setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS)
                        .build();
            } else {
                notification = (new NotificationCompat.Builder(context))
                        .setSmallIcon(smallIconRes)
                        .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), appInfo.icon))
                        .setContentTitle(title)
                        .setContentText(msg)
                        .setAutoCancel(true)
                        .setWhen(System.currentTimeMillis())
                        .setSound(uri)
                        .setPriority(Notification.PRIORITY_DEFAULT)
                        .setContentIntent(appIntent)
                        .setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS)
                        .build();
            }
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            // The channel must exist before notify. Re-creating an existing channel id updates
            // only its name and description, so the importance, sound and vibration set here take
            // effect only the first time the channel is created.
            if (Build.VERSION.SDK_INT >= 26) {
                String packageName = context.getPackageName();
                int importance = NotificationManager.IMPORTANCE_HIGH;
                NotificationChannel nc = new NotificationChannel(packageName, "Notification", importance);
                nc.setDescription("LorlaBex Games");
                nc.enableLights(true);
                nc.setLightColor(Color.WHITE);
                nc.enableVibration(true);
                // The pattern alternates wait and vibrate durations in milliseconds, starting with
                // a 100 ms wait.
                nc.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
                nc.setSound(uri, new AudioAttributes.Builder()
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                        .build()
                );
                manager.createNotificationChannel(nc);
            }

            // Using elapsed time as the id gives each post its own notification instead of
            // replacing the previous one, unless two posts land in the same millisecond.
            manager.notify((int) SystemClock.elapsedRealtime(), notification);
        } catch (Exception e) {
            KGLog.e(LOG_TAG, "[FPLocalPush.showNotification]==> show notification failed", e);
        }
    }

    /**
     * Returns false for a null activity, and true below API 24 or when no NotificationManager
     * exists. Otherwise it returns areNotificationsEnabled. When that is false and
     * requestPermission is set, it may also ask for POST_NOTIFICATIONS, whose result arrives
     * later, so the returned value reflects the state before the request.
     */
    @Deprecated
    public static boolean hasPostPermission(Activity activity, boolean requestPermission) {
        if (activity == null) return false;

        boolean hasPostPermission = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            NotificationManager notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                hasPostPermission = notificationManager.areNotificationsEnabled();
                if (!hasPostPermission) {
                    hasPostPermission = notificationManager.areNotificationsEnabled();
                    // POST_NOTIFICATIONS is a runtime permission only when both the device and the
                    // app's target SDK are 33 or higher.
                    if (Build.VERSION.SDK_INT >= 33 && activity.getApplicationInfo().targetSdkVersion >= 33) {
                        boolean needRequestPermission = ContextCompat.checkSelfPermission(activity, "android.permission.POST_NOTIFICATIONS") != PackageManager.PERMISSION_GRANTED;
                        KGLog.d(LOG_TAG, "[FPLocalPush] hasPostPermission.needRequestPermission:" + needRequestPermission);
                        if (requestPermission && needRequestPermission) {
                            ActivityCompat.requestPermissions(activity,
                                    new String[]{Manifest.permission.POST_NOTIFICATIONS},
                                    VTools.getId());
                        }
                    }
                }
            }
        }
        return hasPostPermission;
    }

    /**
     * 判断通知是否开启（设置-通知-应用）
     *
     * @param context 上下文
     * @return true: 是；false: 否
     */
    public static boolean isNotificationEnable(Context context) {
        if (context == null) return false;
        // NotificationManagerCompat gives an answer on API levels below 24 as well.
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    /**
     * 判断是否拥有通知权限
     *
     * @param context 上下文
     * @return true: 是；false: 否
     */
    public static boolean hasNotificationPermission(Context context) {
        // Below API 33, or with a target SDK below 33, no runtime permission exists, so the method
        // reports true.
        if (Build.VERSION.SDK_INT >= 33 && context.getApplicationInfo().targetSdkVersion >= 33) {
            int status = ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS);
            KGLog.d(LOG_TAG, "FPLocalPush.hasNotificationPermission.status: " + status);
            return status == PackageManager.PERMISSION_GRANTED;
        } else {
            return true;
        }
    }
}
