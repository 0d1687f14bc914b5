/*
 * Keeps one process-wide RTM session. init builds a fresh client from the auth answer and the
 * stored user id, then logs in. setRoomId moves the session into a channel's room, and the send
 * methods post to a peer or to that room. The login flag and room id are state shared by these
 * methods. init resets both, so calls made before the login answer find login false and no room.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.rtm;

import android.content.Context;

import com.evnerio.mobmedia.creeksdk.creeklibrary.GSSLib;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.AuthBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LogHelper;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LoganHelper;
import com.fpnn.sdk.ErrorCode;
import com.rtmsdk.RTMClient;
import com.rtmsdk.RTMStruct;

/**
 * The viewer's one RTM connection: logs in with the RTM login of the auth answer, keeps the viewer
 * in the room of the channel watched, and sends the mini-games' messages to a peer or the room.
 */
public class GssRTMClient {
    private static final String TAG = "GssRTMClient";

    public interface AnswerCallback {
        void onAnswer(RTMStruct.RTMAnswer answer);
    }

    public interface SendRTMMessageCallback {
        void onResult(RTMStruct.RTMAnswer answer);
    }

    private static GssRTMClient sInstance;

    private RTMClient client;
    private RTMQuestProcessor processor;
    /**
     * -1 means no room has been entered; setRoomId, leaveRtmRoom and sendGameMessageRoom all test
     * against it.
     */
    private long roomId = -1;
    private boolean login;
    private String suid;

    public static synchronized GssRTMClient getInstance() {
        if (sInstance == null) {
            sInstance = new GssRTMClient();
        }
        return sInstance;
    }

    public void init(Context context, AnswerCallback callback) {
        AuthBean auth = GSSLib.getAuthBean();
        suid = GSSLib.getsSUid();
        // A missing or non-numeric suid leaves uid at 0, and the client is still built and logs in
        // with that id.
        long uid = 0;
        try {
            uid = Long.parseLong(suid);
        } catch (NumberFormatException | NullPointerException e) {
            LogHelper.e(TAG, "init: no suid");
        }
        // A client from an earlier init gets bye before it is replaced; login and room are then
        // reset, because the new client has entered no room.
        if (client != null) {
            client.bye();
        }
        login = false;
        roomId = -1;
        // Each client gets a new processor, so callbacks added to the old one through
        // getRTMQuestProcessor must be added again after a re-init.
        processor = new RTMQuestProcessor();
        client = new RTMClient(auth != null ? auth.getRtmEndpoint() : null, auth != null ? auth.getRtmPid() : 0,
                uid, processor);
        client.login(auth != null ? auth.getRtmToken() : null, answer -> {
            // Set only from this answer, so isLogin stays false until the login answer arrives,
            // and after a failed login.
            login = answer.errorCode == ErrorCode.FPNN_EC_OK.value();
            LoganHelper.RTMModuleReport("Login", answer.getErrInfo());
            callback.onAnswer(answer);
        });
    }

    public boolean isLogin() {
        return login;
    }

    public String getSUid() {
        return suid;
    }

    public RTMQuestProcessor getRTMQuestProcessor() {
        return processor;
    }

    /** Leaves the room of the channel before and enters that of roomId. */
    public void setRoomId(long roomId, AnswerCallback callback) {
        // With no client, the callback is answered at once with an invalid-connection error.
        if (client == null) {
            callback.onAnswer(new RTMStruct.RTMAnswer(ErrorCode.FPNN_EC_CORE_INVALID_CONNECTION.value(), "no client"));
            return;
        }
        // For example, with room 5 entered, setRoomId(7) leaves 5 and enters 7; a second
        // setRoomId(7) skips the leave and enters 7 again.
        if (this.roomId != -1 && this.roomId != roomId) {
            client.leaveRoom(this.roomId, null);
        }
        // roomId is stored before enterRoom answers, so even after a failed enter it is the room
        // that sendGameMessageRoom and leaveRtmRoom use.
        this.roomId = roomId;
        client.enterRoom(roomId, callback::onAnswer);
    }

    public void leaveRtmRoom() {
        if (client != null && roomId != -1) {
            client.leaveRoom(roomId, null);
        }
        roomId = -1;
    }

    /** Asks the server for the round trip count times; logged only. */
    public void requestRTT(int count) {
        LogHelper.i(TAG, "requestRTT " + count + " login " + login);
    }

    public void sendGameMessageP2P(long toId, String message, byte mtype, String attrs, SendRTMMessageCallback callback) {
        // With no client, the message is dropped and the callback is never called.
        if (client == null) {
            return;
        }
        client.sendMessage(toId, mtype, message, attrs, callback::onResult);
    }

    public void sendGameMessageRoom(String message, byte mtype, String attrs, SendRTMMessageCallback callback) {
        // The message is also dropped, with no callback, when no room has been entered.
        if (client == null || roomId == -1) {
            return;
        }
        client.sendRoomMessage(roomId, mtype, message, attrs, callback::onResult);
    }
}
