/*
 * Fans each RTM push out to every registered callback in the order they were added. Room pushes go
 * to setPushRoomMessage, broadcasts to setPushBroadcastMessage, and peer messages to
 * setPushP2PMessage.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.rtm;

import com.rtmsdk.RTMPushProcessor;
import com.rtmsdk.RTMStruct;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The RTM client's push processor: hands each pushed room, broadcast and peer message to the
 * callbacks that the screens added.
 */
public class RTMQuestProcessor extends RTMPushProcessor {
    public interface Callback {
        void setPushRoomMessage(RTMStruct.RTMMessage message);

        void setPushBroadcastMessage(RTMStruct.RTMMessage message);

        void setPushP2PMessage(RTMStruct.RTMMessage message);
    }

    /**
     * Copy-on-write, so a callback may add or remove callbacks while a push is being delivered;
     * the loop keeps its snapshot and throws no ConcurrentModificationException.
     */
    private final CopyOnWriteArrayList<Callback> callbacks = new CopyOnWriteArrayList<>();

    public void addCallback(Callback callback) {
        // Adding the same callback twice keeps one entry, so it gets each push only once.
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public void removeCallback(Callback callback) {
        callbacks.remove(callback);
    }

    @Override
    public void pushRoomMessage(RTMStruct.RTMMessage message) {
        for (Callback callback : callbacks) {
            callback.setPushRoomMessage(message);
        }
    }

    @Override
    public void pushBroadcastMessage(RTMStruct.RTMMessage message) {
        for (Callback callback : callbacks) {
            callback.setPushBroadcastMessage(message);
        }
    }

    @Override
    public void pushMessage(RTMStruct.RTMMessage message) {
        for (Callback callback : callbacks) {
            callback.setPushP2PMessage(message);
        }
    }
}
