/*
 * Keeps the window's state in plain fields that KGWindowManager and the key handling read, and
 * turns view attach and detach into hooks for subclasses. Attaching registers an activity
 * lifecycle watcher with the Application and detaching unregisters it, so onPause reaches the
 * subclass only while the window is on screen. Back presses go through onBackPressed and
 * closeCurrentWindow, which removes the view from its parent and then runs the close callback.
 */
package com.lorlabex.tools.widget;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.lorlabex.tools.KGWindowManager;

/**
 * Base of the SDK's windows: a RelativeLayout shown over the game's activity. Attached, it enters
 * KGWindowManager (unless setIsAddToWindowManager(false), for a window shown inside another) and
 * takes the back key; detached, it leaves it. Its identifier is its class name until it is set.
 */
public class KGViewGroup extends RelativeLayout implements INativeWindow {
    /**
     * False makes dispatchKeyEvent consume the back key; true lets it go on to the activity after
     * onBackPressed has run.
     */
    private boolean backPressedThrough;
    /**
     * Also gates back handling: a window kept out of the manager gets no back-key handling of its
     * own and leaves the key to normal dispatch.
     */
    private boolean addToWindowManager = true;
    private boolean cancelable = true;
    private boolean canClear = true;
    private boolean detached;
    private Runnable onCloseCurrentWindow;
    private String windowGroup = "";
    private String windowIdentifier = getClass().getName();
    /**
     * Application callbacks fire for every activity of the app, so the identity check below limits
     * onPause to the activity this view was created with; a context that wraps the activity never
     * matches.
     */
    private final Application.ActivityLifecycleCallbacks pauseWatcher = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityPaused(Activity activity) {
            if (activity == getContext()) {
                onPause();
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    };

    public KGViewGroup(Context context) {
        super(context);
        // Clickable makes the view consume the touches that reach it; focusable in touch mode lets
        // requestFocus on attach give it key events such as back.
        setClickable(true);
        setFocusableInTouchMode(true);
    }

    /** Called once the window is attached. */
    protected void onAttached() {
    }

    /** Called once the window is detached. */
    protected void onDetached() {
    }

    /** Called when the activity that shows the window pauses. */
    protected void onPause() {
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Reset so a window attached again after removal no longer reports isDetached.
        detached = false;
        if (addToWindowManager) {
            KGWindowManager.add(this);
            requestFocus();
        }
        if (getContext() instanceof Activity) {
            ((Activity) getContext()).getApplication().registerActivityLifecycleCallbacks(pauseWatcher);
        }
        onAttached();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        detached = true;
        if (getContext() instanceof Activity) {
            ((Activity) getContext()).getApplication().unregisterActivityLifecycleCallbacks(pauseWatcher);
        }
        // The subclass's onDetached runs after the window has left the manager and the watcher is
        // unregistered.
        KGWindowManager.remove(this);
        onDetached();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Both the down and up events are consumed unless backPressedThrough is set, but
        // onBackPressed runs only on up, so one press acts once.
        if (addToWindowManager && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                onBackPressed();
            }
            return !backPressedThrough;
        }
        return super.dispatchKeyEvent(event);
    }

    /** A cancelable window closes on back. */
    @Override
    public void onBackPressed() {
        // A non-cancelable window ignores back, yet dispatchKeyEvent still consumes the key.
        if (cancelable) {
            closeCurrentWindow();
        }
    }

    /** Removes the window from its parent, at once on the UI thread, else posted to it. */
    @Override
    public void closeCurrentWindow() {
        Runnable close = () -> {
            // Without a parent nothing is removed, but the close callback still runs.
            if (getParent() instanceof ViewGroup) {
                ((ViewGroup) getParent()).removeView(this);
            }
            if (onCloseCurrentWindow != null) {
                onCloseCurrentWindow.run();
            }
        };
        // On the main thread the view is already removed when this returns; from any other thread
        // the removal waits for the main thread's queue.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            close.run();
        } else {
            post(close);
        }
    }

    @Override
    public void setOnCloseCurrentWindow(Runnable onCloseCurrentWindow) {
        this.onCloseCurrentWindow = onCloseCurrentWindow;
    }

    @Override
    public View getRealView() {
        return this;
    }

    @Override
    public boolean isBackPressedThrough() {
        return backPressedThrough;
    }

    @Override
    public void setBackPressedThrough(boolean backPressedThrough) {
        this.backPressedThrough = backPressedThrough;
    }

    @Override
    public void setIsAddToWindowManager(boolean value) {
        this.addToWindowManager = value;
    }

    @Override
    public String getWindowGroup() {
        return windowGroup;
    }

    @Override
    public void setWindowGroup(String windowGroup) {
        this.windowGroup = windowGroup;
    }

    @Override
    public String getWindowIdentifier() {
        return windowIdentifier;
    }

    @Override
    public void setWindowIdentifier(String windowIdentifier) {
        this.windowIdentifier = windowIdentifier;
    }

    @Override
    public void setWindowGroupAndId(String windowGroup, String windowIdentifier) {
        setWindowGroup(windowGroup);
        setWindowIdentifier(windowIdentifier);
    }

    @Override
    public boolean isCancelable() {
        return cancelable;
    }

    @Override
    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    @Override
    public boolean isDetached() {
        return detached;
    }

    @Override
    public boolean isCanClear() {
        return canClear;
    }

    @Override
    public void setCanClear(boolean isCanClear) {
        this.canClear = isCanClear;
    }
}
