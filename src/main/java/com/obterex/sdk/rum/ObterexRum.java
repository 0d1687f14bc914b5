/*
 * Singleton RUM module that owns a RumEventQueue, built from either setRUMDefaultConfig or the
 * JSON given to initialize. Lifecycle callbacks and event tracing are submitted to a
 * FunTaskLimiter over ThreadUtil's shared executor rather than run inline. Pause traces a
 * background event then saves the queue, resume restores it then traces a foreground event, and
 * stop force-flushes. Until a queue exists, lifecycle callbacks and traceEvent do nothing. The
 * traceServiceMonitoring overloads and onNetworkChange submit their events regardless.
 */
package com.obterex.sdk.rum;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.obterex.sdk.BaseModule;
import com.obterex.sdk.ObterexSdk;
import com.obterex.sdk.rum.events.RumAppBackgroundEvent;
import com.obterex.sdk.rum.events.RumAppForegroundEvent;
import com.obterex.sdk.rum.events.RumAppNetworkSwitchEvent;
import com.obterex.sdk.rum.events.RumBaseEvent;
import com.obterex.sdk.rum.events.RumServiceMonitoringEvent;
import com.obterex.sdk.utils.ContextUtils;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.ThreadUtil;
import com.obterex.sdk.tool.thread.limiter.FunTaskLimiter;

import org.json.JSONObject;

public class ObterexRum extends BaseModule {

    public static final String LOG_TAG = "[sdk-log-rum]";
    /**
     * Created eagerly when the class loads; every caller shares it through getInstance.
     */
    private static final ObterexRum instance = new ObterexRum();

    private RumEventQueue eventQueue;

    public final FunTaskLimiter limiter;
    /**
     * Becomes true only when setRUMDefaultConfig received non-null id, tag and key. initialize
     * then keeps that queue instead of reading queue settings from JSON.
     */
    private boolean isRUMInit = false;

    private ObterexRum() {
        Version.print();
        this.limiter = new FunTaskLimiter(1, ThreadUtil.executor());
    }

    public static ObterexRum getInstance() {
        return instance;
    }

    /**
     * Sets up ContextUtils with the activity and registers this module as "rum" in
     * ObterexSdk.enabledModules; a failure there is printed and ignored. A queue is built only
     * when id, tag and key are all non-null; version and URL may be null.
     */
    public void setRUMDefaultConfig(Activity activity, String rumAppId, String rumAppTag, String rumAppKey, String rumVersion, String logServerUrl, int cacheThreshold) {
        KGLog.i(LOG_TAG, "ObterexRum.setRUMDefaultConfig logServerUrl: ", logServerUrl);
        ContextUtils.initialize(activity, null, null);
        try {
            BaseModule module = ObterexSdk.getModuleByName("rum");
            ObterexSdk.enabledModules.put("rum", module);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (rumAppId != null && rumAppTag != null && rumAppKey != null) {
            isRUMInit = true;
            eventQueue = new RumEventQueue(rumAppId, rumAppTag, rumAppKey, rumVersion, logServerUrl, cacheThreshold);
        }
    }

    @Override
    public void initialize(JSONObject config) throws Exception {
        if (isModuleInitialized()) {
            return;
        }
        try {
            if (!isRUMInit) {
                String rumAppId = config.getString("rum_app_id");
                String rumAppTag = config.getString("rum_app_tag");
                String rumAppKey = config.getString("rum_app_key");
                String rumVersion = config.getString("rum_version");
                String logServerUrl = config.getString("log_server_url");
                // cache_threshold defaults to 1 when absent. When present but not numeric, optInt
                // yields 0.
                int cacheThreshold = 1;
                if (config.has("cache_threshold")) {
                    cacheThreshold = config.optInt("cache_threshold");
                }
                KGLog.i(LOG_TAG, "[ObterexRum|initialize] rum init, logServer: ", logServerUrl);
                eventQueue = new RumEventQueue(rumAppId, rumAppTag, rumAppKey, rumVersion, logServerUrl, cacheThreshold);
            }
            NetworkChangeReceiver.initialize(ContextUtils.getCurrentActivity());
            // A missing "sampling" object reaches the sampler as null.
            JSONObject samplingConfig = config.optJSONObject("sampling");
            RumSampler.getInstance().initialize(samplingConfig);

            this.moduleConfig = config;
            this.moduleInitialized = true;

        } catch (Throwable t) {
            Log.w("[sdk-log-rum]", "ObterexRum.initialize RUM module initialize failed", t);
        }
    }

    @Override
    public void onPause() {
        if (eventQueue != null) {
            // The background event is traced before save, and onResume restores before tracing the
            // foreground event.
            limiter.execute(() -> {
                new RumAppBackgroundEvent().trace();
                eventQueue.save();
            });
        }
    }

    @Override
    public void onResume() {
        if (eventQueue != null) {
            limiter.execute(() -> {
                eventQueue.restore();
                new RumAppForegroundEvent().trace();
            });
        }
    }

    @Override
    public void onStop() {
        if (eventQueue != null) {
            limiter.execute(() -> {
                eventQueue.forceFlush();
            });
        }
    }

    private void flush() {
        if (eventQueue != null) {
            eventQueue.forceFlush();
        }
    }

    public void traceEvent(RumBaseEvent event) {
        // The sampling check runs on the caller's thread; only accepted events are queued, on the
        // limiter.
        if (eventQueue != null && RumSampler.getInstance().isEventShouldBeSent(event)) {
            limiter.execute(() -> eventQueue.add(event));
        }
    }

    public void traceServiceMonitoringWithBundle(Bundle bundle) {
        KGLog.i(LOG_TAG, "ObterexRum traceServiceMonitoringWithBundle bundle:", bundle);
        // Missing Bundle keys arrive as null for strings and 0 for ints and longs, so partial
        // bundles still produce an event.
        traceServiceMonitoring(
                bundle.getString("rumServiceName"),
                bundle.getString("rumServiceUrl"),
                bundle.getString("rumHttpStatus"),
                bundle.getInt("rumRequestLatency"),
                bundle.getInt("rumRequestSize"),
                bundle.getInt("rumResponseSize"),
                bundle.getString("rumTargetUserId"),
                bundle.getString("rumRequestId"),
                bundle.getString("rumGameServerId"),
                bundle.getLong("rumRequestTs"),
                bundle.getLong("rumResponseTs"));
    }

    /**
     * All four overloads build the event inside the limiter task and call its trace. They differ
     * only in how many fields reach the RumServiceMonitoringEvent constructor, and none checks
     * whether a queue exists.
     */
    public void traceServiceMonitoring(
            String serviceName,
            String serviceUrl,
            String httpStatus,
            int requestLatency,
            int requestSize,
            int responseSize) {
        limiter.execute(() -> {
            RumServiceMonitoringEvent event = new RumServiceMonitoringEvent(
                    serviceName,
                    serviceUrl,
                    httpStatus,
                    requestLatency,
                    requestSize,
                    responseSize);
            event.trace();
        });
    }

    public void traceServiceMonitoring(
            String serviceName,
            String serviceUrl,
            String httpStatus,
            int requestLatency,
            int requestSize,
            int responseSize,
            String targetUserId) {
        limiter.execute(() -> {
            RumServiceMonitoringEvent event = new RumServiceMonitoringEvent(
                    serviceName,
                    serviceUrl,
                    httpStatus,
                    requestLatency,
                    requestSize,
                    responseSize,
                    targetUserId);
            event.trace();
        });
    }

    public void traceServiceMonitoring(
            String serviceName,
            String serviceUrl,
            String httpStatus,
            int requestLatency,
            int requestSize,
            int responseSize,
            String targetUserId,
            String requestId,
            String gameServerId,
            long requestTs,
            long responseTs) {
        limiter.execute(() -> {
            RumServiceMonitoringEvent event = new RumServiceMonitoringEvent(
                    serviceName,
                    serviceUrl,
                    httpStatus,
                    requestLatency,
                    requestSize,
                    responseSize,
                    targetUserId,
                    requestId,
                    gameServerId,
                    requestTs,
                    responseTs);
            event.trace();
        });
    }

    public void traceServiceMonitoring(
            String serviceName,
            String serviceUrl,
            String httpStatus,
            int requestLatency,
            int requestSize,
            int responseSize,
            String targetUserId,
            String requestId,
            String gameServerId,
            long requestTs,
            long responseTs,
            String errorCode) {
        limiter.execute(() -> {
            RumServiceMonitoringEvent event = new RumServiceMonitoringEvent(
                    serviceName,
                    serviceUrl,
                    httpStatus,
                    requestLatency,
                    requestSize,
                    responseSize,
                    targetUserId,
                    requestId,
                    gameServerId,
                    requestTs,
                    responseTs,
                    errorCode);
            event.trace();
        });
    }

    /**
     * Logs the transition on the caller's thread, then traces the switch event on the limiter.
     */
    public void onNetworkChange(String previousConnectionType, String currentConnectionType) {
        KGLog.i_F(LOG_TAG, "ObterexRum.onNetworkChange: {0} -> {1}", previousConnectionType, currentConnectionType);
        limiter.execute(() -> {
            RumAppNetworkSwitchEvent event = new RumAppNetworkSwitchEvent(
                    previousConnectionType,
                    currentConnectionType);
            event.trace();
        });
    }
}
