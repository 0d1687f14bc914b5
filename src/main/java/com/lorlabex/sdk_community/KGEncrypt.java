/*
 * Computes an HMAC-SHA256 of UTF-8 data under a UTF-8 key, returned as raw bytes or as single-line
 * Base64.
 */
package com.lorlabex.sdk_community;

import android.util.Base64;

import com.lorlabex.tools.KGLog;

import java.nio.charset.Charset;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class KGEncrypt {

    public static String hmacSHA256Encrypt(String key, String data) {
        // NO_WRAP keeps the output on one line; a failed calculation yields an empty string.
        return Base64.encodeToString(hmacSHA256EncryptToBytes(key, data), Base64.NO_WRAP);
    }

    public static byte[] hmacSHA256EncryptToBytes(String key, String data) {

        byte[] encodeBytes;

        try {
            Mac sha256 = Mac.getInstance("HmacSHA256");
            SecretKeySpec secretKey = new SecretKeySpec(key.getBytes(Charset.forName("UTF-8")), "HmacSHA256");

            sha256.init(secretKey);

            encodeBytes = sha256.doFinal(data.getBytes(Charset.forName("UTF-8")));
        } catch (Exception e) {
            KGLog.w("KGEncrypt", "[KGEncrypt|encodeHmacSHA256Bytes] calculate failure: " + data, e);
            encodeBytes = new byte[0];
        }

        return encodeBytes;
    }
}
