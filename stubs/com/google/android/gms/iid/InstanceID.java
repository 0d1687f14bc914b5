/*
 * Stand-in for GCM's Instance ID (play-services-iid, not served): getToken answers with the token
 * that the cloud messaging service's stand-in, com.google.firebase.messaging.CloudMessagingServer,
 * has issued to this device, or null where it has issued none yet.
 */
package com.google.android.gms.iid;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.messaging.CloudMessagingServer;

import java.io.IOException;

public class InstanceID {
    private static final InstanceID instance = new InstanceID();

    public static InstanceID getInstance(Context context) {
        return instance;
    }

    public String getToken(String authorizedEntity, String scope, Bundle extras) throws IOException {
        return CloudMessagingServer.token();
    }
}
