package com.evnerio.mobmedia.creeksdk.creeklibrary.utils;

import android.content.Context;

/**
 * The module's report log: each line is tagged with the module it reports on and goes to the log
 * once init has run.
 */
public class LoganHelper {
    private static final String TAG = "Logan";
    private static boolean sInited = false;

    public static void init(Context context) {
        sInited = true;
    }

    public static boolean isLogaInited() {
        return sInited;
    }

    public static void w(String msg) {
        if (sInited) {
            LogHelper.w(TAG, msg);
        }
    }

    /** Lines go out as they are written, so there is nothing left to flush. */
    public static void f() {
    }

    public static void IXPlayerModuleReport(String action, String msg) {
        w("[IXPlayer] " + action + ": " + msg);
    }

    public static void DataStoreModuleReport(String action, String msg) {
        w("[DataStore] " + action + ": " + msg);
    }

    public static void RTMModuleReport(String action, String msg) {
        w("[RTM] " + action + ": " + msg);
    }

    public static void UserConfigureModuleReport(String action, String msg) {
        w("[UserConfigure] " + action + ": " + msg);
    }

    public static void GssModuleReport(String action, String msg) {
        w("[Gss] " + action + ": " + msg);
    }

    public static void AgoraModuleReport(String action, String msg) {
        w("[Agora] " + action + ": " + msg);
    }

    public static void DownloadFileModuleReport(String action, String msg) {
        w("[DownloadFile] " + action + ": " + msg);
    }

    public static void ixReportLoganMessage(String action, String msg) {
        w("[IX] " + action + ": " + msg);
    }
}
