/*
 * Tracks whether the app is in the foreground by keeping a set of resumed activity class names.
 * When a pause empties the set, a one-thread scheduler waits five seconds. If the set is still
 * empty, it marks the app background, notifies the client's state listener, stops signal-strength
 * listening and unregisters the connectivity receiver. Resuming any activity registers the
 * receiver again. If the app was background, resuming also returns it to foreground, notifies the
 * listener and restarts signal listening. The pause and resume callbacks and the delayed task all
 * lock this instance, so the set and appState change together.
 */
package com.evtenia.speed;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Lifecycle callback for application.
 *
 */
class LifecycleCallback implements Application.ActivityLifecycleCallbacks {
    /**
     * Init and start signal listener.
     * @param context Application context.
     */
    public LifecycleCallback(Context context){
        // Listening starts here because appState begins as foreground, and resume restarts
        // listening only after a background transition.
        startSignalListening(context);
    }
    /**
     * A single worker runs the delayed background check, and backgroundTimer holds the one pending
     * check.
     */
    private ScheduledThreadPoolExecutor scheduler = new ScheduledThreadPoolExecutor(1);
    private ScheduledFuture backgroundTimer;
    public enum AppState {
        background,
        foreground
    }
    private AppState appState = AppState.foreground;
    private NetworkReceiver networkReceiver;
    private SignalStrengthListener signalListener;
    private TelephonyManager telephonyManager;
    /**
     * Holds class names rather than activity instances, so two visible instances of one class
     * count once, and pausing either removes the name.
     */
    private Set visibleActivities = new HashSet();
    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {

    }
    /**
     * LISTEN_NONE detaches the listener, but both objects are kept so startSignalListening can
     * attach the same listener again.
     */
    private void stopSignalListening(){
        if(telephonyManager != null && signalListener != null){
            telephonyManager.listen(signalListener, SignalStrengthListener.LISTEN_NONE);
        }
    }
    private void registerNetworkReceiver(Activity activity){
        // The null check means repeated resumes register one receiver; unregisterNetworkReceiver
        // resets the field so the next resume registers again.
        if(null == networkReceiver) {
            PZLog.d("libpz", "registerBroadcastReceiver");
            networkReceiver = new NetworkReceiver();
            activity.getApplicationContext().registerReceiver(networkReceiver,
                    new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }
    /**
     * The manager and listener are created on the first call and reused afterwards; any exception
     * is swallowed, so neither the constructor nor a resume fails here.
     */
    private void startSignalListening(Context context) {
        try {
            if (telephonyManager == null) {
                signalListener = new SignalStrengthListener();
                telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            }
            if (telephonyManager != null && signalListener != null) {
                telephonyManager.listen(signalListener, SignalStrengthListener.LISTEN_SIGNAL_STRENGTHS);
            }
        }catch(Exception e){
        }
    }
    private void unregisterNetworkReceiver(Activity activity){
        if(networkReceiver != null) {
            PZLog.d("libpz", "unregisterBroadcastReceiver");
            activity.getApplicationContext().unregisterReceiver(networkReceiver);
            networkReceiver = null;
        }
    }
    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    @Override
    public synchronized void onActivityPaused(final Activity activity) {
        if(visibleActivities.contains(activity.getClass().getName())) {
            visibleActivities.remove(activity.getClass().getName());
        }
        // Example: A and B resume, then A pauses, leaving {B}, so no timer starts; B pauses,
        // leaving the set empty, so the timer starts. Any pending timer is cancelled first, so the
        // five-second wait counts from the latest pause.
        if(visibleActivities.size() == 0) {
            PZLog.d("libpz", "no visible activities: starting bg timer");
            if(backgroundTimer != null) {
                backgroundTimer.cancel(true);
            }
            backgroundTimer = scheduler.schedule(new Runnable() {
                @Override
                public void run() {
                    // The set is checked again under the same lock because an activity may have
                    // resumed during the wait, in which case nothing changes.
                    synchronized (LifecycleCallback.this) {
                    if (visibleActivities.size() == 0) {
                        PZLog.d("libpz", "app background state");
                        appState = AppState.background;
                        if(EvteNiaClient.instance != null && EvteNiaClient.stateListener != null) {
                            EvteNiaClient.stateListener.onAppBackground();
                        }
                        stopSignalListening();
                        // Unregisters through the application context, the same context
                        // registration used, taken from the activity captured at pause time.
                        unregisterNetworkReceiver(activity);
                    }
                    }
                }
            }, 5, TimeUnit.SECONDS);
        }
        PZLog.d("libpz", "onActivityPaused: " + activity.getClass().getName() + " count:" + visibleActivities.size());
    }

    @Override
    public synchronized void onActivityResumed(Activity activity) {
        visibleActivities.add(activity.getClass().getName());
        registerNetworkReceiver(activity);
        // Notification and restart happen only on a real background-to-foreground change, not when
        // switching activities within the five-second window.
        if(appState == AppState.background) {
            PZLog.d("libpz","app foreground state");
            appState = AppState.foreground;
            if(EvteNiaClient.instance != null && EvteNiaClient.stateListener != null) {
                EvteNiaClient.stateListener.onAppForeground();
            }
            startSignalListening(activity);
        }
        PZLog.d("libpz","onActivityResumed: " + activity.getClass().getName() + " count:" + visibleActivities.size());
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

    }
}
