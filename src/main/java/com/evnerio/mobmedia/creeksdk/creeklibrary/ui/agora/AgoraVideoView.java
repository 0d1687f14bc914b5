/*
 * Plays a live stream from an Agora RtcEngine inside a FrameLayout that holds a render view and a
 * status overlay, and turns engine callbacks into PlayerStatus changes with numeric codes. The
 * caller passes an engine to init before preparePlayerDataSource, which leaves any current channel
 * and joins the new one for a given streamer uid. Every status change goes through
 * playerStatusChange, which stores the status at once and posts the overlay update and the
 * listener callback to the UI thread. release removes the event handler and drops the engine, so
 * later engine-dependent calls do nothing. The codes used here are 4096 for general changes, 4097
 * for offline, 4098 for the streamer leaving, 4099 for network loss and 4100 for a local leave.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.ui.agora;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.lifecycle.LifecycleOwner;

import com.evnerio.mobmedia.creeksdk.creeklibrary.GSSVideoPlayerLayout;
import com.evnerio.mobmedia.creeksdk.creeklibrary.R;
import com.evnerio.mobmedia.creeksdk.creeklibrary.bean.PlayerStatus;
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.CompatPlayerView;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LanguageUtils;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LogHelper;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LoganHelper;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.NetworkUtils;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.ToastUtils;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.threadpool.ThreadPool;

import io.agora.rtc.Constants;
import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 声网视频播放器视图类
 */

public class AgoraVideoView extends FrameLayout {

    /**
     * Full class name, used as the log tag by the engine callbacks.
     */
    private final static String TAG = AgoraVideoView.class.getName();

    // GSS画面渲染视图
    private GSSVideoPlayerLayout mPlayerView;

    // 播放器状态视图
    private CompatPlayerView mPlayStatusView;

    // 播放器状态视图是否可见
    private boolean isShowStatus = true;

    /**
     * Set only by pause(); the remote audio and video callbacks read it so that a stopped stream
     * with reason 3 is shown as PAUSING only while this view is paused.
     */
    private boolean isPause;

    // 是否是声音模式
    private boolean isAudioMode;

    // 播放器流状态
    private PlayerStatus status;

    /**
     * All three constructors call initView, so the child views exist however the view is built.
     */
    public AgoraVideoView(Context context) {
        super(context);
        initView();
    }

    public AgoraVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public AgoraVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * 初始化视图
     */
    private void initView() {
        // Attaches the layout to this view, which must happen before the findViewById lookups
        // below or they would return null.
        inflate(getContext(), R.layout.gss_res_agora_video_layout, this);
        // 初始化渲染视图
        mPlayerView = findViewById(R.id.gvp_video_play_view);
        // 初始化播放器状态视图
        mPlayStatusView = findViewById(R.id.play_status_view);
        // A timeout on the status view is reported the same way as the streamer leaving: END with
        // code 4098.
        mPlayStatusView.setTimeOutListener(view -> updatePlayerLeaveStatus());
    }


    /**
     * Passes the lifecycle owner on to the status view; call it after construction and before the
     * overlay needs lifecycle-aware updates.
     */
    public void initData(LifecycleOwner mView) {
        mPlayStatusView.initData(mView);
    }

    // 流ID
    private int agoraStreamerID;

    // channel
    private String agoraChannelName;

    // 声网引擎
    private RtcEngine mRtcEngine;

    // 当前状态是否正在加入频道
    private boolean mIsJoiningAgoraChannel;

    /**
     * 初始化引擎和播放器
     * @param engine 声网引擎
     */
    public void init(RtcEngine engine) {
        // A null engine is ignored and any earlier engine stays in place; until a non-null engine
        // arrives, preparePlayerDataSource and pause do nothing.
        if (engine == null) return;
        mRtcEngine = engine;
        // The handler stays registered until release removes it, so engine events keep driving
        // this view's status until then.
        mRtcEngine.addHandler(mIRtcEngineEventHandler);
        mPlayerView.initPlayer(engine);
    }

    /**
     * 更新播放器状态视图可见状态
     * @param showStatus 是否显示
     */
    public void setPlayerStatusVisible(boolean showStatus) {
        isShowStatus = showStatus;
        mPlayStatusView.setVisibility(isShowStatus ? VISIBLE : GONE);
    }

    /**
     * 更新播放数据源
     * @param viewerID 观看者ID
     * @param streamerID 直播者ID
     * @param token token
     * @param channel 房间名
     */
    public void preparePlayerDataSource(String viewerID, String streamerID, String token, String channel) {
        // The channel name is stored even when streamerID is empty; here it only appears in the
        // warning logs of the user callbacks.
        agoraChannelName = channel;
        if (!TextUtils.isEmpty(streamerID)) {
            // Must be numeric, or parseInt throws NumberFormatException; for example "12345"
            // becomes 12345, which onUserJoined and onUserOffline compare against incoming uids.
            agoraStreamerID = Integer.parseInt(streamerID);
            if (mRtcEngine != null) {
                int connectionState = mRtcEngine.getConnectionState();
                // Leaves first if the engine is connected or a previous join is still pending, so
                // the new join starts clean; the flag covers the gap before the connection state
                // changes.
                if (connectionState != Constants.CONNECTION_STATE_DISCONNECTED || mIsJoiningAgoraChannel) {
                    mRtcEngine.leaveChannel();
                }

                // Stays true until onJoinChannelSuccess clears it on the UI thread or leaveChannel
                // resets it, including when joinChannel below fails.
                mIsJoiningAgoraChannel = true;

                // 监控流id
                mPlayerView.updateUid(agoraStreamerID);

                // Stays 0 when viewerID is empty, letting the engine pick the local uid; a
                // non-numeric viewerID throws.
                int uid = 0;
                if (!TextUtils.isEmpty(viewerID)) {
                    uid = Integer.parseInt(viewerID);
                }

                JSONObject jsonObject = new JSONObject();
                try {
                    // 参数优化
                    jsonObject.put("che.audio.live_for_comm", true);
                } catch (JSONException e) {
                    // On failure the parameters are sent as an empty JSON object.
                    e.printStackTrace();
                }

                mRtcEngine.setParameters(jsonObject.toString());
                mRtcEngine.enableDualStreamMode(true);
                // A non-zero result is an error; Math.abs turns, for example, -2 into 2 before it
                // is looked up, and the description is shown as an ERROR status with code 4096.
                int code = mRtcEngine.joinChannel(token, channel, "", uid);
                if (code != 0) {
                    updatePlayerErrorStatus(RtcEngine.getErrorDescription(Math.abs(code)));
                }

            }

        }
    }

    /**
     * Hands off to the render view without touching the channel; startLivePlayer undoes it.
     */
    public void stopLivePlayer() {
        mPlayerView.stopLive();
    }

    public void startLivePlayer() {
        mPlayerView.recoverLive();
    }

    /**
     * 停止播放并退出视频频道
     */
    public void leaveChannel() {
        // Posts LOADING with code 4100 before stopping the renderer, so the overlay leaves its
        // playing state.
        playerStatusChange(PlayerStatus.LOADING, CompatPlayerView.PLAYER_LOADING_DELAY_STATUS, "");
        mPlayerView.stop();
        if (mRtcEngine != null) {
            int connectionState = mRtcEngine.getConnectionState();
            // The join flag is reset only inside this branch; if the engine is already
            // disconnected, a pending-join flag stays set and the next preparePlayerDataSource
            // calls leaveChannel before joining.
            if (connectionState != Constants.CONNECTION_STATE_DISCONNECTED) {
                mRtcEngine.leaveChannel();
                mIsJoiningAgoraChannel = false;
            }
        }
    }

    /**
     * 释放资源
     */
    public void release() {
        // Does not leave the channel; callers wanting that call leaveChannel first.
        if (mPlayerView != null) {
            mPlayerView.releasePlayer();
        }
        if (mRtcEngine != null) {
            // Removing the handler stops engine callbacks from changing this view's status once it
            // is released.
            mRtcEngine.removeHandler(mIRtcEngineEventHandler);
            mRtcEngine = null;
        }
    }

    /**
     * 是否是暂停
     * @param pause true:暂停, false:开始
     */
    public void pause(boolean pause) {
        // Without an engine nothing changes, including isPause.
        if (mRtcEngine == null) return;
        isPause = pause;
        // Audio and video are both muted or unmuted, so a pause silences the stream as well as
        // hiding it; in audio mode video stays muted.
        mRtcEngine.muteAllRemoteVideoStreams(pause || isAudioMode);
        mRtcEngine.muteAllRemoteAudioStreams(pause);
    }

    /**
     *
     * @param isAudioMode 是否是声音模式
     *                    true: 不拉流, 只播放声音
     *                    false: 拉流并播放音频和视频
     */
    public void setAudioMode(boolean isAudioMode) {
        // The mode is stored on the shared AgoraVideoInstance even without an engine; video is not
        // unmuted or muted while the status is PAUSING, so leaving audio mode cannot restart a
        // paused stream.
        AgoraVideoInstance.getInstance().setAudioMode(isAudioMode);
        this.isAudioMode = isAudioMode;
        if (mRtcEngine != null && getPlaybackState() != PlayerStatus.PAUSING) {
            mRtcEngine.muteAllRemoteVideoStreams(isAudioMode);
        }
    }

    /**
     * 隐藏视频画面, 切换为声音模式
     */
    public void hideSurfaceView(){
        // Only sets the audio-mode flags; engine streams are not muted here.
        AgoraVideoInstance.getInstance().setAudioMode(true);
        isAudioMode = true;
    }

    /**
     * 设置播放器重试监听器
     * @param resumeListener 监听器
     */
    public void setResumeListener(View.OnClickListener resumeListener) {
        // The network check runs at click time; without a network the caller's listener is skipped
        // and a localized error toast is shown.
        mPlayStatusView.setResumeListener(v -> {
            if (NetworkUtils.isNetworkAvaialble(getContext())) {
                resumeListener.onClick(v);
            } else {
                toast(getString("gss_res_network_error"));
            }
        });
    }

    /**
     * 是否 播放器发生网络异常
     * @return true:是, false:否
     */
    public boolean isPlayNetWorkError() {
        // Code 4099 is set only by onConnectionChanged, after a lost connection with no network
        // available.
        return mPlayStatusView.getCode() == CompatPlayerView.PLAYER_NET_WORK_ERROR_STATUS;
    }

    /**
     * toast提示
     * @param msg 提示语
     */
    public void toast(String msg) {
        // Posted so it can be called from engine threads and still run on the UI thread.
        post(() -> ToastUtils.toastVideoCenter(getContext(), AgoraVideoView.this, msg));
    }

    /**
     * 设置播放器刷新监听器
     * @param listener 监听器
     */
    public void setRefreshListener(View.OnClickListener listener) {
        mPlayStatusView.setRefreshListener(listener);
    }


    /**
     * Receives every status change and the streamer-joined event, always on the UI thread; null
     * means only the overlay is updated.
     */
    private PlayerViewInterface mPlayerViewInterface;

    /**
     * 播放器状态接口
     */
    public interface PlayerViewInterface {

        /**
         * 播放器状态改变监听
         * @param view 播放器
         * @param status 播放器状态
         * @param code 变化代码
         * @param msg 提示语
         */
        void playerStatusChange(AgoraVideoView view, PlayerStatus status, int code, String msg);

        /**
         * 主播加入频道
         */
        default void onAgoraUserJoin(){
        }
    }

    /**
     * 设置播放器状态监听
     * @param playerViewInterface 监听器
     */
    public void setPlayerViewInterface(PlayerViewInterface playerViewInterface) {
        mPlayerViewInterface = playerViewInterface;
    }

    /**
     * 获取播放器状态
     * @return 播放器状态
     */
    public PlayerStatus getPlaybackState() {
        // Null until the first status change; reflects the newest value even before its posted
        // overlay update has run.
        return status;
    }

    /**
     * Each helper below fixes a status and code: errors and end use 4096, the leave hint uses
     * 4098, offline uses 4097 and pause uses 4096 with no message.
     */
    public void updatePlayerErrorStatus(String errorMsg) {
        playerStatusChange(PlayerStatus.ERROR, CompatPlayerView.PLAYER_NORMAL_STATUS, errorMsg);
    }

    public void updatePlayerLeaveStatus() {
        playerStatusChange(PlayerStatus.END, CompatPlayerView.PLAYER_LEAVE_STATUS, getString("gss_res_anchor_shift_hint"));
    }

    public void updatePlayerOfflineStatus() {
        playerStatusChange(PlayerStatus.END, CompatPlayerView.PLAYER_OFFLINE_STATUS, getString("gss_res_anchor_offline_hint"));
    }

    public void updatePlayerEndStatus(String errorMsg) {
        playerStatusChange(PlayerStatus.END, CompatPlayerView.PLAYER_NORMAL_STATUS, errorMsg);
    }

    public void updatePlayerPauseStatus() {
        playerStatusChange(PlayerStatus.PAUSING, CompatPlayerView.PLAYER_NORMAL_STATUS, null);
    }

    /**
     * 更新播放器状态
     * @param st 当前播放器状态
     * @param code 变化代码
     * @param msg 提示语
     */
    private void playerStatusChange(PlayerStatus st, int code, String msg) {
        // Assigned on the calling thread, often an engine thread, while the overlay and listener
        // run later in order of posting on the UI thread.
        status = st;
        post(() -> {
            // Read when the runnable runs, so hiding the overlay in between also suppresses the
            // pending update.
            if (isShowStatus) {
                mPlayStatusView.updateCompatView(st, code, msg);
            }
            if (mPlayerViewInterface != null) {
                mPlayerViewInterface.playerStatusChange(AgoraVideoView.this, st, code, msg);
            }
        });
    }

    /**
     * Callbacks arrive off the UI thread; anything touching views or the listener is moved over
     * with ThreadPool.runOnUi or post.
     */
    private final IRtcEngineEventHandler mIRtcEngineEventHandler = new IRtcEngineEventHandler() {
        @Override
        public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
            LogHelper.i(TAG, "onJoinChannelSuccess -> Chanel = " + channel + ", uid = " + uid);
            ThreadPool.runOnUi(() -> {
                // Cleared on the UI thread, so a preparePlayerDataSource running before this
                // runnable still sees a pending join and leaves first.
                mIsJoiningAgoraChannel = false;
                ToastUtils.debugToastShort(getContext(), "onJoinChannelSuccess -> Chanel = " + channel + ", uid = " + uid);
            });
        }

        @Override
        public void onUserJoined(int uid, int elapsed) {
            LogHelper.i(TAG, "onUserJoined -> uid = " + uid);
            // Only the streamer uid set in preparePlayerDataSource counts; other users joining
            // only produce a warning log with the channel name.
            if (agoraStreamerID == uid) {
                ThreadPool.runOnUi(() -> {
                    ToastUtils.debugToastShort(getContext(), "onUserJoined -> uid = " + uid);
                    if (mPlayerViewInterface != null) {
                        mPlayerViewInterface.onAgoraUserJoin();
                    }
                });

            } else {
                LoganHelper.w("STREAM ERROR :: method[onUserJoined], joined user->" + agoraStreamerID + ", joining user-> " + uid + ", ChannelName: [" + agoraChannelName + "]");
            }
        }

        @Override
        public void onUserOffline(int uid, int reason) {
            super.onUserOffline(uid, reason);
            LogHelper.i(TAG, "onUserOffline -> uid = " + uid + ", reason = " + reason);
            // When the streamer goes offline the stream is shown as ended with code 4098, the same
            // as a status-view timeout.
            if (agoraStreamerID == uid) {
                updatePlayerLeaveStatus();
            } else {
                LoganHelper.w("STREAM ERROR :: method[onUserOffline], offline user->" + agoraStreamerID + ", offingline user-> " + uid + ", ChannelName: [" + agoraChannelName + "]");
            }
        }

        @Override
        public void onError(int err) {
            LogHelper.i(TAG, "onError -> err = " + err);
            ThreadPool.runOnUi(() -> ToastUtils.debugToastShort(getContext(), "onError -> err = " + err));
        }

        @Override
        public void onConnectionStateChanged(int state, int reason) {
            LogHelper.i(TAG, "onConnectionStateChanged -> state = " + state + ", reason = " + reason);
            // Only a failed connection changes the player status, to ERROR; the other states below
            // only log and show debug toasts.
            if (state == Constants.CONNECTION_STATE_FAILED) {
                LoganHelper.AgoraModuleReport("Agora_Player", "网络连接失败_reason_" + reason);
                playerStatusChange(PlayerStatus.ERROR, CompatPlayerView.PLAYER_NORMAL_STATUS,  getString("gss_res_network_error"));
            } else if (state == Constants.CONNECTION_STATE_DISCONNECTED) {
                LogHelper.i(TAG,"网络连接断开_reason_"+reason);
                Toast("网络连接断开");
            }else if (state == Constants.CONNECTION_STATE_CONNECTING) {
                LogHelper.i(TAG,"建立网络连接中_reason_"+reason);
                Toast("建立网络连接中");
            }else if (state == Constants.CONNECTION_STATE_CONNECTED) {
                LogHelper.i(TAG,"网络已连接_reason_"+reason);
                Toast("网络已连接");
            }else if (state == Constants.CONNECTION_STATE_RECONNECTING) {
                LogHelper.i(TAG,"重新建立网络连接中_reason_"+reason);
                Toast("重新建立网络连接中");
            }
        }

        @Override
        public void onLeaveChannel(RtcStats stats) {
            LogHelper.i(TAG, "onLeaveChannel -> users = " + stats.users);
            ThreadPool.runOnUi(() ->  ToastUtils.debugToastShort(getContext(), "onLeaveChannel -> duration = " + stats.totalDuration));
        }

        @Override
        public void onConnectionLost() {
            super.onConnectionLost();
            // Leads to a pause and leaving the channel only when the device also has no network.
            onConnectionChanged(false);
        }

        @Override
        public void onRemoteAudioStateChanged(int uid, int state, int reason, int elapsed) {
            super.onRemoteAudioStateChanged(uid, state, reason, elapsed);
            // Only a stopped audio stream matters here; with reason 3 while paused it confirms the
            // PAUSING status.
            if (state == Constants.REMOTE_AUDIO_STATE_STOPPED) {
                LogHelper.i(TAG, "onRemoteAudioStateChanged::" + reason);
                if (reason == 3 && isPause) {
                    playerStatusChange(PlayerStatus.PAUSING, CompatPlayerView.PLAYER_NORMAL_STATUS, null);
                }
            }
        }

        @Override
        public void onRemoteVideoStateChanged(int uid, int state, int reason, int elapsed) {
            super.onRemoteVideoStateChanged(uid, state, reason, elapsed);
            // A frozen stream shows LOADING; starting and decoding both show PLAYING, and a
            // failure shows ERROR with the reason in the message.
            if (state == Constants.REMOTE_VIDEO_STATE_FROZEN) {
                LogHelper.i(TAG,"onRemoteVideoStateChanged_远端视频流卡顿_reason_"+reason);
                playerStatusChange(PlayerStatus.LOADING, CompatPlayerView.PLAYER_NORMAL_STATUS, "");
            } else if (state == Constants.REMOTE_VIDEO_STATE_FAILED) {
                LoganHelper.AgoraModuleReport("Agora_Player", "onRemoteVideoStateChanged_远端视频流播放失败_reason_"+reason);
                playerStatusChange(PlayerStatus.ERROR, CompatPlayerView.PLAYER_NORMAL_STATUS, "reason_"+reason);
            } else if (state == Constants.REMOTE_VIDEO_STATE_DECODING) {
                LogHelper.i(TAG,"onRemoteVideoStateChanged_远端视频流正在解码，正常播放_reason_"+reason);
                playerStatusChange(PlayerStatus.PLAYING, CompatPlayerView.PLAYER_NORMAL_STATUS, null);
            } else if (state == Constants.REMOTE_VIDEO_STATE_STARTING) {
                LogHelper.i(TAG,"onRemoteVideoStateChanged_本地用户已接收远端视频首包_reason_"+reason);
                playerStatusChange(PlayerStatus.PLAYING, CompatPlayerView.PLAYER_NORMAL_STATUS, null);
            } else if (state == Constants.REMOTE_VIDEO_STATE_STOPPED) {
                LogHelper.i(TAG,"onRemoteVideoStateChanged_远端视频默认初始状态_reason_"+reason);
                // 本地暂停时显示暂停状态
                if (reason == 3 && isPause) {
                    playerStatusChange(PlayerStatus.PAUSING, CompatPlayerView.PLAYER_NORMAL_STATUS, null);
                }
            }
        }
    };

    /**
     * Looks up a localized string by key.
     */
    private String getString(String key) {
        return LanguageUtils.getInstance().getString(key);
    }

    // 连接丢失且网络不可用时, 暂停播放并退出频道
    private void onConnectionChanged(boolean connected) {
        // While the network is still available this does nothing; otherwise it reports PAUSING
        // with code 4099, which isPlayNetWorkError detects, and leaves the channel without
        // resetting the join flag.
        if (!connected && !NetworkUtils.isNetworkAvaialble(getContext())) {
            LoganHelper.AgoraModuleReport("Agora_Player", "net error");
            playerStatusChange(PlayerStatus.PAUSING, CompatPlayerView.PLAYER_NET_WORK_ERROR_STATUS, "net error");
            if (mRtcEngine != null) {
                mRtcEngine.leaveChannel();
                mPlayerView.stop();
            }
        }
    }

    /**
     * Posted to the UI thread because it is called from engine callbacks.
     */
    private void Toast(String msg) {
        post(()->{
            ToastUtils.debugToastShort(getContext(), msg);
        });
    }
}
