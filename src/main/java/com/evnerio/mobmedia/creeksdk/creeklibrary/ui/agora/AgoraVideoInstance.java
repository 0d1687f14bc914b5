package com.evnerio.mobmedia.creeksdk.creeklibrary.ui.agora;

import android.content.Context;
import android.view.SurfaceView;

import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LogHelper;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LoganHelper;

import io.agora.rtc.Constants;
import io.agora.rtc.RtcEngine;

/**
 * The one Agora engine of the live screens (created with the app id of the auth answer, as an
 * audience of live broadcasts) and the one render view that the players pass between them. The
 * audio mode and the pause of the float player apply to the engine's remote streams.
 */
public class AgoraVideoInstance {
    private static final String TAG = "AgoraVideoInstance";
    private static AgoraVideoInstance sInstance;

    private RtcEngine mRtcEngine;
    private String mAppId;
    private SurfaceView mSurfaceView;
    private boolean mAudioMode;

    public static synchronized AgoraVideoInstance getInstance() {
        if (sInstance == null) {
            sInstance = new AgoraVideoInstance();
        }
        return sInstance;
    }

    public RtcEngine initStreamComponent(Context context, String appId) {
        if (mRtcEngine != null && appId != null && appId.equals(mAppId)) {
            return mRtcEngine;
        }
        try {
            mRtcEngine = RtcEngine.create(context.getApplicationContext(), appId, null);
            mAppId = appId;
            mRtcEngine.setChannelProfile(Constants.CHANNEL_PROFILE_LIVE_BROADCASTING);
            mRtcEngine.setClientRole(Constants.CLIENT_ROLE_AUDIENCE);
            mRtcEngine.enableVideo();
        } catch (Exception e) {
            LogHelper.e(TAG, "initStreamComponent: " + e.getMessage());
            LoganHelper.AgoraModuleReport("InitEngine", "FAIL " + e.getMessage());
            mRtcEngine = null;
        }
        return mRtcEngine;
    }

    public SurfaceView getSurfaceView(Context context) {
        if (mSurfaceView == null) {
            mSurfaceView = RtcEngine.CreateRendererView(context.getApplicationContext());
        }
        return mSurfaceView;
    }

    public boolean isAudioMode() {
        return mAudioMode;
    }

    public void setAudioMode(boolean audioMode) {
        mAudioMode = audioMode;
    }

    public void pause(boolean pause) {
        if (mRtcEngine == null) {
            return;
        }
        mRtcEngine.muteAllRemoteVideoStreams(pause || mAudioMode);
        mRtcEngine.muteAllRemoteAudioStreams(pause);
    }
}
