package com.obterex.sdk.tool.util;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

/**
 * The process's context, set by FPFileProvider as the process starts, and small checks the tools
 * share.
 */
public final class FPTool {
    private static Context sContext;

    public static void setContext(Context context) {
        sContext = context;
    }

    public static Context getContext() {
        return sContext;
    }

    /** The application, where the provider's context is one, serves as the context. */
    public static void setApplication(Application application) {
        sContext = application;
    }

    public static boolean hasPermission(Activity activity, String permission) {
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }
}
