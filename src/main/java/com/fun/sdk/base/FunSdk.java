package com.fun.sdk.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.fun.sdk.base.interfaces.BIInterface;
import com.fun.sdk.base.lifecycle.FunLifecycle;
import com.fun.sdk.base.log.FunLog;

/**
 * The fun base's hold on the game: its activity and application context (set by FunBaseAgent),
 * the activity lifecycle forwarded to the registered callbacks, and the BI receiver.
 */
public final class FunSdk {
    private static Activity activity;
    private static Context appContext;
    private static BIInterface biInterface;
    private static final FunLifecycle lifecycle = new FunLifecycle();

    public static Activity getActivity() {
        return activity;
    }

    public static void setActivity(Activity activity) {
        FunSdk.activity = activity;
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static void setAppContext(Context appContext) {
        FunSdk.appContext = appContext;
    }

    public static void setLogEnable(boolean enable) {
        FunLog.setLogEnable(enable);
    }

    /** Receives the BI events of the fun base's views. */
    public static void setBiInterface(BIInterface biInterface) {
        FunSdk.biInterface = biInterface;
    }

    public static BIInterface getBiInterface() {
        return biInterface;
    }

    /** A callback registered again under the same key replaces the first. */
    public static void registerLifecycleCallback(String key, FunLifecycle.LifecycleCallback callback) {
        lifecycle.register(key, callback);
    }

    public static void onStarted() {
        lifecycle.onStarted();
    }

    public static void onResumed() {
        lifecycle.onResumed();
    }

    public static void onPaused() {
        lifecycle.onPaused();
    }

    public static void onStopped() {
        lifecycle.onStopped();
    }

    public static void onDestroyed() {
        lifecycle.onDestroyed();
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        lifecycle.onActivityResult(requestCode, resultCode, data);
    }
}
