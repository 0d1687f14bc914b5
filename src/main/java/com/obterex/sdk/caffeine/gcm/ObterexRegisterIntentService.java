/*
 * Fetches a GCM registration token for the sender set through setSenderId and registers it with
 * the push server. sendRegistrationTokenToCaffeine first hands the token to the Helpshift module
 * when that module is enabled. It then builds a parameter bundle, signs it with MD5, and posts it
 * as JSON through a shared Volley queue to the sandbox or live endpoint. A response status of "1"
 * saves the token locally and reports success to the SDK listener; other outcomes report failure.
 * setSenderId, and setPushServer if used, must run before the service starts, because
 * onHandleIntent does nothing but log when senderId is null.
 */
package com.obterex.sdk.caffeine.gcm;

import android.app.Activity;
import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.obterex.sdk.ObterexSdk;
import com.obterex.sdk.internal.UserInfo;
import com.obterex.sdk.rum.ObterexRum;
import com.obterex.sdk.utils.ContextUtils;
import com.obterex.sdk.utils.DeviceUtils;
import com.obterex.sdk.utils.LocalStorageUtils;
import com.obterex.sdk.utils.RuntimeConstantsUtils;
import com.google.android.gms.iid.InstanceID;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Gets a GCM token for the configured sender and registers it with the push server. When no valid
 * token is returned, it records a monitoring event and restarts itself, at most MAX_RESTARTS times
 * in a row.
 */
public class ObterexRegisterIntentService extends IntentService {
    private static final String LOG_TAG = ObterexRegisterIntentService.class.getSimpleName();

    /**
     * Left non-final so that setPushServer can replace both endpoints at runtime.
     */
    private static String API_ADD_DEVICE_DEV = "https://push-dev.example/apis/device/add";
    private static String API_ADD_DEVICE_PRO = "https://push.example/apis/device/add";
    private static final String SALT = "SALT_PLACEHOLDER";
    /**
     * Static, so the Volley callbacks read whatever token the latest run stored, which may differ
     * if another run finished in between.
     */
    private static String regToken;
    private static String senderId;
    /**
     * Created lazily on first send and then reused by every later registration.
     */
    private static RequestQueue requestQueue;

    /**
     * Token values that are treated like a null token: they are not sent, and they trigger the
     * restart and monitoring path.
     */
    private static final List<String> GCM_PUSH_EXCEPTION_TOKEN = Arrays.asList("MESSENGER", "BLACKLISTED");

    /** The restarts in a row so far, carried by the restart's intent. */
    private static final String EXTRA_RESTARTS = "restarts";
    private static final int MAX_RESTARTS = 3;


    private void sendRegistrationTokenToCaffeine() {
        // The Helpshift module gets the token before server registration, whatever the server
        // later answers.
        if (ObterexSdk.isModuleEnabled("helpshift")) {
            Bundle helpshiftBundle = new Bundle();
            helpshiftBundle.putString("reg_id", regToken);
            ObterexSdk.callApi("helpshift.registerDeviceToken", new Class<?>[]{Bundle.class}, helpshiftBundle);
        }
        UserInfo user = ContextUtils.getCurrentUser();
        Bundle params = new Bundle();
        params.putString("game_id", ContextUtils.getGameId());
        params.putString("obterex_id", user.getUid());
        // game_user_id is sent, and therefore signed, only when the user has one.
        if (user.getGameUserId() != null) {
            params.putString("game_user_id", user.getGameUserId());
        }

        params.putString("push_type", "gcm");
        params.putString("os_type", "Android");
        params.putString("os_version", DeviceUtils.getOsVersion());
        params.putString("device_info", DeviceUtils.getDeviceName());
        // A language code set on the SDK takes precedence over the runtime language code.
        if (ObterexSdk.gameLanguageCode != null) {
            params.putString("lang", ObterexSdk.gameLanguageCode);
        } else {
            params.putString("lang", RuntimeConstantsUtils.getLanguageCode());
        }
        params.putString("push_token", regToken);

        Activity activity = ContextUtils.getCurrentActivity();
        String versionCode = Integer.toString(DeviceUtils.getGameVersionCode(activity));
        String versionName = DeviceUtils.getGameVersionName(activity);
        params.putString("client_version", versionName);

        String timezone = DeviceUtils.getCurrentTimeZone();
        if (timezone != null) {
            params.putString("timezone", timezone);
        }

        // Sign the sorted parameter values joined with '#' plus the salt
        List<String> keysList = new ArrayList<String>(params.keySet());
        // Sorting fixes the order of the signed values independently of bundle iteration; for a
        // bundle holding only game_id=7 and lang=en, the signed string would be "7#en#" followed
        // by the salt.
        Collections.sort(keysList);

        List<String> valuesList = new ArrayList<String>();
        for (String key : keysList) {
            valuesList.add(params.getString(key));
        }
        String results = TextUtils.join("#", valuesList);
        String signValues = results + "#" + SALT;
        String sign = DeviceUtils.md5(signValues);
        // s is added after signing, so the signature never covers itself.
        params.putString("s", sign);

        // Every value, including s, is sent as a string; on a JSONException the method returns
        // without sending and without notifying the listener.
        JSONObject json = new JSONObject();
        try {
            for (String k : params.keySet()) {
                json.put(k, params.getString(k));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }

        String registerUrl;
        // Only an environment of exactly "sandbox" selects the development endpoint; every other
        // value uses the live one.
        if (RuntimeConstantsUtils.getEnvironment().equals("sandbox")) {
            registerUrl = API_ADD_DEVICE_DEV;
        } else {
            registerUrl = API_ADD_DEVICE_PRO;
        }
        Log.i(LOG_TAG, "SendRegistrationTokenToCaffeine registerUrl = " + registerUrl + " params = " + params.toString());
        if (requestQueue == null) {
            // The queue is built from the current activity's application context, so the first
            // send needs an activity to be available.
            requestQueue = Volley.newRequestQueue(ContextUtils.getCurrentActivity().getApplicationContext());
        }
        JsonObjectRequest req = new JsonObjectRequest(registerUrl, json, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // The status is compared as the string "1"; a missing status key throws a
                    // JSONException and is reported as failure.
                    if (response.getString("status").equals("1")) {
                        Log.i(LOG_TAG, "Succeed to send registration token to server: " + regToken);
                        // On success the token is stored under this key; a non-"1" status clears
                        // the stored token instead.
                        LocalStorageUtils.save("google_gmc_push_token", regToken);

                        if (ObterexSdk.notificationListener != null) {
                            ObterexSdk.notificationListener.onPushRegisterReady(true, regToken);
                        }
                    } else {
                        Log.e(LOG_TAG, "Failed to send registration token to server");
                        LocalStorageUtils.clearGooglePushTokenCaffine();

                        if (ObterexSdk.notificationListener != null) {
                            ObterexSdk.notificationListener.onPushRegisterReady(false, regToken);
                        }
                    }
                } catch (JSONException e) {
                    Log.e(LOG_TAG, "Failed to send registration token to server");
                    e.printStackTrace();

                    if (ObterexSdk.notificationListener != null) {
                        ObterexSdk.notificationListener.onPushRegisterReady(false, regToken);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network or HTTP error only notifies the listener; unlike a rejected status, it
                // leaves any stored token in place.
                error.printStackTrace();
                Log.e(LOG_TAG, "Failed to send registration token to server");

                if (ObterexSdk.notificationListener != null) {
                    ObterexSdk.notificationListener.onPushRegisterReady(false, regToken);
                }
            }
        });
        requestQueue.add(req);
    }

    public ObterexRegisterIntentService() {
        // Names the IntentService worker thread after this class.
        super(LOG_TAG);
    }

    public static void setSenderId(String senderId) {
        ObterexRegisterIntentService.senderId = senderId;
    }

    /** Points the device registration (sandbox and live alike) at the push server of that base URL. */
    public static void setPushServer(String baseUrl) {
        // Both environments get the same URL, so the sandbox check no longer changes the endpoint.
        API_ADD_DEVICE_DEV = baseUrl + "/apis/device/add";
        API_ADD_DEVICE_PRO = baseUrl + "/apis/device/add";
    }

    private void startServiceAgain(int restarts) {
        Log.i(LOG_TAG, "startServiceAgain");
        // The restart is started from the current activity and carries the updated counter, so a
        // later failure knows how many restarts have already happened.
        Activity activity = ContextUtils.getCurrentActivity();
        activity.startService(new Intent(activity, ObterexRegisterIntentService.class).putExtra(EXTRA_RESTARTS, restarts));
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (senderId != null) {
            try {
                InstanceID instanceID = InstanceID.getInstance(this);
                // A blocking network call, which runs on the IntentService worker thread and not
                // on the main thread.
                regToken = instanceID.getToken(senderId, "GCM", null);
                Log.i(LOG_TAG, "GCM registration token: " + regToken);
                // A null token or one listed in GCM_PUSH_EXCEPTION_TOKEN skips registration.
                if (regToken != null && !GCM_PUSH_EXCEPTION_TOKEN.contains(regToken)) {
                    // Send token to your server
                    sendRegistrationTokenToCaffeine();
                } else {
                    Log.e(LOG_TAG, "sendRegistrationTokenToCaffeine  regToken ==null");
                    // The service restarts right away on an invalid token, up to MAX_RESTARTS times
                    // in a row, and each such attempt records one exception event.
                    int restarts = intent.getIntExtra(EXTRA_RESTARTS, 0);
                    // The first intent has no extra and reads 0; it restarts with 1, then 2, then
                    // 3, and a run reading 3 stops, so there are at most four attempts in total.
                    if (restarts < MAX_RESTARTS) {
                        startServiceAgain(restarts + 1);
                    }
                    //开始监控 get_gcm_push_token 这个服务的服务质量数据
                    UserInfo user = ContextUtils.getCurrentUser();
                    // A user without a uid is reported with an empty id.
                    String userId = user.getUid() != null ? user.getUid() : "";
                    String requestId = UUID.randomUUID().toString();
                    long now = System.currentTimeMillis();


                    // Recorded on every invalid token, including the last attempt that no longer
                    // restarts; start and end times are the same instant.
                    ObterexRum.getInstance().traceServiceMonitoring("get_gcm_push_token", "GoogleCloudMessaging", "exception",
                            1, 0, 0, userId, requestId,
                            "sdk", now, now);


                }
            } catch (Exception e) {
                // Exceptions from the token request are logged and reported to the listener, and do not trigger a restart.
                e.printStackTrace();
                Log.e(LOG_TAG, "Error getting registration token");
                if (ObterexSdk.notificationListener != null) {
                    ObterexSdk.notificationListener.onPushRegisterReady(false, regToken);
                }
            }
        } else {
            // Nothing is requested and the listener is not called; setSenderId must run before the
            // service starts.
            Log.w(LOG_TAG, "Calling onHandleIntent(), but senderId is null");
        }
    }
}
