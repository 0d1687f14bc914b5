/*
 * Holds the device's FCM push token and the campaign fields of the most recent push as a single
 * eagerly created instance. initialize checks Google Play services, starts FirebaseApp with the
 * current activity and fetches the token asynchronously. The token reaches
 * ObterexSdk.notificationListener through onPushRegisterReady, both from initialize and from
 * fcmTokenRefresh, which the messaging service calls on a refresh. onResume spots an app launch
 * from a push by the GCM_PUSH_ACTION action set by the messaging service and then reports the
 * attached message once.
 */
package com.obterex.sdk.caffeine.gcm;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.obterex.sdk.ObterexSdk;
import com.obterex.sdk.caffeine.BaseCaffeineHelper;
import com.obterex.sdk.utils.ContextUtils;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGTools;

import dw.sdk.push.fcm.Version;

import org.json.JSONException;
import org.json.JSONObject;

public final class ObterexGcmHelper extends BaseCaffeineHelper {

    public static final String TAG = "sdk-log-push";

    public static final String GCM_PUSH_ACTION = "FP_GCM_PUSH_INTENT_ACTION";

    private static final ObterexGcmHelper instance = new ObterexGcmHelper();

    private String fcmPushToken = null;

    public String campaignId;
    public String notifId;
    public String notifName;
    public String messageSource;

    public static ObterexGcmHelper getInstance() {
        return instance;
    }

    static {
        // Runs once, when the class is first loaded.
        Version.print();
    }

    @Override
    public void initialize(JSONObject helperConfig) throws JSONException {
        // A second call has no effect once initialization has completed.
        if (isHelperInitialized()) {
            return;
        }
        // Make sure Google Play services are available
        if (!this.checkPlayServices()) {
            // Returning here leaves helperInitialized false, so a later call to initialize will
            // try again.
            return;
        }

        final Activity activity = ContextUtils.getCurrentActivity();
        // Initialize Firebase and fetch the device push token
        try {
            FirebaseApp firebaseApp = FirebaseApp.initializeApp(activity);
            if (firebaseApp == null) {
                Log.w(TAG, "[ObterexGcmHelper|initialize]==> FirebaseApp is null");
            } else {
                FirebaseInstanceId.getInstance().getInstanceId()
                        .addOnSuccessListener(activity, instanceIdResult -> {
                            String token = instanceIdResult.getToken();
                            KGLog.i(TAG, "[ObterexGcmHelper|initialize|getDevicePushToken|onSuccess] deviceToken: " + token);
                            fcmPushToken = token;
                            // A null or empty token is never passed to the listener.
                            if (ObterexSdk.notificationListener != null && !TextUtils.isEmpty(token)) {
                                ObterexSdk.notificationListener.onPushRegisterReady(true, token);
                            }
                        });
            }
        } catch (Exception e) {
            Log.w(TAG, "[ObterexGcmHelper|initialize|getDevicePushToken]==> firebaseApp init failed", e);
        }

        // These are set even when FirebaseApp is null or its setup threw, so initialize is not
        // retried in those cases.
        this.helperConfig = helperConfig;
        helperInitialized = true;
    }

    @Override
    public void setModuleInitialized(boolean moduleInitialized) {
        try {
            super.setModuleInitialized(moduleInitialized);

            // Resetting the module clears the stored token and all campaign fields, so the old
            // values are not kept.
            fcmPushToken = null;
            campaignId = null;
            notifId = null;
            notifName = null;
            messageSource = null;
        } catch (Throwable e) {
            Log.w(TAG, "ObterexGcmHelper.setModuleInitialized error", e);
        }
    }

    private boolean checkPlayServices() {
        try {
            final Activity activity = ContextUtils.getCurrentActivity();
            final int resultCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity);

            if (resultCode != ConnectionResult.SUCCESS) {
                Log.w(TAG, "[ObterexGcmHelper.checkPlayServices] This device is not supported");
                return false;
            }
            return true;
        } catch (Exception e) {
            // Any exception, for example one caused by no current activity, is treated as Play
            // services being unavailable.
            return false;
        }
    }

    public void fcmTokenRefresh(String refreshedToken) {
        // The token is stored even when it is empty, but only a non-empty token is passed on to
        // the listener.
        this.fcmPushToken = refreshedToken;
        KGLog.i(TAG, "[ObterexGcmHelper.fcmTokenRefresh] fcm deviceToken: ", fcmPushToken);

        if (ObterexSdk.notificationListener != null && !TextUtils.isEmpty(fcmPushToken)) {
            ObterexSdk.notificationListener.onPushRegisterReady(true, fcmPushToken);
        }
    }


    @Override
    public void onResume() {
        // Get the intent of the activity
        final String action = KGTools.getActivity().getIntent().getAction();
        KGLog.d_F(TAG, "ObterexGcmHelper.onResume intent.action: {0}", action);

        // Check if the user has been opened the app by clicking on a push notification
        if (GCM_PUSH_ACTION.equals(action)) {
            // Remove the action of the intent that we know when the application is in the bg
            KGTools.getActivity().getIntent().setAction(Intent.ACTION_MAIN);
            // Get the message that has been attached to the intent
            final String gcmMessage = KGTools.getActivity().getIntent().getStringExtra("gcm_message");
            // Remove the extra of the intent that might be kept when the app is not killed
            KGTools.getActivity().getIntent().removeExtra("gcm_message");

            KGLog.d_F(TAG, "ObterexGcmHelper.onResume.gcmMessage: {0}", gcmMessage);
            try {
                BaseCaffeineHelper.biClickPushNotification(gcmMessage);
            } catch (Throwable e) {
                Log.w(TAG, "ObterexGcmHelper.onResume bi report fail", e);
            }

            // The report above runs even when the message is empty; the listener is called only
            // when the message is non-empty.
            if (ObterexSdk.notificationListener != null && !TextUtils.isEmpty(gcmMessage)) {
                ObterexSdk.notificationListener.onReceivePushNotification("gcm_message", gcmMessage);
            }
        }
    }

    @Deprecated
    public void sendRegistrationToServer(String token) {
    }

}
