package com.evnerio.mobmedia.creeksdk.creeklibrary.utils.threadpool;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The UI thread, a pool for short jobs and one worker thread for jobs that must run in order.
 */
public class ThreadPool {
    private static final Handler sUiHandler = new Handler(Looper.getMainLooper());
    private static final ExecutorService sPool = Executors.newCachedThreadPool();
    private static final ExecutorService sWorker = Executors.newSingleThreadExecutor();

    public static void runOnUi(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            sUiHandler.post(runnable);
        }
    }

    public static void runOnPool(Runnable runnable) {
        sPool.execute(runnable);
    }

    public static void runOnWorker(Runnable runnable) {
        sWorker.execute(runnable);
    }
}
