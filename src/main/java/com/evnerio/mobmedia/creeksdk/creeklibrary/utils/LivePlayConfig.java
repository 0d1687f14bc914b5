package com.evnerio.mobmedia.creeksdk.creeklibrary.utils;

import android.content.Context;

/**
 * How the live player retries: whether a failed join is tried again.
 */
public class LivePlayConfig {
    private static LivePlayConfig sInstance;
    private boolean retry;

    public static synchronized LivePlayConfig getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new LivePlayConfig();
        }
        return sInstance;
    }

    public void setRetryCount(boolean retry) {
        this.retry = retry;
    }

    public boolean isRetry() {
        return retry;
    }
}
