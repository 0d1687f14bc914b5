package com.fun.sdk.base.utils;

import com.lorlabex.sdk_community.KGEncrypt;
import com.lorlabex.tools.KGTools;

/** Signatures over KGEncrypt and KGTools. */
public final class FunEncrypt {

    /** HMAC-SHA256 of data under key, in Base64 on one line. */
    public static String hmacSHA256Encrypt(String key, String data) {
        return KGEncrypt.hmacSHA256Encrypt(key, data);
    }

    /** MD5 of the UTF-8 text, 32 lower-case hex digits. */
    public static String md5(String text) {
        return KGTools.md5(text);
    }
}
