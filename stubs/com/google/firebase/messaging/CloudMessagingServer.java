/*
 * Stand-in for Google's cloud messaging service (Firebase Cloud Messaging, and GCM before it) and
 * for Play services, which hands its tokens and messages to the app. A test or a script line hands
 * in the token the service issues to this device and the data messages it sends; they reach the
 * app's messaging service (the one the manifest declares for com.google.firebase.MESSAGING_EVENT)
 * as the service would hand them over: onNewToken, onMessageReceived.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.iid.InstanceIdResult;

import org.json.JSONObject;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class CloudMessagingServer {
    /** The token issued to this device; null until one is handed in. */
    private static String token;
    /** Token requests made before there was a token. */
    private static final List<TaskCompletionSource<InstanceIdResult>> waiting = new ArrayList<>();

    public static synchronized String token() {
        return token;
    }

    /** A token request (FirebaseInstanceId.getInstanceId): answered once the service has issued one. */
    public static synchronized Task<InstanceIdResult> requestToken() {
        TaskCompletionSource<InstanceIdResult> source = new TaskCompletionSource<>();
        if (token != null) {
            source.setResult(result(token));
        } else {
            waiting.add(source);
        }
        return source.getTask();
    }

    /** The service issues a (new) token to this device: waiting requests get it, then the app's onNewToken. */
    public static void newToken(Context context, String newToken) throws Exception {
        List<TaskCompletionSource<InstanceIdResult>> answered;
        synchronized (CloudMessagingServer.class) {
            token = newToken;
            answered = new ArrayList<>(waiting);
            waiting.clear();
        }
        for (TaskCompletionSource<InstanceIdResult> source : answered) {
            source.setResult(result(newToken));
        }
        service(context).onNewToken(newToken);
    }

    /** The service delivers a data message, its data the JSON object's members. */
    public static void send(Context context, JSONObject data) throws Exception {
        Bundle bundle = new Bundle();
        for (Iterator<String> keys = data.keys(); keys.hasNext(); ) {
            String key = keys.next();
            bundle.putString(key, data.getString(key));
        }
        service(context).onMessageReceived(new RemoteMessage(bundle));
    }

    private static InstanceIdResult result(String value) {
        return () -> value;
    }

    /** A fresh instance of the app's messaging service, on the application's context. */
    private static FirebaseMessagingService service(Context context) throws Exception {
        Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(context.getPackageName());
        List<ResolveInfo> found = context.getPackageManager().queryIntentServices(intent, 0);
        if (found.isEmpty()) {
            throw new IllegalStateException("no service for com.google.firebase.MESSAGING_EVENT in the manifest");
        }
        Service service = (Service) Class.forName(found.get(0).serviceInfo.name).getDeclaredConstructor().newInstance();
        Method attach = ContextWrapper.class.getDeclaredMethod("attachBaseContext", Context.class);
        attach.setAccessible(true);
        attach.invoke(service, context.getApplicationContext());
        return (FirebaseMessagingService) service;
    }
}
