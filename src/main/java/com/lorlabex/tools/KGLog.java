package com.lorlabex.tools;

import android.util.Log;

import java.text.MessageFormat;

/**
 * 日志工具类: tagged logcat lines. The parts of a line are joined as they are; a Throwable as the
 * last part is logged with its stack trace. The *_F forms take a MessageFormat pattern ({0}, {1}).
 */
public final class KGLog {
    /** Turns on third-party debug modes; set by running "setprop log.tag.sdk-log-debug VERBOSE". */
    private static final String FORCE_DEBUG_TAG = "sdk-log-debug";

    public static boolean isForceDebug() {
        return Log.isLoggable(FORCE_DEBUG_TAG, Log.VERBOSE);
    }

    public static void d(String tag, Object... parts) {
        log(Log.DEBUG, tag, parts);
    }

    public static void i(String tag, Object... parts) {
        log(Log.INFO, tag, parts);
    }

    public static void w(String tag, Object... parts) {
        log(Log.WARN, tag, parts);
    }

    public static void e(String tag, Object... parts) {
        log(Log.ERROR, tag, parts);
    }

    public static void d_F(String tag, String pattern, Object... args) {
        Log.println(Log.DEBUG, tag, format(pattern, args));
    }

    public static void i_F(String tag, String pattern, Object... args) {
        Log.println(Log.INFO, tag, format(pattern, args));
    }

    public static void w_F(String tag, String pattern, Object... args) {
        Log.println(Log.WARN, tag, format(pattern, args));
    }

    public static void e_F(String tag, String pattern, Object... args) {
        Log.println(Log.ERROR, tag, format(pattern, args));
    }

    private static String format(String pattern, Object... args) {
        try {
            return MessageFormat.format(pattern, args);
        } catch (IllegalArgumentException e) {
            return pattern;
        }
    }

    private static void log(int priority, String tag, Object... parts) {
        StringBuilder line = new StringBuilder();
        int count = parts == null ? 0 : parts.length;
        Throwable error = null;
        if (count > 0 && parts[count - 1] instanceof Throwable) {
            error = (Throwable) parts[--count];
        }
        for (int i = 0; i < count; i++) {
            line.append(parts[i]);
        }
        if (error != null) {
            line.append('\n').append(Log.getStackTraceString(error));
        }
        Log.println(priority, tag, line.toString());
    }
}
