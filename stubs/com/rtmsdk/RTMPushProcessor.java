/*
 * Stand-in for the RTM messaging SDK (com.rtmsdk): what a client is handed for the messages that
 * the server pushes. Each does nothing unless overridden, as in the SDK.
 */
package com.rtmsdk;

public class RTMPushProcessor {
    public void pushMessage(RTMStruct.RTMMessage message) {
    }

    public void pushRoomMessage(RTMStruct.RTMMessage message) {
    }

    public void pushBroadcastMessage(RTMStruct.RTMMessage message) {
    }
}
