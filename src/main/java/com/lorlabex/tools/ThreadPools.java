package com.lorlabex.tools;

import android.os.Handler;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** The UI thread's handler (ThreadUtil's), and a small pool that runs at most LIMIT long jobs at once. */
public final class ThreadPools {
    private static final int LIMIT = 3;
    private static final ThreadPools instance = new ThreadPools();

    private final ExecutorService limitPool = Executors.newFixedThreadPool(LIMIT);

    public static ThreadPools getInstance() {
        return instance;
    }

    public Handler getMainHandler() {
        return ThreadUtil.UIHandler();
    }

    /** Queues the job; it waits while LIMIT jobs run. */
    public void limitExecute(Runnable runnable) {
        limitPool.execute(runnable);
    }

    public static void postToUI(Runnable runnable) {
        ThreadUtil.runOnUI(runnable);
    }
}
