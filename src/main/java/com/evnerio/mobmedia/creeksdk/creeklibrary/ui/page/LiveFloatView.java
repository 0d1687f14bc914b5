/*
 * A floating overlay that plays one remote user's video from an RtcEngine and lets the user return
 * to the full live room or end streaming. Call initPlayer first to obtain the engine and register
 * the event handler. The engine callbacks then start or stop playback for the current uid and
 * switch between the video and the offline text. They also record the latest remote state in
 * mFloatLiveState, which isShowFloatLive reads. Tapping the drag area shows two control buttons
 * for five seconds. releasePlayer unbinds the video and unregisters the handler.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.ui.page;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evnerio.mobmedia.creeksdk.creeklibrary.GSSLib;
import com.evnerio.mobmedia.creeksdk.creeklibrary.R;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.AuthBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.agora.AgoraVideoInstance;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LanguageUtils;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.threadpool.ThreadPool;
import com.evnerio.mobmedia.creeksdk.creeklibrary.widget.DragView;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.VideoCanvas;

public class LiveFloatView extends FrameLayout implements DragView.OnDragViewClickListener, View.OnClickListener {

    private FrameLayout mVideoPlayer;
    private DragView mDragView;
    //云游戏主播断开回调
    private LiveFloatViewInterface mLiveFloatViewInterface;
    private View mGoLiveBtn, mCloseLiveBtn;
    private TextView mErrorText;
    /**
     * Holds the last remote video state from onRemoteVideoStateChanged, or 5 after a leave,
     * offline or connection-state-5 event, or 0 when initPlayer gets no engine.
     */
    private int mFloatLiveState; //远端视频状态


    public LiveFloatView(Context context) {
        super(context);
        initView();
    }


    public LiveFloatView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public LiveFloatView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Runs from every constructor, so all view fields are set before any listener or callback can
     * fire.
     */
    private void initView() {
        inflate(getContext(), R.layout.gss_res_live_float_layout, this);
        mVideoPlayer = findViewById(R.id.gvp_video_play_view);
        mDragView = findViewById(R.id.dv_float_drag_view);
        mDragView.setOnDragViewClickListener(this);
        mErrorText = findViewById(R.id.tv_error_text_view);
        mErrorText.setText(LanguageUtils.getInstance().getString("gss_res_float_live_offline_text"));

        mGoLiveBtn = findViewById(R.id.view_go_live_btn);
        mGoLiveBtn.setOnClickListener(this);
        mCloseLiveBtn = findViewById(R.id.view_close_live_btn);
        mCloseLiveBtn.setOnClickListener(this);
    }


    private RtcEngine engine;
    private int uid;

    //初始化播放器，接收远端流
    public void initPlayer() {
        AuthBean authBean = GSSLib.getAuthBean();
        if (authBean != null) {
            engine = AgoraVideoInstance.getInstance().initStreamComponent(getContext(), authBean.getAgoraAppID());
            if (engine != null) {
                // The handler has to be registered here, or the join, offline and video-state
                // callbacks that drive playback never arrive.
                engine.addHandler(iRtcEngineEventHandler);
            } else {
                engine = null;
                mFloatLiveState = 0;
            }
        } else {
            engine = null;
            mFloatLiveState = 0;
        }
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    /**
     * 开始播放视频
     */
    public void startVideoPlayer(int uid) {
        if (engine == null) return;
        // This stop runs before uid is reassigned, so it unbinds the previous uid's canvas and
        // removes the old surface. Only one SurfaceView child is left in the container.
        stopVideoPlayer();
        this.uid = uid;
        SurfaceView surfaceView = AgoraVideoInstance.getInstance().getSurfaceView(getContext());
        mVideoPlayer.addView(surfaceView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        engine.setRemoteVideoStreamType(uid, 1);
        engine.setupRemoteVideo(new VideoCanvas(surfaceView, 2, uid));
    }

    /**
     * 关闭播放视频
     */
    public void stopVideoPlayer() {
        // Binding a canvas with a null view detaches rendering for the current uid. The container
        // is only cleared when it actually has children.
        if (engine != null) {
            engine.setupRemoteVideo(new VideoCanvas(null, 2, uid));
            if (mVideoPlayer != null && mVideoPlayer.getChildCount() > 0) {
                mVideoPlayer.removeAllViews();
            }
        }
    }

    //释放播放器，解绑远端流
    public void releasePlayer() {
        stopVideoPlayer();
        if (engine != null) engine.removeHandler(iRtcEngineEventHandler);
    }

    @Override
    public void onDragViewClick(View view) {
        showControlView();
    }

    @Override
    public void onDoubleViewClick(View view) {
        stopVideoPlayer();
        if (mLiveFloatViewInterface != null)
            mLiveFloatViewInterface.callBackLiveRoom();
    }

    /**
     * Evaluates to 65537 and is used only as the what code for the delayed hide message.
     */
    private final int MESSAGE_WHAT_HIDE_VIEW = 65536 + 1;

    private final Handler mHandler = new Handler(Looper.myLooper()) {

        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            // The base handling runs first, then any message with this code hides both control
            // buttons.
            if (msg.what == MESSAGE_WHAT_HIDE_VIEW) {
                mGoLiveBtn.setVisibility(View.GONE);
                mCloseLiveBtn.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Acts only when both buttons are hidden. Removing pending hide messages before queuing a new
     * one leaves a single 5000 ms timer, so the buttons disappear five seconds after they appear.
     */
    private void showControlView() {
        if (mGoLiveBtn != null && mGoLiveBtn.getVisibility() != View.VISIBLE && mCloseLiveBtn != null && mCloseLiveBtn.getVisibility() != View.VISIBLE) {
            mGoLiveBtn.setVisibility(View.VISIBLE);
            mCloseLiveBtn.setVisibility(View.VISIBLE);
            if (mHandler != null) {
                mHandler.removeMessages(MESSAGE_WHAT_HIDE_VIEW);
                mHandler.sendEmptyMessageDelayed(MESSAGE_WHAT_HIDE_VIEW, 5000L);
            }
        }
    }

    private void hideControlView() {
        // Acts if either button is visible. The pending timer is cancelled and the hide is sent at
        // once instead of after the delay.
        if ((mGoLiveBtn != null && mGoLiveBtn.getVisibility() == View.VISIBLE) || (mCloseLiveBtn != null && mCloseLiveBtn.getVisibility() == View.VISIBLE)) {
            if (mHandler != null) {
                mHandler.removeMessages(MESSAGE_WHAT_HIDE_VIEW);
                mHandler.sendEmptyMessage(MESSAGE_WHAT_HIDE_VIEW);
            }
        }
    }

    public void setLiveFloatViewInterface(LiveFloatViewInterface mLiveFloatViewInterface) {
        this.mLiveFloatViewInterface = mLiveFloatViewInterface;
    }

    /**
     * 悬浮窗是否在显示
     */
    public boolean isShowFloatLive() {
        // States 1, 2 and 3 count as showing. 0, 4, 5 and any other value do not.
        return mFloatLiveState == 1 || mFloatLiveState == 2 || mFloatLiveState == 3;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.view_go_live_btn) {
            stopVideoPlayer();
            if (mLiveFloatViewInterface != null)
                mLiveFloatViewInterface.callBackLiveRoom();
        } else if (id == R.id.view_close_live_btn) {
            // The close button does not stop the player here. It only calls
            // GSSLib.closeGameStreaming.
            GSSLib.closeGameStreaming();
        }
    }


    private final IRtcEngineEventHandler iRtcEngineEventHandler = new IRtcEngineEventHandler() {

        @Override
        public void onUserJoined(int uid, int elapsed) {
            super.onUserJoined(uid, elapsed);
            // Playback starts only for the tracked uid, and only while the global streaming status
            // is the float mode. Views are touched through ThreadPool.runOnUi.
            if (LiveFloatView.this.uid == uid && GSSLib.sCurrentStreamingStatus == GSSLib.StreamingStatus.GSS_StreamingStatus_Float) {
                ThreadPool.runOnUi(() -> startVideoPlayer(uid)); //启动播放
            }
        }

        @Override
        public void onUserOffline(int uid, int reason) {
            super.onUserOffline(uid, reason);
            // Events for other uids are ignored. For the tracked uid the video is stopped, the
            // offline text is shown and the state is set to 5.
            if (LiveFloatView.this.uid == uid) {
                ThreadPool.runOnUi(() -> {
                    stopVideoPlayer();
                    showLiveError();
                    mFloatLiveState = 5;
                }); //停止播放
            }
        }

        @Override
        public void onLeaveChannel(RtcStats stats) {
            super.onLeaveChannel(stats);
            ThreadPool.runOnUi(() -> {
                mFloatLiveState = 5;
                stopVideoPlayer();
                showLiveError();
            });
        }

        @Override
        public void onConnectionStateChanged(int state, int reason) {
            ThreadPool.runOnUi(() -> {
                // Only connection state 5 changes anything here: it shows the offline text and
                // sets the state to 5.
                if (state == 5) {
                    showLiveError();
                    mFloatLiveState = 5;
                }
            });
        }

        @Override
        public void onRemoteVideoStateChanged(int uid, int state, int reason, int elapsed) {
            super.onRemoteVideoStateChanged(uid, state, reason, elapsed);
            if (LiveFloatView.this.uid != uid) return;
            ThreadPool.runOnUi(() -> {
                mFloatLiveState = state;
                // State 4 shows the offline text, and states 1 and 2 hide it. Every other state is
                // stored without changing the views.
                if (state == 4) {
                    showLiveError();
                } else if (state == 1 || state == 2) { //恢复播放
                    showLivePlayer();
                }
            });
        }
    };


    private void showLiveError() {
        // Posted to the view's queue, so visibility changes run on the UI thread after the current
        // work. Visibility is only set when it differs.
        post(() -> {
            if (mErrorText != null && mErrorText.getVisibility() != VISIBLE)
                mErrorText.setVisibility(VISIBLE);
        });
    }

    private void showLivePlayer() {
        post(() -> {
            if (mErrorText != null && mErrorText.getVisibility() != GONE)
                mErrorText.setVisibility(GONE);
        });
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Touches outside the drag area hide the controls at once. Super's result is returned, so
        // the touch is still delivered normally.
        if (mDragView != null && !inRangeOfView(mDragView, ev)) {   //点击除DragView以外隐藏控制视图
            hideControlView();
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        // Hiding the overlay resets the drag view's position through initPosition.
        if (visibility == GONE && mDragView != null) {
            mDragView.initPosition();
        }
        super.onVisibilityChanged(changedView, visibility);
    }

    /**
     * Compares raw screen coordinates with the view's on-screen box, and the edges count as
     * inside. For example, a view at (100, 200) sized 50x40 contains a raw x of 150 but not 151.
     */
    public boolean inRangeOfView(View view, MotionEvent ev) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        int x = location[0];
        int y = location[1];
        if (ev.getRawX() < x || ev.getRawX() > (x + view.getWidth()) || ev.getRawY() < y || ev.getRawY() > (y + view.getHeight())) {
            return false;
        }
        return true;
    }

    /**
     * 接收回调
     */
    interface LiveFloatViewInterface {

        /**
         * 返回主播直播间
         */
        void callBackLiveRoom();
    }
}
