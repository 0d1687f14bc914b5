/*
 * Service that, while running, listens for a package-specific broadcast action and turns each
 * broadcast's extras into a posted notification. onCreate registers the receiver and onDestroy
 * unregisters it, so broadcasts become notifications only while the service is alive. The receiver
 * checks that a Unity player class is loadable, picks an icon, and builds a launch PendingIntent
 * carrying any "data" extra. It then passes the title, message and sound name to
 * CreateNorification. That method uses Notification.Builder on API 19+, with a channel on API 26+,
 * or sets legacy fields below 19; both paths use a custom RemoteViews layout.
 */
package com.obterex.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.widget.RemoteViews;

import com.obterex.notification.NotificationServiceBridge;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.UUID;

public class NotificationService extends Service
{
    /**
     * Used only by setVibrate on the API 19+ path; the legacy path uses DEFAULT_VIBRATE instead.
     */
    private final long[] VIBRATE_TIME =
    {
        500L
    };

    private final BroadcastReceiver receiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            NotificationManager NotifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            Bundle bundle = intent.getExtras();
            // If the Unity proxy activity class cannot be loaded, the broadcast is ignored and
            // nothing is posted.
            try
            {
                context.getClassLoader().loadClass("com.unity3d.player.UnityPlayerProxyActivity");
            }
            catch (ClassNotFoundException ngf)
            {
                ngf.printStackTrace();
                return;
            }
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo applicationInfo = null;
            try
            {
                // If the app's own package info cannot be read, the broadcast is ignored.
                applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            }
            catch (PackageManager.NameNotFoundException nnf)
            {
                nnf.printStackTrace();
                return;
            }
            // getIdentifier returns 0 when no drawable named fp__gcm_icon exists, and the
            // application icon is used instead.
            int id = context.getResources().getIdentifier("fp__gcm_icon", "drawable", context.getPackageName());
            if (id == 0)
                id = applicationInfo.icon;
            Intent launchIntent = packageManager.getLaunchIntentForPackage(applicationInfo.packageName);
            // The "data" extra is copied to the launch intent only when present.
            String data = (String) bundle.get("data");
            if (data != null)
                launchIntent.putExtra("data", data);
            // A random request code from a UUID hash gives each notification its own
            // PendingIntent, so FLAG_UPDATE_CURRENT does not overwrite an earlier notification's
            // extras. FLAG_IMMUTABLE is added only on API 23+, where it exists.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, UUID.randomUUID().hashCode(), launchIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_IMMUTABLE : 0));
            NotificationManager notificationMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // The id is the low 32 bits of the current time in milliseconds, so two broadcasts in
            // the same millisecond share an id, and the second replaces the first.
            int nn = (int) System.currentTimeMillis();
            Calendar mCal = Calendar.getInstance();
            mCal.setTimeInMillis(System.currentTimeMillis());
            Date dd = mCal.getTime();
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String notificationText = (String) bundle.get("title");
            notificationMgr.notify(nn, CreateNorification(context, id, pendingIntent, notificationText,
                    (String) bundle.get("message"), (String) bundle.get("soundName")));
        }
    };

    private Notification CreateNorification(Context context, int iconid, PendingIntent contentIntent, String notifitionTitle
            , String notifitionText, String soundName)
    {
        Uri soundUrl = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        if (soundName != null && !soundName.equalsIgnoreCase(""))
            soundUrl = Uri.parse("android.resource://" + context.getPackageName() + "/raw/" + soundName);

        Notification notification = null;
        RemoteViews views = createRemoteViews(context, notifitionTitle, notifitionText);
        if (Build.VERSION.SDK_INT >= 19)
        {
            Notification.Builder builder;
            // API 26+ needs a channel. Creating it on each call is allowed, because an existing
            // channel with this id is kept rather than duplicated.
            if (Build.VERSION.SDK_INT >= 26)
            {
                NotificationManager channelMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                channelMgr.createNotificationChannel(new NotificationChannel("obterex_notifications", "Notifications", NotificationManager.IMPORTANCE_DEFAULT));
                builder = new Notification.Builder(context, "obterex_notifications");
            }
            else
                builder = new Notification.Builder(context);
            builder.setSmallIcon(iconid);
            builder.setSound(soundUrl);
            builder.setWhen(System.currentTimeMillis());
            builder.setContentTitle(notifitionTitle);
            builder.setContentText(notifitionText);
            builder.setContentIntent(contentIntent);
            builder.setAutoCancel(true);
            builder.setVibrate(VIBRATE_TIME);
            // setContent swaps the standard layout for the custom RemoteViews built above.
            builder.setContent(views);
            notification = builder.build();
        }
        else
        {
            // Below API 19 the fields are set directly, with default vibration and lights instead
            // of VIBRATE_TIME.
            notification = new Notification();
            notification.icon = iconid;
            notification.when = System.currentTimeMillis();
            notification.defaults = Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS;
            notification.sound = soundUrl;
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            notification.contentView = views;
            notification.contentIntent = contentIntent;
        }
        return notification;
    }

    private RemoteViews createRemoteViews(Context context, String title, String subText)
    {
        // Each resource is found by name, and getIdentifier yields 0 when it is absent. The
        // "custom_notification" layout must contain notification_icon, notification_title and
        // notification_content views.
        int contentViewResourceId = context.getResources().getIdentifier("custom_notification", "layout", context.getPackageName());
        int imageViewNotificationIcon = context.getResources().getIdentifier("notification_icon", "id", context.getPackageName());
        int textViewNotificationTitle = context.getResources().getIdentifier("notification_title", "id", context.getPackageName());
        int textViewNotificationText = context.getResources().getIdentifier("notification_content", "id", context.getPackageName());
        RemoteViews contentView = new RemoteViews(context.getPackageName(), contentViewResourceId);
        // The image in the custom view is the "app_icon" drawable, separate from the small icon
        // chosen by the receiver.
        int resourceIdIcon = context.getResources().getIdentifier("app_icon", "drawable", context.getPackageName());
        contentView.setTextViewText(textViewNotificationTitle, title);
        contentView.setTextViewText(textViewNotificationText, subText);
        contentView.setImageViewResource(imageViewNotificationIcon, resourceIdIcon);
        return contentView;
    }

    @Override
    public IBinder onBind(Intent arg0)
    {
        // Returning null refuses binding; the service is only started.
        return null;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        Log.d("Obterex", "onCreate NotificationService !");
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(NotificationServiceBridge.getNotificationIntentAction(getPackageName()));
        // On API 33+ the RECEIVER_NOT_EXPORTED overload keeps other apps from delivering this
        // action to the receiver.
        if (Build.VERSION.SDK_INT >= 33)
            registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        else
            registerReceiver(receiver, intentFilter);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        Log.d("Obterex", "onDestroy NotificationService !");
        // Pairs with the registration in onCreate, so the receiver does not outlive the service.
        unregisterReceiver(receiver);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // Adds no handling of its own; the receiver registered in onCreate does the work.
        return super.onStartCommand(intent, flags, startId);
    }
}
