/*
 * Runs the "open_Notification" popup callback as a round trip through the system settings screen.
 * consumeInnerEvent saves the event's ids to shared preferences under one key, registers a
 * lifecycle callback under the same key and opens this app's details page in settings. When the
 * activity next starts, checkAndHandlePendingEvent reads and deletes that saved record. If
 * notifications are now on, it reports a "gameEvent" through PopupUniversalSDK. checkSkipEvent
 * lets callers drop the event entirely when notifications are already enabled.
 */
package com.obterex.popupuniversal.utils;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationManagerCompat;

import com.fun.sdk.base.FunSdk;
import com.fun.sdk.base.lifecycle.FunLifecycle;
import com.fun.sdk.base.log.FunLog;
import com.fun.sdk.base.utils.FunJson;
import com.fun.sdk.base.utils.FunSPref;
import com.obterex.popupuniversal.PopupUniversalSDK;

import org.json.JSONObject;

public final class SdkTool {

    /**
     * Serves both as the shared-preferences key for the pending record and as the key the
     * lifecycle callback is registered under.
     */
    public static final String K__PUSH_GUIDANCE__OPEN_NOTIFICATION = "push_guidance.open_Notification";

    /**
     * True only for the open_Notification callback while notifications are already enabled; every
     * other callback is never skipped.
     */
    public static boolean checkSkipEvent(String callback) {
        if (K__OPEN_NOTIFICATION.equals(callback)) {
            return SdkTool.isNotificationsEnabled();
        }
        return false;
    }

    private static final String K__OPEN_NOTIFICATION = "open_Notification";
    /**
     * Returns true whenever it took the open_Notification callback, even if settings failed to
     * open, so callers handle every other callback themselves.
     */
    public static boolean consumeInnerEvent(String eventID, String callback, String popupID) {
        if (K__OPEN_NOTIFICATION.equals(callback)) {
            JSONObject dataJson = new JSONObject();
            FunJson.put(dataJson, "event_id", eventID);
            FunJson.put(dataJson, "callback", callback);
            FunJson.put(dataJson, "popup_id", popupID);
            // Saved before leaving the app so the record outlives the trip to settings; a second
            // call overwrites the earlier record.
            FunSPref.putStr(FunSdk.getAppContext(), K__PUSH_GUIDANCE__OPEN_NOTIFICATION, dataJson.toString());
            FunSdk.registerLifecycleCallback(K__PUSH_GUIDANCE__OPEN_NOTIFICATION, SdkTool.obtainLifecycleCallback());
            FunLog.i("{0} > SdkTool.consumeInnerEvent open_Notification", "FPPopupUniversalSDK");
            String packageName = FunSdk.getAppContext().getPackageName();
            try {
                Intent mIntent = new Intent();
                mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                mIntent.setData(Uri.fromParts("package", packageName, null));
                // A failure here is only logged; the saved record and callback stay in place, so
                // the next start still runs the check.
                FunSdk.getActivity().startActivity(mIntent);
            } catch (Throwable e) {
                Log.w("F+Sdk", "FPPopupUniversalSDK > SdkTool.consumeInnerEvent open settings fail", e);
            }
            return true;
        }
        return false;
    }

    /**
     * Each call builds a new callback whose onStarted runs the pending-event check.
     */
    public static FunLifecycle.LifecycleCallback obtainLifecycleCallback() {
        return new FunLifecycle.LifecycleCallback() {
            @Override
            public void onStarted() {
                FunLog.d("{0} > SdkTool.obtainLifecycleCallback.onStarted", "FPPopupUniversalSDK");
                SdkTool.checkAndHandlePendingEvent();
            }
        };
    }

    public static void checkAndHandlePendingEvent() {
        String dataText = FunSPref.getStr(FunSdk.getActivity(), K__PUSH_GUIDANCE__OPEN_NOTIFICATION);
        if (TextUtils.isEmpty(dataText)) {
            FunLog.d("{0} > SdkTool.checkAndHandlePendingEvent: cache is empty", "FPPopupUniversalSDK");
            return;
        }
        // Removed before the check, so a record is handled at most once; if notifications are
        // still off, it is dropped and nothing is reported.
        FunSPref.remove(FunSdk.getActivity(), K__PUSH_GUIDANCE__OPEN_NOTIFICATION);
        if (isNotificationsEnabled()) {
            JSONObject object = FunJson.toJObject(dataText);
            JSONObject eventData = new JSONObject();
            // Keys are renamed on the way out, e.g.
            // {"event_id":"e1","callback":"open_Notification","popup_id":"p1"} becomes
            // {"eventData":"open_Notification","eventID":"e1","popupID":"p1"}.
            FunJson.put(eventData, "eventData", FunJson.optString(object, "callback", ""));
            FunJson.put(eventData, "eventID", FunJson.optString(object, "event_id", ""));
            FunJson.put(eventData, "popupID", FunJson.optString(object, "popup_id", ""));
            JSONObject gameEvent = PopupUniversalSDK.getInstance().buildJson(0, "gameEvent", "ok", eventData);
            PopupUniversalSDK.getInstance().callbackData(gameEvent);
        }
    }

    public static boolean isNotificationsEnabled() {
        try {
            // Any exception from the lookup is treated as notifications disabled.
            boolean isEnabled = NotificationManagerCompat.from(FunSdk.getAppContext()).areNotificationsEnabled();
            FunLog.d("{0} > SdkTool.isNotificationsEnabled enabled: {1}", "FPPopupUniversalSDK", isEnabled);
            return isEnabled;
        } catch (Throwable e) {
            Log.w("F+Sdk", "FPPopupUniversalSDK > SdkTool.isNotificationsEnabled error", e);
            return false;
        }
    }

}
