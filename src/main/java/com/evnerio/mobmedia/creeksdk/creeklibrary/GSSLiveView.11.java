/*
 * Hosts a live-stream page inside a FrameLayout. It refreshes channel state over HTTP, passes the
 * results to the UI thread through Handler messages, builds JSON parameter objects for embedded
 * web pages, and manages the treasure box, exit notice and ranking dialogs. The refresh callback
 * writes fresh stream fields into the shared mDefautlChannel and then posts either a player-update
 * message or an error or anchor-leave message. Each dialog is created on first use and then
 * reused, and its cancel, dismiss and back-key listeners all lead to a single hide method. After
 * closeLive the handler is null, so every send helper does nothing from then on.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import com.evnerio.mobmedia.creeksdk.creeklibrary.adapter.BarrageAdapter;
import com.evnerio.mobmedia.creeksdk.creeklibrary.bean.PlayerStatus;
import com.evnerio.mobmedia.creeksdk.creeklibrary.channel.ChannelInfo;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.JWTInterceptor;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.RequestClient;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.api.AuthApi;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.ChannelBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.JoinChannelBody;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.UserInfoBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.rtmbean.RTMLotteryBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.listener.WebViewInfoInterface;
import com.evnerio.mobmedia.creeksdk.creeklibrary.rtm.GssRTMClient;
import com.evnerio.mobmedia.creeksdk.creeklibrary.rtm.RTMQuestProcessor;
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.CompatWebView;
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.ExitNoticeDialog;
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.GameRankDialog;
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.GiftGrabPageView;
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.GiftListDialog;
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.TreasureBoxDialog;
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.agora.AgoraVideoView;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.AuthCheckConfig;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.DialogManager;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LanguageUtils;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LogHelper;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LoganHelper;
import com.evnerio.mobmedia.creeksdk.creeklibrary.widget.LotteryView;
import com.evnerio.mobmedia.creeksdk.creeklibrary.widget.gamebutton.GameBoxManager;
import com.tencent.qgame.animplayer.AnimView;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Implements the listener interfaces of the control layout, web views, lottery view, barrage
 * adapter and video view, so all of them call back into this one view.
 */
public class GSSLiveView extends FrameLayout implements PlayerControlListener, WebViewInfoInterface,
        LotteryView.LotteryListener, BarrageAdapter.BarrageOnclickListener, AgoraVideoView.PlayerViewInterface {

    /**
     * Log tag passed to LogHelper.e in the refresh and dialog code.
     */
    private final String TAG;

    /**
     * Context used to build the API client, the dialogs and the extra auth headers for web pages.
     */
    private final Context mContext;

    /**
     * getLiveViewStatus returns null while this is null, but stopView calls release on it with no
     * check, so it must be set before stopView runs.
     */
    private AgoraVideoView mPlayerView;

    /**
     * Created on the first showRightPartDialog call and reused for every later one.
     */
    private GameRankDialog gameRankDlg;

    private TreasureBoxDialog mTreasureBoxDialog;     // 宝箱弹窗

    private GSSPlayerControlLayout mPlayerControlLayout;      // 播放器控制界面

    /**
     * Walked by releaseWebView, which only releases the CompatWebView entries; it must be non-null
     * when closeLive runs.
     */
    private List<View> mTabViews;

    /**
     * Every send helper checks this for null first; closeLive drops all pending messages and then
     * sets it to null.
     */
    private Handler mHandler;                   // 消息绑定

    /**
     * Final reference whose contents refreshChannel changes in place, so every reader sees the
     * latest stream fields.
     */
    private final ChannelInfo mDefautlChannel;                  // 默认播放的频道信息

    /**
     * Emptied in stopView.
     */
    private final HashMap<String, Boolean> chatRecordMap;

    /**
     * Unregistered from the RTM quest processor in stopView, after the RTM room is left.
     */
    private final RTMQuestProcessor.Callback mRtmMessageCallback;

    // 退出整个说播页
    private ExitNoticeDialog mExitNoticeDialog;

    // 当前礼物榜弹窗
    private GiftListDialog mGiftListDialog;

    /**
     * When this is null, getLotteryParameterJson returns null instead of an object.
     */
    private RTMLotteryBean lotteryBean;

    // 游戏按钮管理器
    private GameBoxManager mGameBoxManager;

    // 礼物pk容器
    private GiftGrabPageView mGiftGrabContainer;

    /**
     * stopView removes all of its child views after cleanAnime.
     */
    AnimView mAnimView;

    /**
     * Together with isInLiveMode, decides whether stopView calls leaveChannel.
     */
    boolean mJoinChannelResult;

    /**
     * If set, stopView cancels it so that no late response reaches a stopped page.
     */
    Call<ChannelBean> joinChannelRequst;

    // 游戏赛程状态
    private int gameStatus;

    /**
     * Set when an exit notice is requested outside video mode, because the dialog is not shown
     * then; hideExitNoticeDialog clears it.
     */
    boolean hasDialogInAudioMode;

    /**
     * Asks the server for the current state of the default channel, then either updates the stream
     * fields and posts message 5, or routes the result to an offline, anchor-leave, rejoin or
     * error path depending on the response code.
     */
    private void refreshChannel() {
        JoinChannelBody body = new JoinChannelBody();
        body.channelID = mDefautlChannel.getChannelID();
        Call<ChannelBean> joinChannelRequst = RequestClient.getApi(AuthApi.class, mContext)
                .refreshChannel(GSSLib.getAccessToken(), body);
        joinChannelRequst.enqueue(new retrofit2.Callback<ChannelBean>() {
            @Override
            public void onResponse(Call<ChannelBean> call, Response<ChannelBean> response) {
                // An unsuccessful HTTP status or an empty body falls through to the else branch,
                // which posts the error message with empty text.
                if (response.isSuccessful() && null != response.body()) {
                    ChannelBean bean = response.body();
                    // Only code 0 with a data block counts as success; every other code is handled
                    // by one of the branches below.
                    if (bean.getCode() == 0 && bean.getData() != null) {
                        LoganHelper.DataStoreModuleReport("UpdateChannel", "SUCCESS: " + bean.getCode() + ", reponse: " + response.toString());
                        // A response whose channel id is null or differs from the current channel
                        // is logged and dropped. Like the other early returns, this also skips the
                        // timing report at the end.
                        if (bean.getData().getChannelID() != null && bean.getData().getChannelID().equals(mDefautlChannel.getChannelID())) {
                            // The live flag is stored before branching, so the offline path also
                            // records it.
                            mDefautlChannel.setLive(bean.getData().isLive());
                            // When the stream is not live, the page switches to offline and
                            // returns before any stream fields are copied.
                            if (!bean.getData().isLive()) {
                                //流未开始
                                liveVideoOfflineStatue();
                                LoganHelper.DataStoreModuleReport("UpdateChannel", "RESULT: ISLIVE FALSE");
                                return;
                            } else if (TextUtils.equals(bean.getData().getStreamState(), "OFF")) {
                                //流状态为关闭连接
                                sendJoinChannelAnchorLeave();
                                LoganHelper.DataStoreModuleReport("UpdateChannel", " STREAMSTATE OFF");
                                return;
                            }
                            ChannelBean.DataBean data = bean.getData();

                            // The stream id, URL, view, owner name and owner avatar are copied
                            // onto the shared channel before the player is told to update.
                            mDefautlChannel.setStreamID(bean.getData().getStreamID());
                            mDefautlChannel.setLiveUrl(bean.getData().getStreamUrl());
                            mDefautlChannel.setView(bean.getData().getView());

                            mDefautlChannel.setOwnerName(bean.getData().getStreamerName());
                            mDefautlChannel.setOwnerAvatar(bean.getData().getStreamerAvatar());

                            String mAgoraToken = data.getAgoraChannelName();
                            String mAgoraChannelName = data.getAgoraChannelName();
                            // The player source is prepared again only when the Agora channel name
                            // changes and both new values are non-empty. For example, if "A" is
                            // stored and "B" is received, the fields are written,
                            // preparePlayerDataSource runs, and then message 5 is posted. If "A"
                            // is received, only the unconditional writes below and message 5
                            // happen.
                            if (!mDefautlChannel.getAgoraChannelName().equals(data.getAgoraChannelName()) &&
                                    !TextUtils.isEmpty(mAgoraChannelName) && !TextUtils.isEmpty(mAgoraToken)) {
                                mDefautlChannel.setAgoraToken(mAgoraToken);
                                mDefautlChannel.setAgoraChannelName(mAgoraChannelName);
                                mDefautlChannel.setAgoraStreamerID(bean.getData().getAgoraStreamerID());
                                preparePlayerDataSource();
                            }
                            mDefautlChannel.setAgoraToken(mAgoraToken);
                            mDefautlChannel.setAgoraChannelName(mAgoraChannelName);
                            mDefautlChannel.setAgoraStreamerID(bean.getData().getAgoraStreamerID());
                            // Target 1 travels in msg.obj as a boxed Integer, whichever branch
                            // above was taken.
                            sendUpdatePlayerMsg(1);
                        } else {
                            LoganHelper.DataStoreModuleReport("UpdateChannel", "RESULT: CHANNEL ID NOT SAME");
                            return;
                        }
                    } else if (bean.getCode() == 20001 || bean.getCode() == 20005 || bean.getCode() == 20012) {
                        LogHelper.e(TAG, "error code: " + bean.getCode() + ", errormsg: " + bean.getMessage());
                        LoganHelper.DataStoreModuleReport("UpdateChannel", "ERROR code: " + bean.getCode() + ", msg : " + bean.getMessage());
                        sendJoinChannelErrorMsg(bean.getMessage());
                    } else if (bean.getCode() == 20013) {
                        Log.e("aaa", "playerConnectionStatus4");
                        // For this code the page joins the channel again through joinChannel,
                        // passing false.
                        joinChannel(mDefautlChannel.getChannelID(), false);
                        LoganHelper.DataStoreModuleReport("UpdateChannel", "ERROR: NOT IN A CHANNEL code. -- " + bean.getCode() + ", msg : " + bean.getMessage());
                    } else if (bean.getCode() == 20022) {
                        // Posts message 17 with the server message; any pending 17 is removed
                        // first, so only the newest text is handled.
                        if (mHandler == null) return;
                        mHandler.removeMessages(17);
                        Message msg = mHandler.obtainMessage();
                        msg.what = 17;
                        msg.obj = bean.getMessage();
                        mHandler.sendMessage(msg);
                    } else if (bean.getCode() == 20023) {
                        // This code passes the whole bean to joinChannelError instead of only its
                        // message text.
                        joinChannelError(bean);
                    } else {
                        // Any other code shows a debug toast, logs, and posts the same error
                        // message as the fatal codes.
                        toastShortDebugMode(bean.getMessage());
                        LogHelper.e(TAG, "error code: " + bean.getCode() + ", errormsg: " + bean.getMessage());
                        LoganHelper.DataStoreModuleReport("UpdateChannel", "ERROR code: " + bean.getCode() + ", msg : " + bean.getMessage());
                        sendJoinChannelErrorMsg(bean.getMessage());
                    }

                } else {
                    LogHelper.e(TAG, response.message());
                    LoganHelper.DataStoreModuleReport("UpdateChannel", "ERROR: message = " + response.message());
                    sendJoinChannelErrorMsg("");
                }
                // Reports the round trip as the difference of the raw response timestamps, plus
                // two server headers that default to "0" and "". For example, a request sent at
                // 1000 and answered at 1180 gives TotalCost = 180.
                LoganHelper.DataStoreModuleReport("UpdateChannel", " TotalCost = " + (response.raw().receivedResponseAtMillis() - response.raw().sentRequestAtMillis())
                        + ", x-cost = " + response.raw().header("x-cost", "0") + ", x-logid = " + response.raw().header("x-logid", ""));
            }

            @Override
            public void onFailure(Call<ChannelBean> call, Throwable t) {
                LogHelper.e(TAG, t.getMessage());
                LoganHelper.DataStoreModuleReport("UpdateChannel", "ERROR : message = " + t.getMessage());
                sendJoinChannelErrorMsg("");
            }
        });
    }

//================================================================================
//      消息发送机制

    /**
     * 展示退出提示弹窗
     */
    private void sendShowExitNoticeDialogMsg(String msg) {
        // Removing any pending message 9 first means only the latest notice text is handled; the
        // other send helpers follow the same remove-then-send pattern.
        if (mHandler == null) return;

        mHandler.removeMessages(9);
        Message message = mHandler.obtainMessage();
        message.what = 9;
        message.obj = msg;
        mHandler.sendMessage(message);
    }

    private void sendJoinChannelSuccess() {
        // The RTT request is sent before the handler check, so it still goes out after closeLive.
        GssRTMClient.getInstance().requestRTT(5);

        if (mHandler == null) return;
        // Message 4097 carries no payload.
        mHandler.removeMessages(4097);
        mHandler.sendEmptyMessage(4097);
    }

    private void sendJoinChannelErrorMsg(String msg) {
        if (mHandler == null) return;
        mHandler.removeMessages(6);
        Message message = mHandler.obtainMessage();
        message.what = 6;
        message.obj = msg;
        mHandler.sendMessage(message);
    }

    private void sendJoinChannelAnchorLeave() {
        if (mHandler == null) return;
        mHandler.removeMessages(8);
        Message message = mHandler.obtainMessage();
        message.what = 8;
        mHandler.sendMessage(message);
    }

    private void sendUpdatePlayerMsg(int target) {
        if (mHandler == null) return;
        mHandler.removeMessages(5);
        Message message = mHandler.obtainMessage();
        message.what = 5;
        message.obj = target;
        mHandler.sendMessage(message);
    }

    // 关闭说播页
    public void closeLive() {
        // The gift grab container is reset before it is released.
        if (null != mGiftGrabContainer) {
            mGiftGrabContainer.resetGiftGrab();
            mGiftGrabContainer.release();
        }
        if (null != mGiftListDialog) {
            mGiftListDialog.release();
        }

        // Releases the shared DialogManager singleton.
        DialogManager.getInstance().release();

        if (mGameBoxManager != null) {
            mGameBoxManager.clearViews();
        }
        // Dereferenced without a null check, so the control layout must exist by the time
        // closeLive runs.
        mPlayerControlLayout.release();
        LoganHelper.w("IX_Danmaku_Release");
        releaseWebView();
        // Clears every pending message and callback, then nulls the handler so later sends stop
        // early. The player itself is stopped by stopView, not here.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        mHandler = null;
        LoganHelper.w("IX_CLOSE_STREAMING");
    }

    // get Player status
    public PlayerStatus getLiveViewStatus() {
        // Returns null when no player view exists.
        if (mPlayerView != null) {
            return mPlayerView.getPlaybackState();
        } else {
            return null;
        }
    }

    /**
     * 直播停止回调
     */
    public void stopView() {
        // Clears chat state and dismisses the controls before leaving RTM, so no new messages
        // arrive into cleared structures.
        clearGreetMessage();
        updateChatMsg();
        mPlayerControlLayout.functionalDismiss();
        // Leaves the RTM room first, then unregisters this page's callback if a processor exists.
        GssRTMClient.getInstance().leaveRtmRoom();
        if (GssRTMClient.getInstance().getRTMQuestProcessor() != null) {
            GssRTMClient.getInstance().getRTMQuestProcessor().removeCallback(mRtmMessageCallback);
        }
        chatRecordMap.clear();
        if (mGameBoxManager != null) {
            mGameBoxManager.clearViews();
        }

        // The player is stopped before its view is released.
        stopPlayer();
        mPlayerView.release();
        LoganHelper.w("FE_Player_Stop");
        cleanAnime();
        mAnimView.removeAllViews();
        // Leaves the channel on the server only in live mode and only after a successful join.
        if (isInLiveMode() && mJoinChannelResult) {
            leaveChannel(mDefautlChannel.getChannelID());
        }
        // Cancels any outstanding request; its onFailure callback will then post an error message
        // if the handler still exists.
        if (joinChannelRequst != null) {
            joinChannelRequst.cancel();
        }
        // Resets the page last, after all players and connections are torn down.
        resetLivePage();
    }

    /**
     * Only CompatWebView tabs need an explicit release; other views are ignored.
     */
    private void releaseWebView() {
        for (View view : mTabViews) {
            if (view instanceof CompatWebView) {
                ((CompatWebView) view).release();
            }
        }
    }

    /**
     * Looks up localized text through the LanguageUtils singleton.
     */
    private String getString(String key) {
        return LanguageUtils.getInstance().getString(key);
    }

    /**
     * 初始化宝箱任务弹窗
     */
    private void initTreasureBoxDialog() {
        // Builds the dialog only once and loads the reward page a single time, with the extra auth
        // headers taken from JWTInterceptor.
        if (mTreasureBoxDialog == null) {
            mTreasureBoxDialog = new TreasureBoxDialog(mContext);
            String url = GSSLib.H5_BASE_URL + "/gameLive/reward";
            LogHelper.e(TAG, "webview url =" + url);
            mTreasureBoxDialog.loadPage(url, JWTInterceptor.getAdditionalHttpHeaders(mContext));
            // Cancel and dismiss both call hideTreasureBoxDialog. The dismiss it triggers comes
            // back here, but the isShowing check stops it from dismissing twice.
            mTreasureBoxDialog.setOnCancelListener(dialog -> hideTreasureBoxDialog());
            mTreasureBoxDialog.setOnDismissListener(dialog -> hideTreasureBoxDialog());
            mTreasureBoxDialog.setOnKeyListener((dialog, keyCode, event) -> {
                // Only the back key's release is consumed; the press still returns false and
                // passes through.
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    hideTreasureBoxDialog();
                    return true;
                }
                return false;
            });
        }
    }

    /**
     * 显示宝箱任务弹窗
     */
    private void showTreasureBoxDialog(String rewardId, Long channelId) {
        // If the dialog is already showing, only the new reward and channel ids are pushed into
        // it.
        if (mTreasureBoxDialog != null && mTreasureBoxDialog.isShowing()) {
            loadWebViewData(rewardId, channelId);
            LoganHelper.IXPlayerModuleReport("RewardDialog_reShow", "Show");
            return;
        }
        // Otherwise the dialog is built if needed and shown, and the ids are loaded only after
        // show.
        initTreasureBoxDialog();
        mTreasureBoxDialog.show();
        loadWebViewData(rewardId, channelId);
        LoganHelper.IXPlayerModuleReport("RewardDialog", "Show");
    }

    private void hideTreasureBoxDialog() {
        if (mTreasureBoxDialog != null && mTreasureBoxDialog.isShowing()) {
            mTreasureBoxDialog.dismiss();
        }

        LoganHelper.IXPlayerModuleReport("RewardDialog", "Hide");
    }

    /**
     * Does nothing if the dialog has never been built.
     */
    private void loadWebViewData(String rewardId, Long channelId) {
        if (mTreasureBoxDialog != null) {
            mTreasureBoxDialog.updateRewardId(rewardId);
            mTreasureBoxDialog.updateChannelId(channelId);
            mTreasureBoxDialog.addEventListenerCallback();
        }
    }

    /**
     * 初始化退出说播页提示弹窗
     */
    private void initExitNoticeDialog() {
        // Built once; cancel, dismiss, the back key and the exit button all go through
        // hideExitNoticeDialog.
        if (mExitNoticeDialog == null) {
            mExitNoticeDialog = new ExitNoticeDialog(mContext);
            mExitNoticeDialog.setOnCancelListener(dialog -> hideExitNoticeDialog());
            mExitNoticeDialog.setOnDismissListener(dialog -> hideExitNoticeDialog());
            mExitNoticeDialog.setOnKeyListener((dialogInterface, i, keyEvent) -> {
                if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK && keyEvent.getAction() == KeyEvent.ACTION_UP) {
                    hideExitNoticeDialog();
                    return true;
                }
                return false;
            });
            mExitNoticeDialog.setExitClickListener(v -> {
                hideExitNoticeDialog();
            });
        }
    }

    /**
     * 显示退出说播页提示弹窗
     */
    private void showExitNoticeDialog(String notice) {
        // If the dialog is already visible, only its text is replaced.
        if (mExitNoticeDialog != null && mExitNoticeDialog.isShowing()) {
            mExitNoticeDialog.updateNotAvailableText(notice);
            LoganHelper.w("IX_EXITNOTICEDIALOG_SHOW: " + notice);
            return;
        }
        initExitNoticeDialog();
        mExitNoticeDialog.updateNotAvailableText(notice);
        // The dialog is shown only in video streaming status; in any other status the text is
        // stored and hasDialogInAudioMode is set instead.
        if (GSSLib.sCurrentStreamingStatus == GSSLib.StreamingStatus.GSS_StreamingStatus_Video) {
            mExitNoticeDialog.show();
        } else {
            hasDialogInAudioMode = true;
        }

        LoganHelper.w("IX_EXITNOTICEDIALOG_SHOW: " + notice);
    }

    private void hideExitNoticeDialog() {
        // The flag is cleared even when the dialog is not showing.
        hasDialogInAudioMode = false;
        // shutDownLive runs only when a visible dialog is dismissed. The onDismiss call that
        // follows finds it hidden, so the shutdown happens once per dismissal.
        if (mExitNoticeDialog != null && mExitNoticeDialog.isShowing()) {
            mExitNoticeDialog.dismiss();
            LoganHelper.ixReportLoganMessage("ExitNoticeDialog", "Hide");
            shutDownLive();
        }

        LoganHelper.w("IX_EXITNOTICEDIALOG_HIDE");
    }

    private void showRightPartDialog(String url, int webViewId) {
        // The click listener dismisses the gift list dialog only for clicks on the view with id
        // web_view_sliver_task_dialog_id.
        if (gameRankDlg == null) {
            gameRankDlg = new GameRankDialog(getContext());
            gameRankDlg.setWebViewInfoInterface(this);
            gameRankDlg.setFrameLayoutClickListener(v -> {
                if (v.getId() == R.id.web_view_sliver_task_dialog_id) {
                    if (mGiftListDialog != null) {
                        // 隐藏礼物榜单
                        mGiftListDialog.dismiss();
                    }
                }
            });
        }
        // The web view id is set again before every show, because the dialog is shared between
        // calls.
        gameRankDlg.setWebViewId(webViewId);
        gameRankDlg.show(url);
    }

    private JSONObject getLotteryParameterJson() {
        // Returns null when no lottery data has been received.
        if (lotteryBean == null) {
            return null;
        } else {
            JSONObject jsonObject = null;
            // If a put throws, the object is still returned with the keys added before the
            // exception.
            try {
                jsonObject = new JSONObject();
                jsonObject.put("token", GSSLib.getAccessToken());
                jsonObject.put("id", lotteryBean.getId());
                jsonObject.put("eventID", lotteryBean.getEventID());
                jsonObject.put("flowID", lotteryBean.getFlowID());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return jsonObject;
        }
    }

    private JSONObject getGameBoxParameterJson() {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("token", GSSLib.getAccessToken());
            // The suid is turned into a string by concatenating it with "".
            jsonObject.put("language", GSSLib.geLanguage()); //多语言
            jsonObject.put("suid", GSSLib.getsSUid() + ""); //用户suid
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Returns an object that holds only the access token.
     */
    private JSONObject getTokenParameterJson() {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("token", GSSLib.getAccessToken());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    private JSONObject getRankParameterJson() {

        // Returns null when there is no channel; otherwise an object with channel, stream, game
        // status and nested user info.
        if (mDefautlChannel != null) {
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject();
                jsonObject.put("token", GSSLib.getAccessToken());
                jsonObject.put("channelId", mDefautlChannel.getChannelID());//房间id
                jsonObject.put("liveStatus", mDefautlChannel.getStreamStatus());
                jsonObject.put("region", GSSLib.getRegionId());
                jsonObject.put("streamerId", mDefautlChannel.getStreamID());

                //游戏状态
                jsonObject.put("gameStatus", gameStatus);

                UserInfoBean userInfo = GSSLib.getUserInfo();
                //    用户信息
                JSONObject object = new JSONObject();
                // Missing user info gives empty name and avatar strings, so the nested object
                // always has both keys.
                object.put("name", userInfo == null ? "" : userInfo.getNickname());
                object.put("avatar", userInfo == null ? "" : userInfo.getAvatar());
                jsonObject.put("userInfo", object);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return jsonObject;
        }
        return null;
    }

    /**
     * Builds the schedule page parameters from the channel id, token, game status and live status.
     */
    private JSONObject getScheduleParameterJson() {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("channelId", mDefautlChannel.getChannelID());//房间id
            jsonObject.put("token", GSSLib.getAccessToken());
            //游戏状态
            jsonObject.put("gameStatus", gameStatus);
            jsonObject.put("liveStatus", mDefautlChannel.getStreamStatus());
            // The shortVideo flag comes from the video-function switch in AuthCheckConfig.
            jsonObject.put("shortVideo", AuthCheckConfig.getInstance(getContext()).isVideoFunctionOnoff());//短视频开关
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }
}
