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
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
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

    /** The locale's language, as "en". */
    public static String getLanguage(Locale locale) {
        return locale.getLanguage();
    }

    /** The IMEI where the app may read it, else null (Android 10 and later never give it). */
    @SuppressWarnings("deprecation")
    public static String getDeviceId(Context context) {
        try {
            return ((android.telephony.TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        } catch (Throwable t) {
            return null;
        }
    }

    /** The Wi-Fi interface's hardware address, as "aa:bb:..", else null. */
    public static String getMacAddress(Context context) {
        try {
            java.net.NetworkInterface wlan = java.net.NetworkInterface.getByName("wlan0");
            byte[] mac = wlan == null ? null : wlan.getHardwareAddress();
            if (mac == null) {
                return null;
            }
            StringBuilder text = new StringBuilder();
            for (byte b : mac) {
                text.append(text.length() == 0 ? "" : ":").append(String.format("%02x", b));
            }
            return text.toString();
        } catch (Throwable t) {
            return null;
        }
    }

    /** A UUID made from the Android id, the same on each start; null without one. */
    public static String getDeviceUUID(Context context) {
        String androidId = getAndroidId(context);
        return androidId == null ? null : java.util.UUID.nameUUIDFromBytes(androidId.getBytes(StandardCharsets.UTF_8)).toString();
    }

    /** 1 (low), 2 or 3 (high), by the device's memory: under 2 GB, under 4 GB, more. */
    public static int getDeviceLevel() {
        android.app.ActivityManager.MemoryInfo info = new android.app.ActivityManager.MemoryInfo();
        Activity activity = KGTools.getActivity();
        if (activity != null) {
            ((android.app.ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
        }
        long gb = 1024L * 1024L * 1024L;
        return info.totalMem < 2 * gb ? 1 : info.totalMem < 4 * gb ? 2 : 3;
    }

    /** HmacSHA256 of data keyed with key, in lower-case hex. */
    public static String encryptHmacSha256(String data, String key) throws NoSuchAlgorithmException, InvalidKeyException {
        javax.crypto.Mac mac = javax.crypto.Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        StringBuilder hex = new StringBuilder();
        for (byte b : mac.doFinal(data.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
