/*
 * A live-stream screen built on FrameLayout that ties together an Agora video player, a chat and
 * barrage panel, several web-view dialogs and an RTM room client. The player, web views, lottery
 * widget and barrage list call back into it through the interfaces it implements, and it turns
 * those calls into dialogs, toasts, requests or channel joins. The host activity must forward its
 * lifecycle through onActivityResumed and onActivityPaused, which record mActivityState.
 * onAgoraUserJoin later reads that state to decide whether playback starts paused. Channel
 * switches go through updateChannel, and RTM room results reach mHandler only while
 * mJoinChannelResult is true.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import androidx.lifecycle.LifecycleOwner;
import com.fpnn.sdk.ErrorCode;
import com.evnerio.mobmedia.creeksdk.creeklibrary.adapter.BarrageAdapter;
import com.evnerio.mobmedia.creeksdk.creeklibrary.bean.ChannelInfoBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.bean.OpenVideoDetails;
import com.evnerio.mobmedia.creeksdk.creeklibrary.bean.PlayerStatus;
import com.evnerio.mobmedia.creeksdk.creeklibrary.channel.ChannelInfo;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.rtmbean.RTMLotteryBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.listener.WebViewInfoInterface;
import com.evnerio.mobmedia.creeksdk.creeklibrary.rtm.GssRTMClient;
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.CommonH5Dialog;
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.CompatChatView;
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.CompatWebView;
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.GameRankDialog;
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.GiftBoxAnimationView;
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.agora.AgoraVideoView;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.BIEventHelper;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.BehaviorControllerConfig;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.DialogHelperInstance;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LiveViewHelper;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LogHelper;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LoganHelper;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.RequestUtils;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.ToastUtils;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.Utils;
import com.evnerio.mobmedia.creeksdk.creeklibrary.widget.LotteryView;
import com.evnerio.mobmedia.creeksdk.creeklibrary.widget.gamebutton.GameBoxManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One object serves as the listener for five sources, so every callback shares the same view
 * references and state fields below.
 */
public class GSSLiveView extends FrameLayout implements PlayerControlListener, WebViewInfoInterface,
        LotteryView.LotteryListener, BarrageAdapter.BarrageOnclickListener, AgoraVideoView.PlayerViewInterface {

    private final String TAG;
    private final Context mContext;

    private GSSPlayerControlLayout mPlayerControlLayout;
    private ViewGroup mControllerPanel;
    /**
     * mFunPanel always has exactly one of these two containers as its parent, and zoomPlayer moves
     * it between them.
     */
    private final LinearLayout mFunPanelSmallScreenContainer;
    private final LinearLayout mFunPanelFullScreenContainer;
    private final LinearLayout mFunPanel;
    private CompatChatView mChatView;
    private View mControllerPanelBg;
    private View mControlChannelLayout;
    private View mControllerTitleLayout;
    private LinearLayout mLiveContextLayout;
    private FrameLayout videoPlayLayout;
    private ImageView mPauseBtn;
    private RelativeLayout mRightTabContainer;

    private AgoraVideoView mPlayerView;
    private Handler mHandler;

    private final LiveViewHelper liveViewHelper;
    /**
     * Gates the RTM room callback in rtmSetRoomId: while false, room answers are dropped and no
     * handler message is posted.
     */
    boolean mJoinChannelResult;
    /**
     * Holds the current channel id and name; updateChannel writes it and the refresh action
     * rejoins whatever id it holds.
     */
    private final ChannelInfo mDefautlChannel;
    private CommonH5Dialog mCommonH5Dialog;
    private CommonH5Dialog mDealHistoryDialog;
    /**
     * Stored by openLotteryDetails before the result dialog opens, so it is set by the time that
     * dialog's web view asks for parameters.
     */
    private RTMLotteryBean lotteryBean;
    private GiftBoxAnimationView giftBoxAnimationView;
    private LifecycleOwner owner;


    private GameBoxManager mGameBoxManager;
    private GameRankDialog gameRankDlg;

    enum ActivityStatus {
        RESUMED,
        PAUSED
    }

    /**
     * Starts as null until the first lifecycle call, so onAgoraUserJoin treats a join before any
     * pause as the resumed case.
     */
    private ActivityStatus mActivityState;
    /**
     * Set only in live mode: true when the player was already PAUSING at activity pause, false
     * when it was PLAYING, LOADING or END.
     */
    private boolean mIsPausedBeforeAcitivityPaused;

    /**
     * Becomes true on PLAYING or LOADING and false on END; any other status leaves the last value
     * in place.
     */
    public boolean gameLiveIsPlay;

    public GSSLiveView(Context context) {
        this(context, null);
    }

    public GSSLiveView(Context context, AttributeSet attrs) {
        // Passes -1 as the default style attribute to the three-argument constructor.
        this(context, attrs, -1);
    }

    /**
     * Rejoins the stored default channel with the flag false, the same call updateChannel makes.
     */
    private void compatViewRefreshListener() {
        toastShortDebugMode("Refreshing ...");
        LoganHelper.IXPlayerModuleReport("JoinChannelRefreshBtnClick", "RefreshChannel");
        joinChannel(mDefautlChannel.getChannelID(), false);
    }

    /**
     * Only Audio and Video count as live, so Float and Closed skip the player handling in the
     * lifecycle methods.
     */
    private boolean isInLiveMode() {
        return GSSLib.sCurrentStreamingStatus == GSSLib.StreamingStatus.GSS_StreamingStatus_Audio
                || GSSLib.sCurrentStreamingStatus == GSSLib.StreamingStatus.GSS_StreamingStatus_Video;
    }

    /**
     * true switches to the full-screen overlay: it hides the channel, title and tab chrome, moves
     * mFunPanel to the full-screen container and removes the video side margins and chat top
     * margin. false restores the small layout with 5 dp side margins and a 40 dp chat top margin.
     */
    @Override
    public void zoomPlayer(boolean zoomIn) {
        if (zoomIn) { // FullScreen
            mControlChannelLayout.setVisibility(GONE);
            mControllerPanelBg.setVisibility(GONE);
            mControllerTitleLayout.setBackgroundResource(R.drawable.gss_res_live_title_bg);
            mRightTabContainer.setVisibility(GONE);
            // Cancels any running animation on the panel so the GONE state takes effect at once.
            mControllerPanel.clearAnimation();
            mControllerPanel.setVisibility(GONE);
            // live info panel.
            mFunPanelSmallScreenContainer.removeView(mFunPanel);
            mFunPanelFullScreenContainer.addView(mFunPanel);
            showOrHideFullScreenGift();
            LinearLayout.LayoutParams playLayoutParams = (LinearLayout.LayoutParams) videoPlayLayout.getLayoutParams();
            playLayoutParams.setMargins(0, 0, 0, 0);
            videoPlayLayout.setLayoutParams(playLayoutParams);

            FrameLayout.LayoutParams chatParams = (FrameLayout.LayoutParams) mLiveContextLayout.getLayoutParams();
            chatParams.topMargin = 0;
            mLiveContextLayout.setLayoutParams(chatParams);

            LoganHelper.IXPlayerModuleReport("WindowModeBtnClick", "overlay");

            // move greet message view to below if in full screen mode
            liveViewHelper.switchGreetRootView(videoPlayLayout, "BOTTOM");

            // The gift box list is refreshed only on entering full screen, and only if the view
            // exists.
            if (giftBoxAnimationView != null) {
                giftBoxAnimationView.getListData();
            }
        } else { // SmallScreen
            mControlChannelLayout.setVisibility(VISIBLE);
            mControllerPanelBg.setVisibility(VISIBLE);
            mControllerTitleLayout.setBackground(null);
            mRightTabContainer.setVisibility(VISIBLE);
            mControllerPanel.clearAnimation();
            mControllerPanel.setVisibility(VISIBLE);
            // live info panel
            mFunPanelFullScreenContainer.removeView(mFunPanel);
            mFunPanelSmallScreenContainer.addView(mFunPanel);
            hideFullScreenGift();
            LinearLayout.LayoutParams playLayoutParams = (LinearLayout.LayoutParams) videoPlayLayout.getLayoutParams();
            int margin = Utils.dp2px(getContext(), 5.0F);
            playLayoutParams.setMargins(margin, 0, margin, 0);
            videoPlayLayout.setLayoutParams(playLayoutParams);

            FrameLayout.LayoutParams chatParams = (FrameLayout.LayoutParams) mLiveContextLayout.getLayoutParams();
            chatParams.topMargin = Utils.dp2px(getContext(), 40.0F);
            mLiveContextLayout.setLayoutParams(chatParams);

            LoganHelper.IXPlayerModuleReport("WindowModeBtnClick", "window");

            // move greet message view to top if not in full screen mode
            liveViewHelper.switchGreetRootView(mChatView, "TOP");
        }
    }

    @Override
    public void showToast(CompatWebView view, String msg) {
        toastShort(msg);
    }

    /**
     * The callbackId goes back with the user's choice so the web page can match the reply to its
     * request.
     */
    @Override
    public void showDialog(CompatWebView view, String title, String cancelText, String confirmText, String message,
                           String callbackId) {
        DialogHelperInstance.getInstance().showWebDialog(getContext(), title, cancelText, confirmText, message,
                sure -> view.dialogCallback(sure, callbackId));
    }

    /**
     * Chooses parameters by the web view's id, not by method. The sliver task and deal history
     * views share the token parameters, and any other id gets null.
     */
    @Override
    public JSONObject getParameterJson(CompatWebView view, String method) {
        int id = view.getId();
        if (id == R.id.web_view_rank_id) {
            return getRankParameterJson();
        } else if (id == R.id.web_view_schedule_id) {
            return getScheduleParameterJson();
        } else if (id == R.id.web_view_common_dialog_id) {
            return getLotteryParameterJson();
        } else if (id == R.id.web_view_game_box_dialog) {
            return getGameBoxParameterJson();
        } else if (id == R.id.web_view_sliver_task_dialog_id || id == R.id.web_view_deal_history_dialog) {
            return getTokenParameterJson();
        }
        return null;
    }

    /**
     * The common and sliver task dialogs both close the game rank dialog. Each dismissal is posted
     * to the UI thread, and the null and isShowing checks make repeated close calls harmless.
     */
    @Override
    public void closeWebView(CompatWebView view, String callbackId, String result) {
        int webViewId = view.getId();

        if ((webViewId == R.id.web_view_common_dialog_id || webViewId == R.id.web_view_sliver_task_dialog_id)) {
            // close game rank dialog
            post(() -> {
                if (gameRankDlg != null && gameRankDlg.isShowing()) {
                    gameRankDlg.dismiss();
                }
            });
        } else if (webViewId == R.id.web_view_rtm_dialog) {
            post(() -> {
                if (mCommonH5Dialog != null && mCommonH5Dialog.isShowing()) {
                    mCommonH5Dialog.dismiss();
                }
            });
        } else if (webViewId == R.id.web_view_deal_history_dialog) {
            post(() -> {
                if (mDealHistoryDialog != null && mDealHistoryDialog.isShowing()) {
                    mDealHistoryDialog.dismiss();
                }
            });
        }
    }

    /**
     * Only module 4 is handled; any other module is ignored. A missing streamerId or streamerName
     * makes getString throw, which is caught, so no page opens.
     */
    @Override
    public void openModuleView(int module, String param) {
        post(() -> {
            if (module == 4) {
                try {
                    JSONObject jsonObject = new JSONObject(param);
                    OpenVideoDetails openVideoDetails = new OpenVideoDetails();
                    openVideoDetails.setStreamerId(jsonObject.getString("streamerId"));
                    openVideoDetails.setStreamerName(jsonObject.getString("streamerName"));
                    GSSLib.openPage(258, openVideoDetails);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The JSON is parsed on the calling thread and only the page opening is posted. A missing
     * "url" key throws and is caught, and nothing opens.
     */
    @Override
    public void openModuleView(String param) {
        try {
            JSONObject jsonObject = new JSONObject(param);
            String url = jsonObject.getString("url");
            post(() -> openUserCentreWeb(url));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void showToast(String msg) {
        toastShort(msg);
    }

    /**
     * A null bean is ignored. The bean is stored first and the dialog is then opened at its result
     * URL.
     */
    @Override
    public void openLotteryDetails(RTMLotteryBean bean) {
        if (bean == null) {
            return;
        }
        this.lotteryBean = bean;
        showRightPartDialog(bean.getResultUrl(), R.id.web_view_common_dialog_id);
    }

    /**
     * Sends a subscribe request with the value 1 for this channel. Either outcome shows a toast
     * centred on this view.
     */
    @Override
    public void onSubscribe(String channelId) {
        RequestUtils.requestSubscribeApi(getContext(), owner, channelId, 1, new RequestUtils.StateInterface() {
            @Override
            public void onSuccess() {
                ToastUtils.toastVideoCenter(getContext(), GSSLiveView.this, getString("gss_res_toast_schedule_success"));
            }

            @Override
            public void onFailure(String msg) {
                ToastUtils.toastVideoCenter(getContext(), GSSLiveView.this, getString("gss_res_toast_schedule_fail"));
            }
        });
    }

    @Override
    public void onSendChat(String chatContent) {
        // Chat from this path sends empty strings for the two extra message arguments.
        this.sendChatMessage(chatContent, "", "");
    }

    @Override
    public void playerStatusChange(AgoraVideoView playerView, PlayerStatus status, int recommendStatus, String error) {
        // The pause button shows only while PLAYING, so it hides during LOADING, PAUSING and END.
        mPauseBtn.setVisibility(status == PlayerStatus.PLAYING ? VISIBLE : GONE);

        // clear the game box views when the stream ends
        if (status == PlayerStatus.END) {
            if (mGameBoxManager != null) {
                mGameBoxManager.clearViews();
            }
            gameLiveIsPlay = false;
        }

        if (status == PlayerStatus.PLAYING || status == PlayerStatus.LOADING) {
            gameLiveIsPlay = true;
        }
    }

    /**
     * If a remote user joins while the activity is paused, the pause state is updated and
     * pause(true) keeps the stream silent until resume. Otherwise pause(false) starts it.
     */
    @Override
    public void onAgoraUserJoin() {
        boolean isPauseBeforeActivityPaused = mActivityState == ActivityStatus.PAUSED;
        if (isPauseBeforeActivityPaused) {
            mPlayerView.updatePlayerPauseStatus();
        }
        mPlayerView.pause(isPauseBeforeActivityPaused);
    }

    /**
     * Running in the background is not resumed in place. If the player is PAUSING, LOADING or END
     * in live mode, the channel is refreshed instead.
     */
    public void onActivityResumed() {
        mActivityState = ActivityStatus.RESUMED;
        LogHelper.i(TAG, "gss-attached activity has been resumed.");
        LoganHelper.w("FE_ACTIVITY_STATUS: Resumed");

        if (isInLiveMode()) {
            PlayerStatus playStatus = mPlayerView.getPlaybackState();

            if (playStatus == PlayerStatus.PAUSING || playStatus == PlayerStatus.LOADING ||
                    playStatus == PlayerStatus.END) {
                // RESUME
                refreshChannel();
                LoganHelper.IXPlayerModuleReport("StopBtnClick", "SuspendLive - ActivityResumed");
            }
        }
    }

    /**
     * Animations, the live page and greet messages are cleared before the mode check, so this also
     * happens in Float or Closed mode.
     */
    public void onActivityPaused() {
        mActivityState = ActivityStatus.PAUSED;
        LogHelper.i(TAG, "gss-attached activity has been paused.");
        LoganHelper.w("FE_ACTIVITY_STATUS: Paused");

        cleanAnime();
        resetLivePage();
        clearGreetMessage();
        if (isInLiveMode()) {
            PlayerStatus playStatus = mPlayerView.getPlaybackState();

            // Example: PLAYING at pause time clears the flag and pauses the player, while PAUSING
            // only sets the flag because the player is already stopped.
            if (playStatus == PlayerStatus.PLAYING || playStatus == PlayerStatus.LOADING ||
                    playStatus == PlayerStatus.END) {
                mIsPausedBeforeAcitivityPaused = false;

                // pause everything.
                mPlayerView.pause(true);
                LoganHelper.IXPlayerModuleReport("PlayBtnClick", "GoOnPlayingLive - ActivityPaused");
            } else if (playStatus == PlayerStatus.PAUSING) {
                mIsPausedBeforeAcitivityPaused = true;
                LoganHelper.IXPlayerModuleReport("PlayBtnClick", "GoOnPlayingLive - ActivityPaused");
            }
        }
    }


    /**
     * The BI channel is updated and session_start is reported before the stored channel and config
     * change. The join follows, and old danmakus are removed last.
     */
    private void updateChannel(final ChannelInfoBean channelInfo) {
        LogHelper.i(TAG, "updateChannel");

        BIEventHelper.getInstance().updateChannel();
        BIEventHelper.getInstance().reportEvent("session_start");

        mDefautlChannel.setChannelID(channelInfo.getChannelID());
        mDefautlChannel.setChannelName(channelInfo.getChannelName());
        // Keeps the behavior config's channel id in step with mDefautlChannel.
        BehaviorControllerConfig.getInstance(mContext).setChannelId(channelInfo.getChannelID());

        LogHelper.i(TAG, "joinChannel");
        joinChannel(channelInfo.getChannelID(), false);
        mPlayerControlLayout.removeAllDanmakus(true);
    }

    /**
     * Room answers are dropped once mHandler is null or while the join has not succeeded.
     */
    private void rtmSetRoomId(long roomId) {
        GssRTMClient.getInstance().setRoomId(roomId, answer -> {
            if (mHandler == null) {
                return;
            }

            if (mJoinChannelResult) {
                boolean ok = (answer.errorCode == ErrorCode.FPNN_EC_OK.value());

                if (ok) {
                    // Removing pending message 10 before posting means several successful answers
                    // within 50 ms collapse into one delivery carrying the latest roomId.
                    mHandler.removeMessages(10);
                    Message msg = mHandler.obtainMessage();
                    msg.what = 10;
                    msg.obj = roomId;
                    mHandler.sendMessageDelayed(msg, 50L);
                    LogHelper.i(TAG, "updateChannel - RTM true");
                } else {
                    // The failure message 11 has no payload. Earlier pending failures are removed
                    // the same way, and the error code and text are logged.
                    mHandler.removeMessages(11);
                    Message msg = mHandler.obtainMessage();
                    msg.what = 11;
                    mHandler.sendMessageDelayed(msg, 50L);
                    LogHelper.i(TAG, "updateChannel - RTM fail");
                    LoganHelper.w("IX_RTM_ENTER_ROOM_ERROR: code = " + answer.errorCode + ", msg = " + answer.errorMsg);
                }
            }
        });
    }

    /**
     * Closed returns at once. Video, Audio and Float prepare the player's data source, and any
     * other status does nothing.
     */
    public void updateChannelForPlayer() {
        if (GSSLib.getCurrentStreamingStatus() == GSSLib.StreamingStatus.GSS_StreamingStatus_Closed) {
            return;
        }
        GSSLib.StreamingStatus currentStatus = GSSLib.getCurrentStreamingStatus();

        if (currentStatus == GSSLib.StreamingStatus.GSS_StreamingStatus_Video ||
                currentStatus == GSSLib.StreamingStatus.GSS_StreamingStatus_Audio ||
                currentStatus == GSSLib.StreamingStatus.GSS_StreamingStatus_Float) {
            preparePlayerDataSource();
        }
    }
}
