/*
 * Stand-in for the RTM messaging SDK's client (com.rtmsdk) and its FPNN transport, which the
 * registry does not serve. There is no RTM server here: login takes any non-empty token, a client
 * is in the rooms it entered, and what it sends is kept in sent for a run or test to read. The
 * messages that the server would push are handed in by a run or test through pushRoom, pushBroadcast
 * and pushP2P; they reach the logged-in client's push processor on the main thread, as the SDK
 * delivers them on its own thread to a processor that posts on.
 */
package com.rtmsdk;

import android.os.Handler;
import android.os.Looper;

import com.fpnn.sdk.ErrorCode;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class RTMClient {
    public interface DoneCallback {
        void onResult(RTMStruct.RTMAnswer answer);
    }

    private static RTMClient sLoggedIn;
    private static long sMessageId = 1;
    /** The messages that clients sent, as the server would have got them. */
    public static final List<RTMStruct.RTMMessage> sent = new ArrayList<>();

    private final Handler main = new Handler(Looper.getMainLooper());
    private final String endpoint;
    private final long pid;
    private final long uid;
    private final RTMPushProcessor processor;
    private final Set<Long> rooms = new HashSet<>();
    private boolean online;

    public RTMClient(String endpoint, long pid, long uid, RTMPushProcessor processor) {
        this.endpoint = endpoint;
        this.pid = pid;
        this.uid = uid;
        this.processor = processor;
    }

    private static RTMStruct.RTMAnswer ok() {
        return new RTMStruct.RTMAnswer(ErrorCode.FPNN_EC_OK.value(), "");
    }

    public void login(String token, DoneCallback callback) {
        main.post(() -> {
            if (token == null || token.isEmpty() || uid <= 0) {
                callback.onResult(new RTMStruct.RTMAnswer(ErrorCode.FPNN_EC_CORE_FORBIDDEN.value(), "token error"));
                return;
            }
            online = true;
            synchronized (RTMClient.class) {
                sLoggedIn = this;
            }
            callback.onResult(ok());
        });
    }

    public boolean isOnline() {
        return online;
    }

    public long getUid() {
        return uid;
    }

    public void enterRoom(long roomId, DoneCallback callback) {
        main.post(() -> {
            if (!online) {
                callback.onResult(new RTMStruct.RTMAnswer(ErrorCode.FPNN_EC_CORE_INVALID_CONNECTION.value(), "not logged in"));
                return;
            }
            rooms.add(roomId);
            callback.onResult(ok());
        });
    }

    public void leaveRoom(long roomId, DoneCallback callback) {
        rooms.remove(roomId);
        if (callback != null) {
            main.post(() -> callback.onResult(ok()));
        }
    }

    public void sendMessage(long toUid, byte mtype, String message, String attrs, DoneCallback callback) {
        send(toUid, mtype, message, attrs, callback);
    }

    public void sendRoomMessage(long roomId, byte mtype, String message, String attrs, DoneCallback callback) {
        send(roomId, mtype, message, attrs, callback);
    }

    private void send(long toId, byte mtype, String message, String attrs, DoneCallback callback) {
        if (!online) {
            main.post(() -> callback.onResult(new RTMStruct.RTMAnswer(ErrorCode.FPNN_EC_CORE_INVALID_CONNECTION.value(), "not logged in")));
            return;
        }
        synchronized (sent) {
            sent.add(message(uid, toId, mtype, message, attrs));
        }
        main.post(() -> callback.onResult(ok()));
    }

    public void bye() {
        online = false;
        rooms.clear();
        synchronized (RTMClient.class) {
            if (sLoggedIn == this) {
                sLoggedIn = null;
            }
        }
    }

    private static RTMStruct.RTMMessage message(long from, long to, int mtype, String text, String attrs) {
        RTMStruct.RTMMessage m = new RTMStruct.RTMMessage();
        m.fromUid = from;
        m.toId = to;
        m.messageType = (byte) mtype;
        synchronized (RTMClient.class) {
            m.messageId = sMessageId++;
        }
        m.stringMessage = text;
        m.attrs = attrs;
        m.modifiedTime = System.currentTimeMillis();
        return m;
    }

    private static RTMClient loggedIn() {
        synchronized (RTMClient.class) {
            return sLoggedIn;
        }
    }

    /** The server pushes a message of mtype to room roomId; the logged-in client gets it if it is in the room. */
    public static boolean pushRoom(long roomId, long fromUid, int mtype, String text, String attrs) {
        RTMClient client = loggedIn();
        if (client == null || !client.rooms.contains(roomId)) {
            return false;
        }
        RTMStruct.RTMMessage m = message(fromUid, roomId, mtype, text, attrs);
        client.main.post(() -> client.processor.pushRoomMessage(m));
        return true;
    }

    /** The server pushes a message of mtype to every logged-in client. */
    public static boolean pushBroadcast(long fromUid, int mtype, String text, String attrs) {
        RTMClient client = loggedIn();
        if (client == null) {
            return false;
        }
        RTMStruct.RTMMessage m = message(fromUid, 0, mtype, text, attrs);
        client.main.post(() -> client.processor.pushBroadcastMessage(m));
        return true;
    }

    /** The server pushes a message of mtype from fromUid to the logged-in client alone. */
    public static boolean pushP2P(long fromUid, int mtype, String text, String attrs) {
        RTMClient client = loggedIn();
        if (client == null) {
            return false;
        }
        RTMStruct.RTMMessage m = message(fromUid, client.uid, mtype, text, attrs);
        client.main.post(() -> client.processor.pushMessage(m));
        return true;
    }
}
