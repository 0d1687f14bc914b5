/*
 * Receives GCM push messages and turns them into either a Helpshift hand-off or a system
 * notification. onMessageReceived copies the campaign fields of each payload onto the shared
 * ObterexGcmHelper singleton and reports delivery when the SDK is installed. Pushes whose origin
 * is "helpshift" go to the SDK listener and to a Helpshift class reached by reflection. Every
 * other push goes to sendNotification, which shows a notification built on a custom layout only
 * while the app is not in the foreground. The notification's tap intent carries the whole payload
 * as JSON. playSound keeps a static Ringtone cache that is shared across service instances.
 */
package com.obterex.sdk.caffeine.gcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RemoteViews;

import com.obterex.sdk.ObterexSdk;
import com.obterex.sdk.utils.ContextUtils;
import com.obterex.sdk.utils.ReflectionUtils;
import com.google.android.gms.gcm.GcmListenerService;

import java.util.Calendar;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class ObterexGcmListenerService extends GcmListenerService {
    private static final String LOG_TAG = ObterexGcmListenerService.class.getSimpleName();

    /**
     * Applied in sendNotification only when vibration is enabled on the helper and the app's
     * manifest requests the VIBRATE permission.
     */
    private static final long[] VIBRATE_PATTERN = {500L};
    private static final int REQUEST_CODE = 0;
    /**
     * Cached ringtone for playSound, keyed by mRingtoneFileName; both are static, so the cache
     * outlives each service instance.
     */
    private static Ringtone mRingtone;
    private static String mRingtoneFileName;
    /**
     * Creates a remote view for the custom notification layout.
     *
     * @param context
     * @return Remote view to populate the notification fields.
     */
    private RemoteViews createRemoteViews(Context context, String title, String messageText) {
        Resources resources = context.getResources();
        // Each resource is looked up by name in the host app's package, so the app must ship these
        // layout, id and drawable names; getIdentifier returns 0 for any it lacks.
        int viewId = resources.getIdentifier("custom_notification", "layout", context.getPackageName());
        int iconId = resources.getIdentifier("notification_icon", "id", context.getPackageName());
        int titleId = resources.getIdentifier("notification_title", "id", context.getPackageName());
        int contentId = resources.getIdentifier("notification_content", "id", context.getPackageName());

        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), viewId);

        int appDrawableId = resources.getIdentifier("app_icon", "drawable", context.getPackageName());
        remoteViews.setTextViewText(titleId, title);
        remoteViews.setTextViewText(contentId, messageText);
        remoteViews.setImageViewResource(iconId, appDrawableId);

        return  remoteViews;

    }

    /**
     * Create and show a simple notification containing the received GCM message.
     *
     * @param message GCM message received.
     */
    private void sendNotification(String message, String audioFileName, Bundle bundle) {
        PackageManager packageManager = getPackageManager();
        boolean isAppInForeground = false;
        try {
            // If the foreground check throws, the flag stays false, so the notification is still
            // shown.
            isAppInForeground = ContextUtils.getIsAppInForeground();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            Log.d(LOG_TAG, "isAppInForeground: " + isAppInForeground + ", don't show notification");

            if (!isAppInForeground) {
                // getLaunchIntentForPackage returns null when the package has no launcher
                // activity; the NullPointerException from setAction then lands in the outer catch,
                // and no notification is shown.
                Intent launchIntent = packageManager.getLaunchIntentForPackage(getPackageName())
                        .setAction("FP_GCM_PUSH_INTENT_ACTION");
                JSONObject json = new JSONObject();
                // Each extra is copied into the JSON object separately; a JSONException for one
                // key drops only that key, and the rest are still copied.
                for (String key : bundle.keySet()) {
                    try {
                        json.put(key, bundle.get(key));
                    } catch (JSONException e) {
                    }
                }
                Log.i(LOG_TAG, "gcm_message json toString = " + json.toString());
                launchIntent.putExtra("gcm_message", json.toString());

                Log.i(LOG_TAG, "Create Pending Intent.");

                // A random request code gives every message its own PendingIntent, so a newer
                // notification does not replace the gcm_message extra of an older one;
                // FLAG_ONE_SHOT lets each intent fire once.
                PendingIntent intent = PendingIntent.getActivity(this, UUID.randomUUID().hashCode(), launchIntent, PendingIntent.FLAG_ONE_SHOT);

                Context appContext = getApplicationContext();
                String title = "GCM Message";
                // Prefers an app-supplied fp__gcm_icon drawable and falls back to the application
                // icon when the name lookup returns 0.
                int iconId = appContext.getResources().getIdentifier("fp__gcm_icon", "drawable", appContext.getPackageName());
                if (iconId == 0) {
                    iconId = getApplicationInfo().icon;
                }
                // A labelRes of 0 means the manifest label is a literal string, so
                // getApplicationLabel is used; a positive value is resolved as a string resource;
                // any other value keeps "GCM Message".
                int labelRes = getApplicationInfo().labelRes;
                if (labelRes == 0) {
                    title = packageManager.getApplicationLabel(getApplicationInfo()).toString();
                } else if (labelRes > 0) {
                    title = getString(labelRes);
                }

                RemoteViews remoteView = createRemoteViews(appContext, title, message);

                Uri soundUri =  RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

                // A payload audio_file_name becomes a URI for a raw resource with that name in the
                // app package; without it the system default notification sound is used.
                if (audioFileName != null) {

                    Log.i(LOG_TAG, "GCM notification audioFileName = " + audioFileName);

                    soundUri = Uri.parse("android.resource://" + appContext.getPackageName() + "/raw/" + audioFileName);

                }

                NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                        .setSmallIcon(iconId)
                        .setContent(remoteView)
                        .setAutoCancel(true)
                        .setWhen(System.currentTimeMillis())
                        .setSound(soundUri)
                        .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                        .setContentIntent(intent)
                        .setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);


                // Vibration is added only when the helper enables it and the manifest requests the
                // VIBRATE permission; otherwise only DEFAULT_VIBRATE from setDefaults applies.
                if (ObterexGcmHelper.getInstance().isEnableVibrate()) {
                    PackageInfo info = packageManager.getPackageInfo(getPackageName(), PackageManager.GET_PERMISSIONS);
                    String[] permissions = info.requestedPermissions;

                    if (permissions != null) {
                        for (String perm : permissions) {
                            if (perm.equals("android.permission.VIBRATE")) {
                                notificationBuilder.setVibrate(VIBRATE_PATTERN);
                            }
                        }
                    }
                }

                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                // The int cast keeps only the low 32 bits of the current milliseconds, so each
                // message gets a different id and does not replace earlier notifications unless
                // two arrive in the same millisecond.
                int notifyId = (int) Calendar.getInstance().getTimeInMillis();

                Notification notification = notificationBuilder.build();

                notificationManager.notify(notifyId, notification);
            }
        } catch (Exception exc) {
            // Every failure while building or posting the notification is printed and swallowed,
            // so onMessageReceived still returns normally.
            exc.printStackTrace();
        }

    } //end of sendNotification

    /**
     * Implementation of GcmListenerService.onMessageReceived. Log the message and send a notification.
     *
     * @param from    GCM sender id.
     * @param data    Received data bundle.
     * @see com.google.android.gms.gcm.GcmListenerService#onMessageReceived(String, android.os.Bundle)
     */
    @Override
    public void onMessageReceived (String from, Bundle data) {
        Log.d(LOG_TAG, "From: " + from);
        Log.d(LOG_TAG, "onMessageReceived data = " + data.toString());

        String message = data.getString("message");
        Log.d(LOG_TAG, "Message: " + message);

        // Each message overwrites these four shared fields before the delivered report is
        // triggered; a key missing from the payload stores null.
        ObterexGcmHelper.getInstance().campaignId = data.getString("campaign_id");
        ObterexGcmHelper.getInstance().notifId = data.getString("notif_id");
        ObterexGcmHelper.getInstance().notifName = data.getString("notif_name");
        ObterexGcmHelper.getInstance().messageSource = data.getString("source");

        if (ObterexSdk.isSdkInstalled()) {
            ObterexGcmHelper.getInstance().caffeinePushEventReport("delivered");
        }

        String pushType = data.getString("origin");
        // Only an exact "helpshift" origin takes this branch; a missing origin or any other value
        // goes to sendNotification.
        if (pushType != null && pushType.equals("helpshift")) {
            if (ObterexSdk.notificationListener != null) {
                // The alert field is preferred when present, even if its value is null; otherwise
                // the message text is passed on.
                String helpshiftAlert = data.containsKey("alert") ? data.getString("alert") : message;

                ObterexSdk.notificationListener.onReceivePushNotification("helpshift", helpshiftAlert);
            }

            try {
                // The Helpshift class is reached by name, so this class has no compile-time link
                // to it; initHelpshift runs first, then handlePush gets this service and the raw
                // bundle, and any reflection failure is only printed.
                ReflectionUtils.invokeInstanceMethod("com.obterex.sdk.helpshift.ObterexHelpshift", "initHelpshift", null, new Object[0]);
                ReflectionUtils.invokeInstanceMethod("com.obterex.sdk.helpshift.ObterexHelpshift", "handlePush", new Class<?>[]{GcmListenerService.class, Bundle.class}, new Object[]{this, data});
            } catch (Exception exc) {
                exc.printStackTrace();
            }
        } else {

            // Passed through unchanged; sendNotification turns it into a raw resource sound URI.
            String audioFileName = data.getString("audio_file_name");

            sendNotification(message, audioFileName, data);
        }
    }

    public void playSound(String audioFileName) {


        // The ringtone is cached in a static field. It is created again when audioFileName
        // differs from the cached one.
        if (mRingtone == null || !TextUtils.equals(audioFileName, mRingtoneFileName)) {
            Log.i(LOG_TAG, "----------初始化铃声----------");
            Context context = getApplicationContext();
            Resources r = context.getResources();
            // Resolves the raw resource by name to its numeric id, and the URI is built from that
            // id rather than the name; a missing name gives id 0.
            int resIdentifier = r.getIdentifier(audioFileName, "raw", context.getPackageName());
            Uri soundUri = Uri.parse("android.resource://" + context.getPackageName() + "/" + resIdentifier);
            mRingtone = RingtoneManager.getRingtone(context.getApplicationContext(), soundUri);
            mRingtoneFileName = audioFileName;
        }


        // A ringtone that is already playing is left alone, so repeated calls do not restart the
        // sound.
        boolean isPlaying = mRingtone.isPlaying();
        if(!isPlaying){
            Log.i(LOG_TAG, "--------------播放铃声---------------" + isPlaying);
            mRingtone.play();
        }

    }


} //End of Class
