package com.lorlabex.tools;

import java.util.IllegalFormatException;

/** Null-tolerant string helpers: a null string reads as "". */
public final class StrUtil {

    /** Puts value in place of every placeholder in src, e.g. format("{0} gold", "{0}", "5"). */
    public static String format(String src, String placeholder, String value) {
        if (src == null) {
            return "";
        }
        if (placeholder == null || placeholder.isEmpty()) {
            return src;
        }
        return src.replace(placeholder, toString(value));
    }

    /** Each placeholder takes the value at its index; a count that differs changes nothing. */
    public static String format(String src, String[] placeholders, String... values) {
        if (placeholders == null || values == null || placeholders.length != values.length) {
            return toString(src);
        }
        String result = toString(src);
        for (int i = 0; i < placeholders.length; i++) {
            result = format(result, placeholders[i], values[i]);
        }
        return result;
    }

    /** String.format; a pattern that doesn't fit its arguments comes back as it is. */
    public static String formatStr(String fmt, Object... args) {
        if (fmt == null) {
            return "";
        }
        try {
            return String.format(fmt, args);
        } catch (IllegalFormatException e) {
            KGLog.w("[sdk-log]", "[StrUtil|formatStr] bad pattern: ", fmt, e);
            return fmt;
        }
    }

    public static String toString(Object obj) {
        return obj == null ? "" : obj.toString();
    }

    public static int length(String str) {
        return str == null ? 0 : str.length();
    }
}
