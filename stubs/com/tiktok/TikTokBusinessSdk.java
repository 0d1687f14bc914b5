/*
 * Stand-in for the TikTok Business SDK (com.tiktok), an ad service that is not served here. It
 * keeps the config it is initialised with, and records and prints each event it is given once
 * tracking has started (`tiktok <event> <properties>`), where the real SDK would send it.
 */
package com.tiktok;

import android.content.Context;
import android.text.TextUtils;

import com.tiktok.appevents.base.EventName;
import com.tiktok.appevents.base.TTBaseEvent;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class TikTokBusinessSdk {
    public enum LogLevel { NONE, INFO, WARN, DEBUG }

    public interface TTInitCallback {
        void success();

        void fail(int code, String msg);
    }

    public static class TTConfig {
        public final Context context;
        public String appId;
        public String ttAppId;
        public boolean autoIapTrack;
        public boolean debug;
        public LogLevel logLevel = LogLevel.NONE;

        public TTConfig(Context context) {
            this.context = context;
        }

        public TTConfig setAppId(String appId) {
            this.appId = appId;
            return this;
        }

        public TTConfig setTTAppId(String ttAppId) {
            this.ttAppId = ttAppId;
            return this;
        }

        public TTConfig enableAutoIapTrack() {
            autoIapTrack = true;
            return this;
        }

        public TTConfig openDebugMode() {
            debug = true;
            return this;
        }

        public TTConfig setLogLevel(LogLevel logLevel) {
            this.logLevel = logLevel;
            return this;
        }
    }

    /** The events tracked, in order. */
    public static final List<TTBaseEvent> events = new CopyOnWriteArrayList<>();
    public static TTConfig config;
    private static boolean tracking;

    public static void initializeSdk(TTConfig ttConfig, TTInitCallback callback) {
        if (TextUtils.isEmpty(ttConfig.appId) || TextUtils.isEmpty(ttConfig.ttAppId)) {
            callback.fail(1, "app id or TikTok app id is empty");
            return;
        }
        config = ttConfig;
        callback.success();
    }

    public static void startTrack() {
        tracking = config != null;
    }

    public static void trackTTEvent(EventName event) {
        trackTTEvent(TTBaseEvent.newBuilder(event.name()).build());
    }

    public static void trackTTEvent(TTBaseEvent event) {
        if (!tracking) {
            System.out.println("tiktok (not tracking) " + event.eventName);
            return;
        }
        events.add(event);
        System.out.println("tiktok " + event.eventName + " " + event.properties);
    }
}
