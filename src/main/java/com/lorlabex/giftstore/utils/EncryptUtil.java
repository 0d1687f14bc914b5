package com.lorlabex.giftstore.utils;

import android.util.Base64;

import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGTools;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Request encryption of the gift store server (KGApi.mEncrypt): the request JSON goes as one
 * AES-CBC encrypted, Base64 "request_data" field with a "sign" header, and the reply comes back
 * encrypted the same way. The key, IV and sign secret are shared with the game's gift store
 * server; the build holds placeholders, like BasePaymentHelper's.
 */
public final class EncryptUtil {
    private static final String TAG = "[sdk-log-gift-store]";
    static final String AES_KEY = "YOUR_AES_KEY_16B";
    static final String AES_IV = "1234567890abcdef";
    static final String SIGN_SECRET = "YOUR_SIGN_SECRET";

    /**
     * md5 of "k1=v1&k2=v2&...&key=secret" in the map's (sorted) key order; null values are left
     * out, as the encrypted JSON leaves them out.
     */
    public static String createSign(TreeMap<String, String> map) {
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            if (entry.getValue() != null) {
                builder.append(entry.getKey()).append('=').append(entry.getValue()).append('&');
            }
        }
        builder.append("key=").append(SIGN_SECRET);
        return KGTools.md5(builder.toString());
    }

    /** "" when it fails. */
    public static String aesCBCEncrypt(String text) {
        try {
            byte[] bytes = cipher(Cipher.ENCRYPT_MODE).doFinal(text.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(bytes, Base64.NO_WRAP);
        } catch (Exception e) {
            KGLog.w(TAG, "[EncryptUtil|aesCBCEncrypt] failed", e);
            return "";
        }
    }

    /** "" when the text is no cipher text of this key. */
    public static String aesCBCDecrypt(String text) {
        try {
            byte[] bytes = cipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(text.trim(), Base64.DEFAULT));
            return new String(bytes, StandardCharsets.UTF_8);
        } catch (Exception e) {
            KGLog.w(TAG, "[EncryptUtil|aesCBCDecrypt] failed", e);
            return "";
        }
    }

    private static Cipher cipher(int mode) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(AES_KEY.getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(AES_IV.getBytes(StandardCharsets.UTF_8)));
        return cipher;
    }
}
