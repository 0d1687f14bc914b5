/*
 * Routes incoming RTM push messages into the live view. The handler reads the message's attrs
 * JSON, picks a branch by its subtype, and decodes the nested "m" payload into a matching bean.
 * Each branch then updates shared state, which can be the mutable default channel, the static
 * stream state in GSSLib, AuthCheckConfig, or the view-model LiveData. UI work is either posted to
 * the main thread with post() or ThreadPool.runOnUi, or forwarded to mHandler as a Message whose
 * code tells that handler what to show. Only JSON syntax errors are caught; payloads that fail the
 * per-branch checks are logged or dropped.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import com.google.gson.JsonSyntaxException;
import com.rtmsdk.RTMStruct;
import com.evnerio.mobmedia.creeksdk.creeklibrary.adapter.BarrageAdapter;
import com.evnerio.mobmedia.creeksdk.creeklibrary.bean.BarrageEntity;
import com.evnerio.mobmedia.creeksdk.creeklibrary.bean.GreetMsgBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.bean.PopupBannerBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.channel.ChannelInfo;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.AuthBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.BaseModel;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.UserInfoBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.rtmbean.RTMAttrBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.rtmbean.RTMDialogBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.rtmbean.RTMGameBoxBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.rtmbean.RTMH5PageBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.rtmbean.RTMMAnchorShiftBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.rtmbean.RTMMChannelBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.rtmbean.RTMMChannelShutBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.rtmbean.RTMMChatBanBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.rtmbean.RTMMEnterMsgBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.rtmbean.RTMMStateShiftBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.rtmbean.RTMMStreamConfBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.rtmbean.RTMMaintenanceBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.rtmbean.RTMPmBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.rtmbean.RTMSubscribeNotificationBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.rtmbean.RTMSystemMsgBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.rtmbean.RTMToastBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.listener.GSSIsLivingListener;
import com.evnerio.mobmedia.creeksdk.creeklibrary.listener.WebViewInfoInterface;
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.CompatChatView;
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.PopupBannerView;
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.PrivilegeDialogView;
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.agora.AgoraVideoView;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.AuthCheckConfig;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.GsonUtils;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LanguageUtils;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LiveCheckConfig;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LiveViewHelper;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LogHelper;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LoganHelper;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.RequestUtils;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.threadpool.ThreadPool;
import com.evnerio.mobmedia.creeksdk.creeklibrary.viewmodel.HomeViewModel;
import com.evnerio.mobmedia.creeksdk.creeklibrary.widget.LotteryView;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * A FrameLayout that holds the player, chat and overlay widgets and listens to player, web view,
 * lottery, barrage and video callbacks. The RTM dispatcher below reads and mutates its fields from
 * whatever thread delivers the message, so any UI change it makes goes through post(),
 * ThreadPool.runOnUi or mHandler.
 */
public class GSSLiveView extends FrameLayout implements PlayerControlListener, WebViewInfoInterface, LotteryView.LotteryListener, BarrageAdapter.BarrageOnclickListener, AgoraVideoView.PlayerViewInterface {
    private final String TAG;
    private final Context mContext;
    /**
     * Can be null. Most branches check it before sending and drop the message silently when it is
     * missing. Messages sent here run on the handler's own thread, keyed by their what code.
     */
    private Handler mHandler;
    private View reportRedDotView;
    private GSSPlayerControlLayout mPlayerControlLayout;
    private AgoraVideoView mPlayerView;
    /**
     * The reference is final but the object is mutated in place by subtypes 4, 5 and 6. Those
     * branches apply a push only when its channelID equals this channel's ID, and after each
     * change they republish this same instance through the channel-info LiveData.
     */
    private final ChannelInfo mDefautlChannel;
    private PrivilegeDialogView privilegeDialogView;
    private FrameLayout mGameButtonGroup;
    private RelativeLayout mRightTabContainer;
    private CompatChatView mChatView;
    private final LiveViewHelper liveViewHelper;
    /**
     * Greeting pushes (subtype 1) are discarded, not queued, while this is PAUSED.
     */
    private ActivityStatus mActivityState;
    enum ActivityStatus {
        RESUMED,
        PAUSED
    }
    /**
     * Public and set elsewhere. A subtype 6 "ON" push flags it as RTM-originated and sends it to
     * mHandler with code 4105.
     */
    public RTMGameBoxBean currentMessage;
    /**
     * Created lazily on the main thread the first time a banner push (subtype 2) arrives, and
     * attached to mGameButtonGroup. Later banners reuse the same instance.
     */
    private PopupBannerView popupBannerView;

    /**
     * 按 attrs 中的 subtype 分发处理RTM消息
     */
    private void parseRTMComplexMessage(RTMStruct.RTMMessage rtmMessage) {
        Log.e("aaa", "=======");
        // Each branch is tested in turn with an else-if chain on the subtype. A subtype with no
        // branch falls through and does nothing. Any exception other than JsonSyntaxException
        // propagates to the caller.
        try {
            // attrs is the raw JSON. Malformed JSON throws JsonSyntaxException, which is caught
            // and logged at the bottom of the method.
            RTMAttrBean rtmAttrBean = GsonUtils.json2Bean(rtmMessage.attrs, RTMAttrBean.class);
            // The subtype must be non-null because every later comparison with an int literal
            // unboxes it. Without this guard, a missing subtype would throw instead of being
            // logged and skipped.
            if (rtmAttrBean == null || rtmAttrBean.getSubtype() == null) {
                LoganHelper.w("IX_RTM_PUSH_MESSAGE_99_ERROR: MALFORM_MSG messageId: " + rtmMessage.messageId + ", mType: " + rtmMessage.messageType + ", message: " + rtmMessage.stringMessage);
                return;
            }
            // Every branch decodes its payload from m, so a message without it is logged and
            // ignored here, before any branch runs.
            if (rtmAttrBean.getM() == null) {
                LoganHelper.w("IX_RTM_PUSH_MESSAGE_99_ERROR: MISSING_M messageId: " + rtmMessage.messageId + ", mType: " + rtmMessage.messageType + ", message: " + rtmMessage.stringMessage);
                return;
            }
            if (rtmAttrBean.getSubtype() == 1) {
                // Greetings are only useful on a visible video screen, so they are dropped while
                // the host is paused or while streaming is audio-only.
                if (mActivityState == ActivityStatus.PAUSED || GSSLib.sCurrentStreamingStatus == GSSLib.StreamingStatus.GSS_StreamingStatus_Audio) {
                    return;
                }
                GreetMsgBean greetMsgBean = GsonUtils.json2Bean(rtmAttrBean.getM(), GreetMsgBean.class);
                if (greetMsgBean == null || greetMsgBean.userInfoBean == null) {
                    LoganHelper.w("IX_RTM_PUSH_MESSAGE_99_ERROR: MISSING_M USERINFO messageId: " + rtmMessage.messageId + ", mType: " + rtmMessage.messageType + ", message: " + rtmMessage.stringMessage);
                    return;
                }
                // The greeting bean is handed to mHandler with code 6000. A null handler means the
                // greeting is lost.
                if (mHandler != null) {
                    Message message = mHandler.obtainMessage();
                    message.what = 6000;
                    message.obj = greetMsgBean;
                    mHandler.sendMessage(message);
                }
            } else if (rtmAttrBean.getSubtype() == 2) {
                // For banners, both decoding and the lazy creation of the banner view happen
                // inside the posted runnable, so the view is always built on the main thread.
                post(() -> {
                    PopupBannerBean popupBannerBean = GsonUtils.json2Bean(rtmAttrBean.getM(), PopupBannerBean.class);
                    if (popupBannerView == null) {
                        popupBannerView = new PopupBannerView(mGameButtonGroup);
                    }
                    popupBannerView.addPopupBannerData(popupBannerBean);
                });
            } else if (rtmAttrBean.getSubtype() == 4) {
                // Subtype 4 carries a channel-state update: viewer count, name and live flag.
                RTMMChannelBean rtmmChannelBean = GsonUtils.json2Bean(rtmAttrBean.getM(), RTMMChannelBean.class);
                Long channelID = rtmmChannelBean.getChannelID();
                // Pushes for any other channel are ignored. This also covers a push with no
                // channelID.
                if (channelID == null || !channelID.equals(mDefautlChannel.getChannelID())) {
                    return;
                }
                String view = rtmmChannelBean.getViewers();
                Boolean isLive = rtmmChannelBean.getLive();
                String channelName = rtmmChannelBean.getChannelName();
                // Name and viewer count are always overwritten, even when the push does not change
                // the live state.
                mDefautlChannel.setChannelName(channelName);
                mDefautlChannel.setView(view);
                // Despite its name, this is true when nothing needs to switch, meaning the flag is
                // absent or equal to the stored one. For example, stored live=true with incoming
                // true gives true, so the method returns after republishing. Incoming false gives
                // false, so the player stops.
                boolean changeLiveState = isLive == null || isLive.equals(mDefautlChannel.isLive());
                // The comparison above must read the old stored value, so the stored flag is only
                // overwritten after it.
                if (isLive != null) {
                    mDefautlChannel.setLive(isLive);
                }
                // LiveData.setValue must run on the main thread, hence post(). The same mutated
                // channel object is republished.
                post(() -> getLiveViewModel().getChannelInfoMutableLiveData().setValue(mDefautlChannel));
                if (changeLiveState) {
                    return;
                }
                // Reaching this line means changeLiveState was false, which implies isLive is
                // non-null, so unboxing it here cannot fail. Going offline stops playback and
                // shows the offline state on the UI thread. Coming online rejoins the channel.
                if (!isLive) {
                    ThreadPool.runOnUi(() -> {
                        stopPlayer();
                        liveVideoOfflineStatue();
                    });
                } else {
                    LogHelper.i(TAG, "joinChannel");
                    joinChannel(mDefautlChannel.getChannelID(), false);
                }
            } else if (rtmAttrBean.getSubtype() == 5) { // 主播频道切换推送
                // Subtype 5 reports that the anchor switched stream. It carries stream ID, URL,
                // state and streamer info.
                RTMMAnchorShiftBean rtmmAnchorShiftBean = GsonUtils.json2Bean(rtmAttrBean.getM(), RTMMAnchorShiftBean.class);
                Long channelID = rtmmAnchorShiftBean.getChannelID();
                String streamId = rtmmAnchorShiftBean.getStreamID();
                String liveUrl = rtmmAnchorShiftBean.getStreamUrl();
                String streamState = rtmmAnchorShiftBean.getStreamState();
                String ownerAvatar = rtmmAnchorShiftBean.getStreamerAvatar();
                String ownerName = rtmmAnchorShiftBean.getStreamerName();
                if (channelID == null || !channelID.equals(mDefautlChannel.getChannelID())) {
                    return;
                }
                // All stream fields are stored before any further checks, so later reads see the
                // new stream even when no join follows.
                mDefautlChannel.setStreamID(streamId);
                mDefautlChannel.setStreamState(streamState);
                mDefautlChannel.setLiveUrl(liveUrl);
                mDefautlChannel.setOwnerAvatar(ownerAvatar);
                mDefautlChannel.setOwnerName(ownerName);
                post(() -> {
                    getLiveViewModel().getChannelInfoMutableLiveData().setValue(mDefautlChannel);
                });
                // If the channel is not live, only the offline state is shown and no join or leave
                // is attempted.
                if (!mDefautlChannel.isLive()) {
                    liveVideoOfflineStatue();
                    return;
                }
                // An empty stream ID, an empty URL and a state of "OFF" all lead to the same
                // anchor-leave notice. Each is skipped when mHandler is null.
                if (TextUtils.isEmpty(streamId)) {
                    if (mHandler == null) {
                        return;
                    }
                    sendJoinChannelAnchorLeave();
                } else if (TextUtils.isEmpty(liveUrl)) {
                    if (mHandler == null) {
                        return;
                    }
                    sendJoinChannelAnchorLeave();
                } else if (streamState.equals("OFF")) {
                    if (mHandler == null) {
                        return;
                    }
                    sendJoinChannelAnchorLeave();
                } else {
                    // GSSLib and the is-living listener are only updated when the stream ID
                    // actually changed. Repeated pushes for the same stream therefore skip the
                    // callback but still rejoin below.
                    if (!TextUtils.equals(GSSLib.getStreamId(), streamId)) {
                        GSSIsLivingListener gssIsLivingListener = GSSLib.getIsLiveListener();
                        GSSLib.setStreamId(streamId);
                        if (gssIsLivingListener != null) {
                            String finalStreamId = GSSLib.getLatestStreamId();
                            if (TextUtils.isEmpty(streamId)) {
                                finalStreamId = null;
                            }
                            // The value is copied into a variable that is never reassigned because
                            // the lambda below can only capture effectively final locals.
                            String finalStreamId1 = finalStreamId;
                            // The listener is invoked on the main thread with the owner avatar
                            // just stored on the channel. It receives the latest stream ID from
                            // GSSLib.
                            post(() -> gssIsLivingListener.isLiving(GSSLib.getRegionId(), mDefautlChannel.getOwnerAvatar(), GSSLib.getIsLive(), finalStreamId1));
                            LoganHelper.w("FE_ISLIVING_CALLBACK [RTM]: regionID=" + GSSLib.getRegionId() + ", streamID=" + finalStreamId + ", avatar=" + GSSLib.getAvatarUrl() + ", isLive=" + GSSLib.getIsLive());
                        }
                    }
                    Log.e("aaa", "playerConnectionStatus6");
                    joinChannel(mDefautlChannel.getChannelID(), false);
                }
            } else if (rtmAttrBean.getSubtype() == 6) { // 主播频道开关播发推送
                // Subtype 6 is a stream on/off switch for the anchor's channel.
                RTMMStateShiftBean rtmmStateShiftBean = GsonUtils.json2Bean(rtmAttrBean.getM(), RTMMStateShiftBean.class);
                Log.e("aaa", "stateShiftBean::" + rtmmStateShiftBean.getStreamState());
                // This check runs before the channel filter below. An "ON" push therefore forwards
                // currentMessage to mHandler with code 4105 even when it names a different
                // channel.
                if ("ON".equals(rtmmStateShiftBean.getStreamState())) {
                    Log.e("aaa", "stateShiftBean2::" + rtmmStateShiftBean.getStreamState());
                    currentMessage.setRTM(true);
                    Message message = new Message();
                    message.what = 4105;
                    message.obj = currentMessage;
                    if (mHandler != null) {
                        mHandler.sendMessage(message);
                    }
                }
                Long channelID = rtmmStateShiftBean.getChannelID();
                String streamId = rtmmStateShiftBean.getStreamID();
                String streamState = rtmmStateShiftBean.getStreamState();
                // From here on, only pushes for the current channel update state.
                if (channelID == null || !channelID.equals(mDefautlChannel.getChannelID())) {
                    return;
                }
                // Stream-ID sync and listener callback work as in subtype 5, except that the
                // avatar comes from GSSLib rather than from the channel.
                if (!TextUtils.equals(GSSLib.getStreamId(), streamId)) {
                    GSSIsLivingListener gssIsLivingListener = GSSLib.getIsLiveListener();
                    GSSLib.setStreamId(streamId);
                    if (gssIsLivingListener != null) {
                        String finalStreamId = GSSLib.getLatestStreamId();
                        if (TextUtils.isEmpty(streamId)) {
                            finalStreamId = null;
                        }
                        String finalStreamId1 = finalStreamId;
                        post(() -> gssIsLivingListener.isLiving(GSSLib.getRegionId(), GSSLib.getAvatarUrl(), GSSLib.getIsLive(), finalStreamId1));
                        LoganHelper.w("FE_ISLIVING_CALLBACK [RTM]: regionID=" + GSSLib.getRegionId() + ", streamID=" + finalStreamId + ", avatar=" + GSSLib.getAvatarUrl() + ", isLive=" + GSSLib.getIsLive());
                    }
                }
                // On "ON": with no stored URL, an anchor-leave notice is shown. With a stored
                // state of "OFF", the state flips to "ON" and the channel is rejoined. If the
                // stored state is already "ON", nothing happens, so a running stream is never
                // rejoined.
                if (streamState.equals("ON")) {
                    if (TextUtils.isEmpty(mDefautlChannel.getLiveUrl())) {
                        if (mHandler == null) {
                            return;
                        }
                        sendJoinChannelAnchorLeave();
                    } else if (mDefautlChannel.getStreamState().equals("OFF")) {
                        mDefautlChannel.setStreamState("ON");
                        if (mHandler == null) {
                            return;
                        }
                        Log.e("aaa", "playerConnectionStatus5");
                        joinChannel(mDefautlChannel.getChannelID(), false);
                    }
                } else if (streamState.equals("OFF")) {
                    // On "OFF", the stored state is recorded first so that a later "ON" push
                    // passes the stored-"OFF" check above and triggers a rejoin.
                    mDefautlChannel.setStreamState("OFF");
                    sendJoinChannelAnchorLeave();
                }
            } else if (rtmAttrBean.getSubtype() == 7) {
                // 聊天禁言状态变更
                RTMMChatBanBean rtmmChatBanBean = GsonUtils.json2Bean(rtmAttrBean.getM(), RTMMChatBanBean.class);
                // Chat-ban changes are shown only for the current channel. The text comes from
                // getBanMessage and is appended to the barrage list.
                if (rtmmChatBanBean.getChannelID().equals(mDefautlChannel.getChannelID())) {
                    String chatBanMsgString = getBanMessage(rtmmChatBanBean);
                    setBanMsgBarrageList(chatBanMsgString);
                }
            } else if (rtmAttrBean.getSubtype() == 20) {
                // Subtype 20 has its own parser. The raw message is passed along so that it can be
                // used in logs.
                parseRTMSubType20Message(rtmAttrBean.getM(), rtmMessage);
            } else if (rtmAttrBean.getSubtype() == 41) { // 关播
                // Subtype 41 requires a channelID but does not compare it with the current
                // channel; a non-null ID is enough to tear down the current one.
                RTMMChannelShutBean rtmmChannelShutBean = GsonUtils.json2Bean(rtmAttrBean.getM(), RTMMChannelShutBean.class);
                if (rtmmChannelShutBean.getChannelID() == null) {
                    LoganHelper.w("IX_RTM_PUSH_MESSAGE_99_SUB41_ERROR: CHANNELID messageId: " + rtmMessage.messageId + ", mType: " + rtmMessage.messageType + ", message: " + rtmMessage.stringMessage);
                    return;
                }
                // The teardown runs on the UI thread in this order: leave the channel, clear chat
                // and page state, stop the player and animations, report the tick, then show the
                // channel-off end screen and the chat error panel.
                ThreadPool.runOnUi(() -> {
                    leaveChannel(mDefautlChannel.getChannelID());
                    clearChatMsg();
                    resetLivePage();
                    clearResolutionList();
                    stopPlayer();
                    cleanAnime();
                    GSSLib.sendTickChannel(null, "Video");
                    mPlayerView.updatePlayerEndStatus(getString("gss_res_channel_off_hint"));
                    setChatPanelError();
                });
            } else if (rtmAttrBean.getSubtype() == 40) { // 功能开关配置变更
                // The four null checks below each report through RTMModuleReport and return, so a
                // config that is missing any field changes nothing.
                RTMMStreamConfBean rtmmStreamConfBean = GsonUtils.json2Bean(rtmAttrBean.getM(), RTMMStreamConfBean.class);
                if (rtmmStreamConfBean.getGameID() == null) {
                    LoganHelper.RTMModuleReport("RecieveBroadcastMsg", "99_SUB40_ERROR: GAMEID messageId: " + rtmMessage.messageId + ", mType: " + rtmMessage.messageType + ", message: " + rtmMessage.stringMessage);
                    return;
                }
                if (rtmmStreamConfBean.getAllFunctionOnoff() == null) {
                    LoganHelper.RTMModuleReport("RecieveBroadcastMsg", "99_SUB40_ERROR: ALL FUNCTION ON OFF messageId: " + rtmMessage.messageId + ", mType: " + rtmMessage.messageType + ", message: " + rtmMessage.stringMessage);
                    return;
                }
                if (rtmmStreamConfBean.getChatFunctionOnoff() == null) {
                    LoganHelper.RTMModuleReport("RecieveBroadcastMsg", "99_SUB40_ERROR: CHAT FUNCTION ON OFF messageId: " + rtmMessage.messageId + ", mType: " + rtmMessage.messageType + ", message: " + rtmMessage.stringMessage);
                    return;
                }
                if (rtmmStreamConfBean.getTipsFunctionOnoff() == null) {
                    LoganHelper.RTMModuleReport("RecieveBroadcastMsg", "99_SUB40_ERROR: TIPS FUNCTION ON OFF messageId: " + rtmMessage.messageId + ", mType: " + rtmMessage.messageType + ", message: " + rtmMessage.stringMessage);
                    return;
                }
                String regionIdString = rtmmStreamConfBean.getRegionID();
                Long gameId = rtmmStreamConfBean.getGameID();
                Boolean allSwitch = rtmmStreamConfBean.getAllFunctionOnoff();
                Boolean chatSwitch = rtmmStreamConfBean.getChatFunctionOnoff();
                Boolean tipSwitch = rtmmStreamConfBean.getTipsFunctionOnoff();
                // The three switches are written to AuthCheckConfig before the game and region
                // filters. The stored values therefore change even when the filters below skip the
                // UI refresh.
                AuthCheckConfig authCheckConfig = AuthCheckConfig.getInstance(mContext);
                authCheckConfig.setAllFuncSwitch(allSwitch);
                authCheckConfig.setChatFuncSwitch(chatSwitch);
                authCheckConfig.setTipFuncSwitch(tipSwitch);
                // Pushes for another game stop here.
                if (gameId.longValue() != authCheckConfig.getGameId()) {
                    return;
                }
                // The region passes when it is empty, when it matches the current region ignoring
                // case, or when it is "ALL_REGIONS". For example, "sg" against current "SG"
                // passes, while "US" against "SG" returns.
                if (!(TextUtils.isEmpty(regionIdString) || !TextUtils.isEmpty(regionIdString) && regionIdString.equalsIgnoreCase(GSSLib.getRegionId()) || TextUtils.equals(regionIdString, "ALL_REGIONS"))) {
                    return;
                }
                // With everything enabled, the chat state and input widgets are refreshed on the
                // UI thread. With the master switch off, an exit notice dialog is sent instead.
                if (allSwitch) {
                    ThreadPool.runOnUi(() -> {
                        AuthCheckConfig.getInstance(mContext).setChatSwitch(chatSwitch);
                        refreshEditBoxText(chatSwitch);
                        refreshRightInputBtnText(chatSwitch);
                        // Turning chat on re-enables the chat view and refreshes the danmaku
                        // state. Turning it off shows the chat error panel.
                        if(chatSwitch) {
                            mChatView.setLive(true);
                            mPlayerControlLayout.updateDanmakusStatus();
                        } else {
                            setChatPanelError();
                        }
                        AuthCheckConfig.getInstance(mContext).setTipFuncSwitch(tipSwitch);
                    });
                } else {
                    sendShowExitNoticeDialogMsg(getString("gss_res_exit_dialog_not_available"));
                }
            } else if (rtmAttrBean.getSubtype() == 42) {
                RTMMaintenanceBean rtmmMaintenanceBean = GsonUtils.json2Bean(rtmAttrBean.getM(), RTMMaintenanceBean.class);
                // Maintenance pushes are ignored without a handler or a decodable payload.
                if (mHandler == null || rtmmMaintenanceBean == null) {
                    return;
                }
                // "ON" fetches the maintenance message, "OFF" refreshes the compat view, and any
                // other status is ignored.
                boolean status = rtmmMaintenanceBean.getStatus().equals("ON");
                if (status) {
                    getMaintenanceMessage();
                } else if (rtmmMaintenanceBean.getStatus().equals("OFF")) {
                    compatViewRefreshListener();
                }
            } else if (rtmAttrBean.getSubtype() == 71) {
                // 弹窗消息
                if (mHandler == null) {
                    return;
                }
                // Subtype 71 forwards a dialog bean to mHandler with code 6071. The handler
                // decides how to show it.
                RTMDialogBean rtmDialogBean = GsonUtils.json2Bean(rtmAttrBean.getM(), RTMDialogBean.class);
                Message message = mHandler.obtainMessage();
                message.obj = rtmDialogBean;
                message.what = 6071;
                mHandler.sendMessage(message);
            } else if (rtmAttrBean.getSubtype() == 72) {
                // toast消息
                RTMToastBean toastBean = GsonUtils.json2Bean(rtmAttrBean.getM(), RTMToastBean.class);
                // Subtype 72 forwards a toast bean with code 6072.
                Message message = mHandler.obtainMessage();
                message.obj = toastBean;
                message.what = 6072;
                mHandler.sendMessage(message);
            } else if (rtmAttrBean.getSubtype() == 73) {
                // 打开新页面webview
                RTMH5PageBean rtmH5PageBean = GsonUtils.json2Bean(rtmAttrBean.getM(), RTMH5PageBean.class);
                // Subtype 73 forwards a web-page bean with code 6073.
                Message message = mHandler.obtainMessage();
                message.obj = rtmH5PageBean;
                message.what = 6073;
                mHandler.sendMessage(message);
            } else if (rtmAttrBean.getSubtype() == 30) {
                // 订阅消息提醒
                if (mHandler == null) {
                    return;
                }
                // Subtype 30 forwards a subscription-notification bean with code 6075.
                RTMSubscribeNotificationBean rtmSubscribeNotificationBean = GsonUtils.json2Bean(rtmAttrBean.getM(), RTMSubscribeNotificationBean.class);
                Message message = mHandler.obtainMessage();
                message.obj = rtmSubscribeNotificationBean;
                message.what = 6075;
                mHandler.sendMessage(message);
            } else if(rtmAttrBean.getSubtype() == 70) {
                if (mHandler == null) {
                    return;
                }
                RTMPmBean rtmPmBean = GsonUtils.json2Bean(rtmAttrBean.getM(), RTMPmBean.class);
                Message message = mHandler.obtainMessage();
                // Subtype 70 forwards only the content string of the message with code 6070, not
                // the whole bean.
                message.obj = rtmPmBean.getContent();
                message.what = 6070;
                mHandler.sendMessage(message);
            } else if (rtmAttrBean.getSubtype() == 80) {
                // Subtype 80 requires user info, because it replaces the logged-in user's info.
                RTMMEnterMsgBean rtmmEnterMsgBean = GsonUtils.json2Bean(rtmAttrBean.getM(), RTMMEnterMsgBean.class);
                if (rtmmEnterMsgBean == null || rtmmEnterMsgBean.getUserInfo() == null) {
                    return;
                }
                // This runs on the main thread because it calls setValue on the login and red-dot
                // LiveData.
                post(() -> {
                    HomeViewModel homeViewModel = RequestUtils.getHomeViewModel();
                    BaseModel<AuthBean> authBeanBaseModel = homeViewModel.getLoginAuthLiveData().getValue();
                    // The user info is replaced only on a successful auth result that has data.
                    // The same model object is then republished so that observers see the change.
                    if (authBeanBaseModel.isSuccess() && authBeanBaseModel.getData() != null) {
                        authBeanBaseModel.getData().setUserInfo(rtmmEnterMsgBean.getUserInfo());
                        homeViewModel.getLoginAuthLiveData().setValue(authBeanBaseModel);
                    }
                    // Unlock tips are gated by this feature switch. An empty or missing unlock
                    // list returns, but only after the user info above has already been updated.
                    if (LiveCheckConfig.getInstance().isPrivilegeUnlockTipsFunctionOnoff()) {
                        ArrayList<Integer> unlockList = rtmmEnterMsgBean.getUnlockList();
                        if (unlockList == null || unlockList.isEmpty()) {
                            return;
                        }
                        // The privilege dialog view is created once, attached to
                        // mRightTabContainer, and reused for later unlock pushes.
                        if (privilegeDialogView == null) {
                            privilegeDialogView = new PrivilegeDialogView(getContext(), mRightTabContainer);
                        }
                        privilegeDialogView.addUnlockData(unlockList);
                        // When the unlock list contains 5, the privilege red-dot flag is set in
                        // the cached map. The map is pushed back to LiveData and saved through
                        // liveViewHelper.
                        if (unlockList.contains(5)) {
                            // The existing cached map is mutated in place, or a fresh one is
                            // created when the cache is empty, so other red-dot flags already set
                            // are kept.
                            HashMap<String, Boolean> redDotStatus = getLiveViewModel().getRedDotDataCache().getValue();
                            if (redDotStatus == null) {
                                redDotStatus = new HashMap<>();
                            }
                            redDotStatus.put("user_privilege_red_dot", true);
                            getLiveViewModel().getRedDotDataCache().setValue(redDotStatus);
                            liveViewHelper.saveRedDotStatus(redDotStatus);
                            Log.e("aaa", "========RTM_MSG_KEY_M_SUBTYPE_80_USER_INFO");
                        }
                    }
                });
            } else if (rtmAttrBean.getSubtype() == 81) {
                // Subtype 81 is dropped unless both the notifier and the upgraded user's info are
                // present.
                RTMSystemMsgBean rtmSystemMsgBean = GsonUtils.json2Bean(rtmAttrBean.getM(), RTMSystemMsgBean.class);
                if (rtmSystemMsgBean == null || rtmSystemMsgBean.getNotifier() == null || rtmSystemMsgBean.getUserInfo() == null) {
                    return;
                }
                UserInfoBean userInfoBean = rtmSystemMsgBean.getUserInfo();
                UserInfoBean notifierBean = rtmSystemMsgBean.getNotifier();
                Log.e("aaa", "========RTM_MSG_KEY_M_SUBTYPE_81_SYSTEM_INFO");
                // Barrage type 7 carries a localized upgrade line, formatted with the user's
                // display name and VIP level. It is shown under the notifier's tags and nickname.
                BarrageEntity barrageEntity = new BarrageEntity(7);
                barrageEntity.chatText = String.format(LanguageUtils.getInstance().getString("gss_res_rtm_system_user_upgrade_string"), getSelfName(userInfoBean), userInfoBean.getIgsVipLevel());
                setAnchorMsgBarrageList(notifierBean.getTagsForUser(), notifierBean.getNickname(),barrageEntity);
            } else if (rtmAttrBean.getSubtype() == 90) {
                // Subtype 90 only acts when the mini-streamer feature is on.
                if (LiveCheckConfig.getInstance().isMiniStreamerFunctionOnoff()) {
                    Log.e("aaa", "========RTM_MSG_KEY_M_SUBTYPE_90_FRAGMENT");
                    // On the main thread, the mini-streamer red-dot flag is set in the shared
                    // cache, persisted and published, and the report red-dot view is shown.
                    post(() -> {
                        HashMap<String, Boolean> redDotStatus = getLiveViewModel().getRedDotDataCache().getValue();
                        if (redDotStatus == null) {
                            redDotStatus = new HashMap<>();
                        }
                        redDotStatus.put("user_mini_streamer_red_dot", true);
                        getLiveViewModel().getRedDotDataCache().setValue(redDotStatus);
                        liveViewHelper.saveRedDotStatus(redDotStatus);
                        reportRedDotView.setVisibility(View.VISIBLE);
                    });
                }
            }
        } catch (JsonSyntaxException e) {
            // Only JSON syntax errors reach this log. The message type and raw attrs are recorded
            // so that the bad payload can be traced.
            LoganHelper.w("IX_RTM_MESSAGE_PARSE_ERROR: " + e.getMessage() + ", mtype: " + rtmMessage.messageType + ", attr: " + rtmMessage.attrs);
        }
    }
}
