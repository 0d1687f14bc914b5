package com.fun.sdk.base.log;

/**
 * The fun base's log: the same lines as com.obterex.sdk.tool.log.FunLog (tag "F+Sdk", "{}"
 * placeholders, a Throwable argument as its stack), which writes them.
 */
public final class FunLog {

    public static void setLogEnable(boolean enable) {
        com.obterex.sdk.tool.log.FunLog.setLogEnable(enable);
    }

    public static void d(String msg) {
        com.obterex.sdk.tool.log.FunLog.d(msg);
    }

    public static void d(String format, Object... args) {
        com.obterex.sdk.tool.log.FunLog.d(format, args);
    }

    public static void i(String format, Object... args) {
        com.obterex.sdk.tool.log.FunLog.i(format, args);
    }

    public static void w(String format, Object... args) {
        com.obterex.sdk.tool.log.FunLog.w(format, args);
    }

    public static void e(String msg) {
        com.obterex.sdk.tool.log.FunLog.e(msg);
    }

    public static void e(String msg, Throwable tr) {
        com.obterex.sdk.tool.log.FunLog.e(msg, tr);
    }
}
