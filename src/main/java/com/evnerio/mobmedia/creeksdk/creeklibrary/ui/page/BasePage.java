/*
 * One page of the streaming screen (home 256, live room 257, short videos 258). PageManager creates
 * it, calls onCreateView once, then onStartView each time it comes on top and onStopView each time
 * it leaves the top, and onDestroy when it is dropped. A page is a LifecycleOwner whose lifecycle
 * follows these calls, so LiveData observers bound to it hear changes only while it is on top.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.ui.page;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LanguageUtils;

public abstract class BasePage implements LifecycleOwner, View.OnTouchListener {

    protected final Context context;
    protected View rootView;
    /** What the page leaves for the page below it when it is closed (read by that page's onStartView). */
    protected Object backObject;
    /** What the page was opened with. */
    protected Object extentObject;
    protected GameLiveView.ActivityStatus mActivityState = GameLiveView.ActivityStatus.RESUMED;

    private final LifecycleRegistry mLifecycle = new LifecycleRegistry(this);

    protected BasePage(Context context) {
        this.context = context;
    }

    @NonNull
    @Override
    public Lifecycle getLifecycle() {
        return mLifecycle;
    }

    protected void onCreateView() {
        mLifecycle.handleLifecycleEvent(Lifecycle.Event.ON_CREATE);
    }

    protected void setContentView(int layoutId) {
        setRootView(LayoutInflater.from(context).inflate(layoutId, null));
    }

    /** The page takes the touches on it, so they don't reach the game beneath. */
    protected void setRootView(View view) {
        rootView = view;
        rootView.setOnTouchListener(this);
    }

    protected <T extends View> T findViewById(int id) {
        return rootView.findViewById(id);
    }

    /** @param fromPageId the page that was on top before, 0 for none */
    protected void onStartView(int fromPageId) {
        mLifecycle.handleLifecycleEvent(Lifecycle.Event.ON_START);
        mLifecycle.handleLifecycleEvent(Lifecycle.Event.ON_RESUME);
    }

    protected void onStopView() {
        mLifecycle.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE);
        mLifecycle.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
    }

    protected void onDestroy() {
        mLifecycle.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY);
    }

    protected void onActivityResumed() {
        mActivityState = GameLiveView.ActivityStatus.RESUMED;
    }

    protected void onActivityPaused() {
        mActivityState = GameLiveView.ActivityStatus.PAUSED;
    }

    protected void enterAudioMode() {
    }

    protected void exitAudioMode() {
    }

    /** Called by the float view when the viewer leaves the small player; pages with one override it. */
    public void exitLiveFloatMode() {
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        return true;
    }

    /** Closes this page: the page below comes back, or the screen closes when there is none. */
    protected void onBack() {
        PageManager.getInstance().back(this);
    }

    protected String getString(String key) {
        return LanguageUtils.getInstance().getString(key);
    }

    public void setBackObject(Object backObject) {
        this.backObject = backObject;
    }

    abstract int getPageId();
}
