package com.fun.sdk.base.utils.thread;

/** Posts to the UI thread through the shared com.lorlabex.tools.ThreadUtil. */
public final class ThreadUtil {

    public static void runOnUI(Runnable runnable) {
        com.lorlabex.tools.ThreadUtil.runOnUI(runnable);
    }
}
