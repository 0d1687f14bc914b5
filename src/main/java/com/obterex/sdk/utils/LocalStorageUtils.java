/*
 * Wraps one private SharedPreferences file, looked up again from KGTools' app context on each
 * call, with typed save, read and remove helpers. Writes use apply, so memory changes at once
 * while the disk write happens in the background. writeObject and readObject pass Serializable
 * values through ObjectSerializer as Base64 text under a string key. The subscription and
 * push-token helpers are fixed uses of save, retrieve and wipe.
 */
package com.obterex.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGTools;

import java.io.Serializable;

/** The SDK's key-value store: the app's shared preferences "com.obterex.sdk". */
public class LocalStorageUtils {
    private static final String PREFS_NAME = "com.obterex.sdk";

    private static SharedPreferences prefs() {
        return KGTools.getAppContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static void save(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public static void save(String key, long value) {
        prefs().edit().putLong(key, value).apply();
    }

    public static String retrieve(String key, String defaultValue) {
        return prefs().getString(key, defaultValue);
    }

    public static long retrieveLong(String key, long defaultValue) {
        return prefs().getLong(key, defaultValue);
    }

    public static void wipe(String key) {
        prefs().edit().remove(key).apply();
    }

    public static void writeObject(String key, Serializable object) {
        // If serialization throws, save is never reached, so the key keeps its old value and only
        // a warning is logged.
        try {
            save(key, ObjectSerializer.serialize(object));
        } catch (Exception e) {
            KGLog.w("sdk-log-core", "[LocalStorageUtils|writeObject] ", key, e);
        }
    }

    public static Object readObject(String key) {
        try {
            // A key that was never written reads as null text, which deserialize turns into null.
            // Stored text that no longer deserializes is logged and also gives null, so callers
            // cannot tell the two cases apart.
            return ObjectSerializer.deserialize(retrieve(key, null));
        } catch (Exception e) {
            KGLog.w("sdk-log-core", "[LocalStorageUtils|readObject] ", key, e);
            return null;
        }
    }

    /** The subscriptions that a payment helper has sent to its server (serialized text), or null. */
    public static String getSubscriptionLocalSave(String key) {
        return retrieve(key, null);
    }

    public static void saveSubscriptionToLocal(String key, String value) {
        save(key, value);
    }

    /** Forgets the push token that the GCM registration saved. */
    public static void clearGooglePushTokenCaffine() {
        wipe("google_gmc_push_token");
    }
}
