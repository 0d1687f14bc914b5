/*
 * Handles Firebase Cloud Messaging callbacks for the push module. On a token refresh it asks
 * Firebase for the current instance token and passes it to ObterexGcmHelper.fcmTokenRefresh. On a
 * data message it copies the campaign fields into the ObterexGcmHelper singleton, builds and posts
 * a system notification only while the app is in the background, and then reports the raw data map
 * through BaseCaffeineHelper. Tapping the notification opens the launcher activity with the
 * GCM_PUSH_ACTION action and a "gcm_message" JSON extra, which ObterexGcmHelper.onResume later
 * reads and clears.
 */
package com.obterex.sdk.caffeine.fcm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;

import com.obterex.sdk.caffeine.BaseCaffeineHelper;
import com.obterex.sdk.caffeine.gcm.ObterexGcmHelper;
import com.obterex.sdk.utils.ContextUtils;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.lorlabex.tools.KGLog;

import java.util.Calendar;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives FCM token refreshes and data messages. A system notification is shown only while the
 * app is in the background, and campaign fields are always copied into ObterexGcmHelper.
 */
public class FPFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onNewToken(String refreshedToken) {
        super.onNewToken(refreshedToken);

        // The token handed to this callback goes only to super; the value forwarded is the one
        // returned asynchronously by getInstanceId. Only the success listener is attached, so if
        // that lookup fails nothing is forwarded.
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnSuccessListener(instanceIdResult -> {
                    String token = instanceIdResult.getToken();
                    KGLog.d_F(ObterexGcmHelper.TAG, "[FPFirebaseMessagingService|onNewToken] refreshedToken: {0}", token);

                    ObterexGcmHelper.getInstance().fcmTokenRefresh(token);
                });

    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        Log.d(ObterexGcmHelper.TAG, "********** FPFirebaseMessagingService.onMessageReceived **********");
        RemoteMessage.Notification notification = remoteMessage.getNotification();
        Map<String, String> data = remoteMessage.getData();

        // Parsing and display run before the report below, so a failure in the report cannot stop
        // the campaign fields from being stored or the notification from being shown.
        parseRemoteMessage(notification, data);

        try {
            // Any Throwable from the report is caught so that a reporting error never escapes the
            // messaging callback.
            BaseCaffeineHelper.biReceivedRemoteMessage(data);
        } catch (Throwable e) {
            Log.w(ObterexGcmHelper.TAG, "FPFirebaseMessagingService.onMessageReceived bi report fail", e);
        }
    }

    private void parseRemoteMessage(RemoteMessage.Notification notification, Map<String, String> data) {
        KGLog.d_F(ObterexGcmHelper.TAG, "[FPFirebaseMessagingService.parseRemoteMessage] data: {0}", data);

        try {
            // Map.get returns null for a missing key, so every message overwrites all four fields
            // and clears any that it does not carry.
            ObterexGcmHelper.getInstance().campaignId = data.get("campaign_id");
            ObterexGcmHelper.getInstance().notifId = data.get("notif_id");
            ObterexGcmHelper.getInstance().notifName = data.get("notif_name");
            ObterexGcmHelper.getInstance().messageSource = data.get("source");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The data payload's "message" is the notification body and "title" is optional; when the
        // title is missing or empty, displayNotification falls back to the app label.
        displayNotification(data.get("message"), data.get("audio_file_name"), data.containsKey("title") ? data.get("title") : null, data);
    }

    private void displayNotification(String msg, String audioFileName, String title, Map<String, String> dict) {
        // A message with no "message" text posts nothing, whether the app is in the foreground or
        // the background.
        if (TextUtils.isEmpty(msg)) {
            KGLog.w(ObterexGcmHelper.TAG, "[FPFirebaseMessagingService] displayNotification: message is null !");
            return;
        }
        final PackageManager pm = getPackageManager();

        final boolean inForeground = ContextUtils.getIsAppInForeground();

        // Only show a system notification while the app is in the background
        if (!inForeground) {
            try {
                // Add the notification data to the launcher intent
                Intent intent = pm.getLaunchIntentForPackage(getPackageName()).setAction(ObterexGcmHelper.GCM_PUSH_ACTION);

                // Every entry of the data map is copied into one JSON object and attached to the
                // launch intent as a string, so the activity gets the whole payload and not just
                // the body text.
                JSONObject msgObject = new JSONObject();

                Set<String> keys = dict.keySet();
                for (String key : keys) {
                    try {
                        // A failure on one key is caught inside the loop, so only that entry is
                        // dropped and the rest are still copied.
                        msgObject.put(key, dict.get(key));
                    } catch (JSONException exc) {
                        exc.printStackTrace();
                    }
                }

                KGLog.d_F(ObterexGcmHelper.TAG, "FPFirebaseMessagingService.displayNotification -> msg: {0}", msgObject);

                intent.putExtra("gcm_message", msgObject.toString());

                int intentFlag;
                // FLAG_IMMUTABLE only exists from API 23, so older devices get FLAG_ONE_SHOT
                // alone.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    intentFlag = PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE;
                } else {
                    intentFlag = PendingIntent.FLAG_ONE_SHOT;
                }
                // A random request code gives each notification its own PendingIntent, so a newer
                // notification does not replace the "gcm_message" extra of one that is still
                // showing.
                PendingIntent contentIntent = PendingIntent.getActivity(this, UUID.randomUUID().hashCode(), intent, intentFlag);

                // Define notification icon
                Context context = getApplicationContext();
                // getIdentifier returns 0 when the app has no drawable with this name, which is
                // the case checked below.
                int resId = context.getResources().getIdentifier("fp__gcm_icon", "drawable", context.getPackageName());
                if (resId == 0) {
                    // If our custom icon not found, use application icon instead
                    resId = getApplicationInfo().icon;
                }

                // Try to get application name for notification title
                String defaultTitle = null;
                final int labelRes = getApplicationInfo().labelRes;
                // A labelRes of 0 means the label is a literal string rather than a resource, so
                // the package manager is asked for it; a positive value is a string resource id.
                if (labelRes == 0) {
                    defaultTitle = pm.getApplicationLabel(getApplicationInfo()).toString();
                } else if (labelRes > 0) {
                    defaultTitle = getString(labelRes);
                } else {
                    // if everything failed, use a simple static title
                    defaultTitle = "FCM Message";
                }
                if (TextUtils.isEmpty(title)) {
                    title = defaultTitle;
                }

                KGLog.d_F(ObterexGcmHelper.TAG, "FPFirebaseMessagingService.displayNotification.title: {0}", title);

                NotificationCompat.Builder mBuilder;
                // Define notification sound
                Uri soundURI = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                // From API 26 on, the builder must name a channel; it uses the package name, which
                // is the same id that createChannelId registers.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    mBuilder = new NotificationCompat.Builder(this, getPackageName())
                            .setSmallIcon(resId)
                            .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), getApplicationInfo().icon))
                            .setContentTitle(title)
                            .setContentText(msg)
                            .setAutoCancel(true)
                            .setWhen(System.currentTimeMillis())
                            .setSound(soundURI)
                            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                            .setContentIntent(contentIntent)
                            .setDefaults(NotificationCompat.DEFAULT_VIBRATE | NotificationCompat.DEFAULT_LIGHTS);

                } else {
                    mBuilder = new NotificationCompat.Builder(this)
                            .setSmallIcon(resId)
                            .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), getApplicationInfo().icon))
                            .setContentTitle(title)
                            .setContentText(msg)
                            .setAutoCancel(true)
                            .setWhen(System.currentTimeMillis())
                            .setSound(soundURI)
                            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                            .setContentIntent(contentIntent)
                            .setDefaults(NotificationCompat.DEFAULT_VIBRATE | NotificationCompat.DEFAULT_LIGHTS);
                }

                // Notification id
                int id = (int) Calendar.getInstance().getTimeInMillis();

                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);


                // The channel is created right before notify because on API 26 and above the
                // system drops a notification whose channel does not exist.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    createChannelId(notificationManager, soundURI);
                }
                // Display notification
                notificationManager.notify(id, mBuilder.build());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private void createChannelId(NotificationManager mNotificationManager, Uri soundURI) throws PackageManager.NameNotFoundException {
        String channelId = getPackageName();
        CharSequence channelName = "Notification";
        String description = "LorlaBex Games";
        int importance = NotificationManager.IMPORTANCE_HIGH;

        NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, importance);
        notificationChannel.setDescription(description);
        notificationChannel.enableLights(true);
        notificationChannel.setLightColor(Color.WHITE);
        notificationChannel.enableVibration(true);
        notificationChannel.setSound(soundURI, new AudioAttributes.Builder()
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                .build());
        notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});

        mNotificationManager.createNotificationChannel(notificationChannel);
    }
}
