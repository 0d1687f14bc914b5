/*
 * Stand-in for Firebase Instance ID's result (firebase-iid): the token the messaging service
 * issued, which com.google.firebase.messaging.CloudMessagingServer hands out.
 */
package com.google.firebase.iid;

public interface InstanceIdResult {
    String getToken();
}
