/*
 * Null-guard helpers: a null string becomes the empty string or the caller's default.
 */
package com.obterex.sdk.payment.utils;

public final class SdkTool {
    public static String fixNull(String value) {
        return value == null ? "" : value;
    }

    public static String fixNull(String value, String defValue) {
        return value == null ? defValue : value;
    }
}
