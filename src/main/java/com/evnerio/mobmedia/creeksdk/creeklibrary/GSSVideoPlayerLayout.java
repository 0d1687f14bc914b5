/*
 * Shows one remote Agora user's video inside this layout. initPlayer stores the RtcEngine and
 * registers the event handler, and updateUid chooses which remote user to follow. prepare moves
 * the shared SurfaceView from AgoraVideoInstance into this layout and binds it to that uid. Engine
 * callbacks for the tracked uid rebind or unbind on the UI thread unless stopLive has set isStop,
 * and recoverLive clears that flag and binds again. releasePlayer unbinds the video and removes
 * the handler that initPlayer added.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.agora.AgoraVideoInstance;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.threadpool.ThreadPool;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.VideoCanvas;

/**
 * Shows the remote Agora video of the user set via {@link #updateUid(int)}.
 */
public class GSSVideoPlayerLayout extends FrameLayout {
    private final String TAG = "GSSVideoPlayerLayout";
    /**
     * Set by stopLive and cleared by recoverLive; while true, join and offline callbacks for the
     * tracked uid are ignored, so the video stays detached until recoverLive runs.
     */
    private boolean isStop;
    /**
     * Starts non-positive, so recoverLive and stopLive do nothing until updateUid stores a
     * positive id.
     */
    private int AgoraUid = -10000;
    private int boundUid = -10000;
    private RtcEngine engine;

    public GSSVideoPlayerLayout(@NonNull Context context) {
        super(context);
        initView(context);
    }

    public GSSVideoPlayerLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public GSSVideoPlayerLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
    }

    /**
     * Every other method checks engine for null and does nothing without it, so this must run
     * before any video can be bound.
     */
    public void initPlayer(RtcEngine engine) {
        this.engine = engine;

        engine.addHandler(iRtcEngineEventHandler);
    }

    /**
     * Only records the id and does not rebind; the new user appears after recoverLive or that
     * user's onUserJoined callback.
     */
    public void updateUid(int agoraUId) {

        this.AgoraUid = agoraUId;
    }

    public void recoverLive() {
        int uid = AgoraUid;
        // For example, with the initial -10000 or with no engine this returns without touching
        // isStop.
        if (uid > 0 && engine != null) {
            isStop = false;
            prepare(uid, 0);
        }
    }

    public void stopLive() {
        int uid = AgoraUid;
        if (uid > 0 && engine != null) {
            isStop = true;
            stop();
        }
    }

    /**
     * Always clears the current binding first, then takes the shared SurfaceView out of any
     * previous parent, because Android throws if addView gets a child that already has a parent.
     */
    private void prepare(int uid, int elapsed) {
        stop();
        if (engine == null) {
            return;
        }
        SurfaceView remView = AgoraVideoInstance.getInstance().getSurfaceView(getContext());
        if (remView != null && remView.getParent() != null) {
            ViewParent parent = remView.getParent();
            if (parent instanceof ViewGroup) {
                final ViewGroup ViewParent = ((ViewGroup) parent);
                ViewParent.removeView(remView);
            }
        }
        addView(remView, new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));
        engine.setRemoteVideoStreamType(uid, 0);
        engine.setupRemoteVideo(new VideoCanvas(remView, 2, uid));
        boundUid = uid;
    }

    public void stop() {
        RtcEngine rtcEngine = engine;
        if (rtcEngine != null) {
            // Binds a canvas with no view for the uid last bound by prepare to unbind that user's
            // rendering, so a later updateUid does not change which user is unbound.
            rtcEngine.setupRemoteVideo(new VideoCanvas(null, 2, boundUid));

            if (getChildCount() > 0) {
                removeAllViews();
            }
        }
    }

    //析构释放播放器
    public void releasePlayer() {
        stop();
        RtcEngine rtcEngine = engine;
        if (rtcEngine != null) {
            rtcEngine.removeHandler(iRtcEngineEventHandler);
        }
    }

    /**
     * Each callback posts its view work through ThreadPool.runOnUi because prepare and stop change
     * this layout's children.
     */
    private final IRtcEngineEventHandler iRtcEngineEventHandler = new IRtcEngineEventHandler() {
        @Override
        public void onUserJoined(int uid, int elapsed) {
            // Rebinds only when the joining user is the tracked one and playback has not been
            // stopped.
            if (AgoraUid == uid && !isStop) {
                ThreadPool.runOnUi(() -> {
                    if (!isStop) {
                        prepare(uid, elapsed);
                    }
                });
            }
        }

        @Override
        public void onUserOffline(int uid, int reason) {
            super.onUserOffline(uid, reason);
            if (AgoraUid == uid && !isStop) {
                ThreadPool.runOnUi(() -> stop());
            }
        }
    };
}
