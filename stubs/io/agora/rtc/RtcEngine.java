/*
 * Stand-in for Agora's RTC SDK (io.agora.rtc, 3.x), which the registry does not serve and whose
 * native libraries can't load here. An audience engine with no media: joinChannel connects at once
 * (on the main thread, as Agora's callbacks come), and the streamers in a channel are those that a
 * run or test says are there with remoteUserJoined, as Agora's server would tell of them. Remote
 * video goes to the canvas that setupRemoteVideo binds, as a plain view.
 */
package io.agora.rtc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceView;

import io.agora.rtc.video.VideoCanvas;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RtcEngine {
    private static RtcEngine sEngine;

    private final List<IRtcEngineEventHandler> handlers = new ArrayList<>();
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Map<Integer, VideoCanvas> remoteCanvases = new HashMap<>();
    private final String appId;
    private int connectionState = Constants.CONNECTION_STATE_DISCONNECTED;
    private String channel;
    private final List<Integer> remoteUsers = new ArrayList<>();
    private boolean videoMuted;
    private boolean audioMuted;
    private String parameters;

    private RtcEngine(String appId) {
        this.appId = appId;
    }

    public static synchronized RtcEngine create(Context context, String appId, IRtcEngineEventHandler handler) throws Exception {
        if (appId == null || appId.isEmpty()) {
            throw new Exception("invalid app id");
        }
        if (sEngine == null) {
            sEngine = new RtcEngine(appId);
        }
        if (handler != null) {
            sEngine.addHandler(handler);
        }
        return sEngine;
    }

    public static synchronized void destroy() {
        if (sEngine != null) {
            sEngine.handlers.clear();
            sEngine = null;
        }
    }

    /** The engine created last, or null; for a run or test to play the server's part. */
    public static RtcEngine current() {
        return sEngine;
    }

    public static SurfaceView CreateRendererView(Context context) {
        return new SurfaceView(context);
    }

    public static String getErrorDescription(int error) {
        return "error " + error;
    }

    public String getAppId() {
        return appId;
    }

    public synchronized void addHandler(IRtcEngineEventHandler handler) {
        if (!handlers.contains(handler)) {
            handlers.add(handler);
        }
    }

    public synchronized void removeHandler(IRtcEngineEventHandler handler) {
        handlers.remove(handler);
    }

    private synchronized List<IRtcEngineEventHandler> handlers() {
        return new ArrayList<>(handlers);
    }

    public int setChannelProfile(int profile) {
        return 0;
    }

    public int setClientRole(int role) {
        return 0;
    }

    public int enableVideo() {
        return 0;
    }

    public int setParameters(String parameters) {
        this.parameters = parameters;
        return 0;
    }

    public int enableDualStreamMode(boolean enabled) {
        return 0;
    }

    public int getConnectionState() {
        return connectionState;
    }

    public String getChannel() {
        return channel;
    }

    public int joinChannel(String token, String channelName, String optionalInfo, int uid) {
        if (channelName == null || channelName.isEmpty()) {
            return -2;
        }
        channel = channelName;
        connectionState = Constants.CONNECTION_STATE_CONNECTING;
        main.post(() -> {
            if (!channelName.equals(channel)) {
                return;
            }
            for (IRtcEngineEventHandler h : handlers()) {
                h.onConnectionStateChanged(Constants.CONNECTION_STATE_CONNECTING, 0);
            }
            connectionState = Constants.CONNECTION_STATE_CONNECTED;
            for (IRtcEngineEventHandler h : handlers()) {
                h.onJoinChannelSuccess(channelName, uid, 0);
                h.onConnectionStateChanged(Constants.CONNECTION_STATE_CONNECTED, 1);
            }
        });
        return 0;
    }

    public int leaveChannel() {
        if (channel == null) {
            return 0;
        }
        channel = null;
        remoteUsers.clear();
        connectionState = Constants.CONNECTION_STATE_DISCONNECTED;
        for (IRtcEngineEventHandler h : handlers()) {
            h.onLeaveChannel(new IRtcEngineEventHandler.RtcStats());
            h.onConnectionStateChanged(Constants.CONNECTION_STATE_DISCONNECTED, 5);
        }
        return 0;
    }

    /** A streamer of uid is in the joined channel, as the server tells: joined, then its video. */
    public void remoteUserJoined(int uid) {
        if (channel == null || remoteUsers.contains(uid)) {
            return;
        }
        remoteUsers.add(uid);
        for (IRtcEngineEventHandler h : handlers()) {
            h.onUserJoined(uid, 0);
            h.onRemoteVideoStateChanged(uid, Constants.REMOTE_VIDEO_STATE_STARTING, 0, 0);
            h.onRemoteVideoStateChanged(uid, Constants.REMOTE_VIDEO_STATE_DECODING, 0, 0);
        }
    }

    /** The streamer of uid left the channel. */
    public void remoteUserOffline(int uid) {
        if (!remoteUsers.remove((Integer) uid)) {
            return;
        }
        for (IRtcEngineEventHandler h : handlers()) {
            h.onRemoteVideoStateChanged(uid, Constants.REMOTE_VIDEO_STATE_STOPPED, 0, 0);
            h.onUserOffline(uid, 0);
        }
    }

    public int setRemoteVideoStreamType(int uid, int streamType) {
        return 0;
    }

    public int setupRemoteVideo(VideoCanvas canvas) {
        if (canvas.view == null) {
            remoteCanvases.remove(canvas.uid);
        } else {
            remoteCanvases.put(canvas.uid, canvas);
        }
        return 0;
    }

    public VideoCanvas getRemoteCanvas(int uid) {
        return remoteCanvases.get(uid);
    }

    public int muteAllRemoteVideoStreams(boolean muted) {
        videoMuted = muted;
        return 0;
    }

    public int muteAllRemoteAudioStreams(boolean muted) {
        audioMuted = muted;
        return 0;
    }

    public boolean isVideoMuted() {
        return videoMuted;
    }

    public boolean isAudioMuted() {
        return audioMuted;
    }
}
