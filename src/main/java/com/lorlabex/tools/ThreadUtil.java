/*
 * A main-looper handler for UI work and a cached pool for background jobs.
 */
package com.lorlabex.tools;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** The UI thread's handler and a shared pool for background work. */
public final class ThreadUtil {
    private static final Handler uiHandler = new Handler(Looper.getMainLooper());
    /**
     * A cached pool adds threads as jobs arrive and reuses idle ones, with no cap on how many run.
     */
    private static final ExecutorService pool = Executors.newCachedThreadPool();

    public static Handler UIHandler() {
        return uiHandler;
    }

    public static Executor executor() {
        return pool;
    }

    public static void runOnUI(Runnable runnable) {
        // Posts even when called on the UI thread, so the runnable runs after the current message,
        // not inline.
        uiHandler.post(runnable);
    }

    public static void runOnUI(Runnable runnable, long delayMs) {
        uiHandler.postDelayed(runnable, delayMs);
    }

    public static void start(Runnable runnable) {
        pool.execute(runnable);
    }
}
