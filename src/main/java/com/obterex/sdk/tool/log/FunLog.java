/*
 * Logs to logcat under one fixed tag, gated by a static switch that starts from the build's debug
 * flag and can be changed at runtime by setLogEnable. The verbose, debug and info overloads and
 * the single-argument warn go through log, which splits long messages into pieces. The error
 * overloads, and the warn overloads taking a throwable or format arguments, call Log directly
 * without splitting. Format variants first build their text with format, which fills brace pairs
 * in order and appends any arguments left over.
 */
package com.obterex.sdk.tool.log;

import android.text.TextUtils;
import android.util.Log;

import com.obterex.sdk.tool.BuildConfig;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * 日志工具类
 */
public final class FunLog {
    //日志
    public static final String TAG = "F+Sdk";
    // logcat 有限长度，所有输出长度超过最长限制时，需要分行输出
    private static final int CHUNK_SIZE = 4000;
    /**
     * Starts false because BuildConfig.DEBUG is false in this build, so nothing prints until
     * setLogEnable(true) is called.
     */
    private static boolean DEBUG = BuildConfig.DEBUG;

    // 设定日志是否输出
    public static void setLogEnable(boolean enable) {
        FunLog.DEBUG = enable;
    }

    public static void v(String msg) {
        if (DEBUG) {
            log(Log.VERBOSE, msg);
        }
    }

    public static void v(String format, Object... args) {
        if (DEBUG) {
            log(Log.VERBOSE, format(format, args));
        }
    }

    public static void d(String msg) {
        if (DEBUG) {
            log(Log.DEBUG, msg);
        }
    }

    public static void d(String format, Object... args) {
        if (DEBUG) {
            log(Log.DEBUG, format(format, args));
        }
    }

    public static void i(String msg) {
        if (DEBUG) {
            log(Log.INFO, msg);
        }
    }

    public static void i(String format, Object... args) {
        if (DEBUG) {
            log(Log.INFO, format(format, args));
        }
    }

    public static void w(String msg) {
        if (DEBUG) {
            log(Log.WARN, msg);
        }
    }

    public static void w(String msg, Throwable tr) {
        if (DEBUG) Log.w(TAG, msg, tr);
    }

    public static void w(String format, Object... args) {
        if (DEBUG) Log.w(TAG, format(format, args));
    }

    public static void e(String msg) {
        if (DEBUG) Log.e(TAG, msg);
    }

    public static void e(String msg, Throwable tr) {
        if (DEBUG) Log.e(TAG, msg, tr);
    }

    public static void e(String format, Object... args) {
        if (DEBUG) Log.e(TAG, format(format, args));
    }

    /**
     * 真实的日志输出，考虑分行输出的情况
     *
     * @param level 日志等级
     * @param msg   要输出的日志
     */
    private static void log(int level, String msg) {
        if (msg == null) return;
        int length = msg.length();
        // 日志分行输出，避免 logcat 限制，导致丢失
        if (length >= CHUNK_SIZE) {
            int index = 0;
            int start;
            int end;
            while (index < length) {
                try {
                    start = index;
                    // end is a length, not an index: the smaller of what remains and CHUNK_SIZE. A
                    // 9000-character message prints as 0-4000, 4000-8000 and 8000-9000.
                    end = Math.min(length - index, CHUNK_SIZE);
                    switchLog(level, msg.substring(start, start + end));
                    index += CHUNK_SIZE;
                } catch (Exception e) {
                    // On any failure the loop stops, and the whole message is written once as a
                    // warning together with the exception.
                    Log.w(TAG, "[FunLog|log] print log info failed: " + msg, e);
                    break;
                }
            }
        } else {
            switchLog(level, msg);
        }
    }

    private static void switchLog(int level, String msg) {
        // Levels outside the five handled cases print nothing.
        switch (level) {
            case Log.ERROR:
                Log.e(TAG, msg);
                break;
            case Log.WARN:
                Log.w(TAG, msg);
                break;
            case Log.INFO:
                Log.i(TAG, msg);
                break;
            case Log.DEBUG:
                Log.d(TAG, msg);
                break;
            case Log.VERBOSE:
                Log.v(TAG, msg);
                break;
        }
    }

    private static String format(String format, Object... args) {
        try {
            // An empty format, or no arguments, returns the format unchanged; a null format comes
            // back as null, which log skips.
            if (!TextUtils.isEmpty(format) && args.length != 0) {
                StringBuilder sb = new StringBuilder(format.length() * 2);
                int strIndex, idx;
                int idxOpen = 0;
                int idxClose = 0;
                int idxClosedCount = 0;
                int argsIndex = 0;
                for (strIndex = 0, idx = 0, idxOpen = 0, idxClose = 0, idxClosedCount = 0; idx < format.length(); idx++) {
                    char ch = format.charAt(idx);
                    // A '}' that follows an unused '{' closes a placeholder, and the text between
                    // the braces is ignored, so both {} and {0} take the next argument in order.
                    if (ch == '{') {
                        idxOpen = idx;
                    } else if (ch == '}') {
                        idxClosedCount++;
                        idxClose = idx;
                    }
                    //获取到一对花括号，做分割符
                    if (idxClosedCount > 0 && idxClose > idxOpen && idxOpen >= strIndex) {
                        sb.append(format, strIndex, idxOpen);
                        // Arguments are used left to right; more placeholders than arguments
                        // throws here and ends in the catch block, which returns an empty string.
                        Object param = args[argsIndex];
                        // A throwable is expanded to its full stack trace on a new line instead of
                        // its toString.
                        if (param instanceof Throwable) {
                            sb.append('\n');
                            sb.append(getStackTrace((Throwable) param));
                        } else {
                            sb.append(param);
                        }
                        argsIndex++;
                        strIndex = idxClose + 1;
                        //重置
                        idxClosedCount = 0;
                        // Resetting idxOpen to 0 stops a later '}' with no '{' of its own from
                        // matching, because strIndex is now past 0.
                        idxOpen = 0;
                    }
                }
                sb.append(format, strIndex, format.length());
                // Arguments without a placeholder follow a dashed separator line, each as "
                // $<value>"; for example, "a{}" with arguments 1 and 2 gives "a1", the separator,
                // then " $<2>".
                if (argsIndex < args.length) {
                    sb.append("\n--------------------------------------------------\n");
                    while (argsIndex < args.length) {
                        Object param = args[argsIndex++];
                        if (param instanceof Throwable) {
                            sb.append('\n');
                            sb.append(getStackTrace((Throwable) param));
                        } else {
                            sb.append(" $<");
                            sb.append(param);
                            sb.append('>');
                        }
                    }
                }
                return sb.toString();
            }
            return format;
        } catch (Exception ex) {
            StringBuilder logsb = new StringBuilder(format.length() * 2);
            logsb.append("[FunLog|format] str format failed: ").append(format).append('#');
            for (Object param : args) {
                logsb.append(param).append('|');
            }
            // The failure is reported through w, so it too appears only while logging is enabled.
            w(logsb.toString(), ex);
            return "";
        }
    }

    //获取异常堆栈
    private static String getStackTrace(Throwable throwable) {
        Throwable tmp = throwable;
        while (tmp != null) {
            tmp = tmp.getCause();
        }
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        throwable.printStackTrace(pw);
        pw.flush();
        return sw.toString();
    }

    //版本号记录
    public static void logVersion(String name, String fpxVer, String sdkVer, String gcid) {
        // Uses the format overload with "F+Version" as the format and the joined text as its only
        // argument; the format has no braces, so the text follows the separator as " $<module:
        // ...>".
        d("F+Version", "module: " + name + " * fpxVer: " + fpxVer + " * sdkVer: " + sdkVer + "#" + gcid);
    }
}
