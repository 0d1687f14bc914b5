/*
 * Keeps lifecycle callbacks by key in registration order, and each event method calls them in that
 * order. register is synchronized, and dispatch copies the list under the same lock, so another
 * thread or a running callback may register meanwhile. A callback registered during a dispatch
 * first hears the next event.
 */
package com.fun.sdk.base.lifecycle;

import android.content.Intent;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The game activity's lifecycle, as FunSdk is told of it, passed on to callbacks kept by key.
 */
public final class FunLifecycle {
    /**
     * Insertion order; registering again under a key replaces the value but keeps the key's first
     * position.
     */
    private final Map<String, LifecycleCallback> callbacks = new LinkedHashMap<>();

    /** Each method does nothing unless overridden. */
    public static class LifecycleCallback {
        public void onStarted() {
        }

        public void onResumed() {
        }

        public void onPaused() {
        }

        public void onStopped() {
        }

        public void onDestroyed() {
        }

        public void onActivityResult(int requestCode, int resultCode, Intent data) {
        }
    }

    public synchronized void register(String key, LifecycleCallback callback) {
        callbacks.put(key, callback);
    }

    /**
     * Lets each() apply any one callback method, as the event methods below pass it.
     */
    private interface Event {
        void send(LifecycleCallback callback);
    }

    // Runs over a copy, so a callback may register another meanwhile.
    private void each(Event event) {
        List<LifecycleCallback> current;
        synchronized (this) {
            current = new ArrayList<>(callbacks.values());
        }
        for (LifecycleCallback callback : current) {
            // Called outside the lock, so a slow callback does not block register on other
            // threads.
            event.send(callback);
        }
    }

    public void onStarted() {
        each(LifecycleCallback::onStarted);
    }

    public void onResumed() {
        each(LifecycleCallback::onResumed);
    }

    public void onPaused() {
        each(LifecycleCallback::onPaused);
    }

    public void onStopped() {
        each(LifecycleCallback::onStopped);
    }

    public void onDestroyed() {
        each(LifecycleCallback::onDestroyed);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The lambda captures the three arguments so each callback gets the same values.
        each(callback -> callback.onActivityResult(requestCode, resultCode, data));
    }
}
