/*
 * Stand-in for Firebase Instance ID (firebase-iid). The real one gets the device's token from
 * Google's servers through Play services; here the token comes from the messaging service's
 * stand-in, com.google.firebase.messaging.CloudMessagingServer, once a test or script hands it in.
 */
package com.google.firebase.iid;

import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.CloudMessagingServer;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId instance = new FirebaseInstanceId();

    public static FirebaseInstanceId getInstance() {
        return instance;
    }

    public Task<InstanceIdResult> getInstanceId() {
        return CloudMessagingServer.requestToken();
    }
}
