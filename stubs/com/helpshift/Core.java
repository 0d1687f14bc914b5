/*
 * Stand-in for Helpshift's SDK (com.helpshift, 4.9.1), a support service not served at that
 * version. Core keeps the install (app id, key, domain, config), the push token and the pushes it
 * is handed; Support (com.helpshift.support) shows its screens only once Core is installed, and
 * records and prints what each would show (`helpshift <screen> <config as JSON>`).
 */
package com.helpshift;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class Core {
    /** What Core.init was given: the Support API. */
    public interface ApiProvider {
    }

    public static ApiProvider provider;
    public static Application application;
    public static String apiKey;
    public static String domain;
    public static String appId;
    public static Map<String, Object> config;
    public static String deviceToken;
    public static final List<Bundle> pushes = new CopyOnWriteArrayList<>();

    public static void init(ApiProvider apiProvider) {
        provider = apiProvider;
    }

    public static void install(Application app, String key, String domainName, String id, Map<String, Object> installConfig) {
        if (provider == null) {
            throw new IllegalStateException("Core.init must come before Core.install");
        }
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(domainName) || TextUtils.isEmpty(id)) {
            throw new IllegalArgumentException("Helpshift install needs the app id, key and domain");
        }
        application = app;
        apiKey = key;
        domain = domainName;
        appId = id;
        config = installConfig;
        System.out.println("helpshift install " + id + " " + domainName);
    }

    public static boolean isInstalled() {
        return application != null;
    }

    public static void registerDeviceToken(Context context, String token) {
        deviceToken = token;
        System.out.println("helpshift registerDeviceToken " + token);
    }

    public static void handlePush(Context context, Bundle data) {
        pushes.add(data);
        System.out.println("helpshift handlePush " + data);
    }
}
