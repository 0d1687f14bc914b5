package com.obterex.sdk.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Base64;

import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGTools;

import java.nio.charset.StandardCharsets;
import java.util.TimeZone;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/** Facts of the device and the game's package, and the digests and ciphers the SDK's servers use. */
public class DeviceUtils {

    /** Lower-case hex MD5 of the text's UTF-8 bytes. */
    public static String md5(String text) {
        return KGTools.md5(text);
    }

    /**
     * Decrypts what a config server sends encrypted: Base64 of AES/ECB/PKCS5Padding, the key being
     * the game key's UTF-8 bytes (16, 24 or 32 of them).
     */
    public static String decryptAES(String base64, String key) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
        return new String(cipher.doFinal(Base64.decode(base64, Base64.DEFAULT)), StandardCharsets.UTF_8);
    }

    public static String getGameVersionName(Activity activity) {
        try {
            return activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return null;
        }
    }

    public static int getGameVersionCode(Activity activity) {
        try {
            return activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            return 0;
        }
    }

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /** A value of the app's meta-data in its manifest, as text; null where there is none. */
    public static String getAndroidActivityMetadataValue(String name) {
        try {
            Context context = KGTools.getAppContext();
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            Object value = metaData == null ? null : metaData.get(name);
            return value == null ? null : String.valueOf(value);
        } catch (Exception e) {
            KGLog.w("sdk-log-core", "[DeviceUtils|getAndroidActivityMetadataValue] ", name, e);
            return null;
        }
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getDeviceName() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public static String getCurrentTimeZone() {
        return TimeZone.getDefault().getID();
    }

    /** A UUID made from the Android id, the same on each start; null without one. */
    public static String getDeviceUUID(Context context) {
        String androidId = getAndroidId(context);
        return androidId == null ? null : java.util.UUID.nameUUIDFromBytes(androidId.getBytes(StandardCharsets.UTF_8)).toString();
    }
}
