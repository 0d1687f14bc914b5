/*
 * One static helper that formats with the default locale read at each call.
 */
package com.fun.sdk.base.utils;

import java.util.Locale;

public final class FunStrUtil {

    /** String.format in the device's locale. */
    public static String format(String format, Object... args) {
        return String.format(Locale.getDefault(), format, args);
    }
}
