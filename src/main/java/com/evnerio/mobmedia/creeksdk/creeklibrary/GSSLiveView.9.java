/*
 * Runs the chat and reward side of a live room on top of a FrameLayout: it sends chat and sticker
 * messages over HTTP, shows them as player danmaku and as rows in a scrolling barrage list, and
 * turns treasure-box pushes into gift box views. Sending flows from sendChatMessage through a
 * login check and a send interval into sendMessage, whose async callback draws the danmaku and
 * hands the barrage entry to a pool thread. Notices and welcome lines are built as coloured spans
 * and appended on the UI thread. Before most appends, removeExtraMessage trims mBarrageMsgList,
 * and refreshBarrageRecyclerView then adds the entry and auto-scrolls.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary;

import android.content.Context;
import android.content.res.Resources;
import android.os.SystemClock;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.google.gson.JsonElement;
import com.rtmsdk.RTMStruct;
import com.evnerio.mobmedia.creeksdk.creeklibrary.adapter.BarrageAdapter;
import com.evnerio.mobmedia.creeksdk.creeklibrary.bean.BarrageEntity;
import com.evnerio.mobmedia.creeksdk.creeklibrary.bean.RewardBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.channel.ChannelInfo;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.RequestClient;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.api.AuthApi;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.RoomMessageBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.RoomMessageBody;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.UserInfoBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.rtmbean.RTMChatAttrBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.rtmbean.RTMMChatBanBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.rtmbean.RTMMTreasureBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.rtmbean.RTMStickerBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.listener.WebViewInfoInterface;
import com.evnerio.mobmedia.creeksdk.creeklibrary.rtm.GssRTMClient;
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.GiftBoxAnimationView;
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.GiftGrabPageView;
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.agora.AgoraVideoView;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.AuthCheckConfig;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.GsonUtils;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LanguageUtils;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LiveCheckConfig;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LogHelper;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LoganHelper;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.NetworkUtils;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.threadpool.ThreadPool;
import com.evnerio.mobmedia.creeksdk.creeklibrary.widget.LotteryView;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GSSLiveView extends FrameLayout implements PlayerControlListener, WebViewInfoInterface, LotteryView.LotteryListener, BarrageAdapter.BarrageOnclickListener, AgoraVideoView.PlayerViewInterface{
    private final String TAG;
    private final Context mContext;
    /**
     * Channel whose ID is sent as the room ID and stamped on rewards, whose stream ID keys
     * chatRecordMap, and whose world flag picks the display name.
     */
    private final ChannelInfo mDefautlChannel;

    private GiftGrabPageView mGiftGrabContainer;
    private GiftBoxAnimationView giftBoxAnimationView;

    private RecyclerView mBarrageRecycler;
    private TextView mChatScrollBtn;
    private BarrageAdapter mBarrageAdapter;
    private LinearLayoutManager mLinearLayoutManager;

    private GSSPlayerControlLayout mPlayerControlLayout;

    private List<BarrageEntity> mBarrageMsgList;

    /**
     * Keyed by stream ID and set to true only after the server accepts a message sent from this
     * view.
     */
    private final HashMap<String, Boolean> chatRecordMap;

    private final Resources mResources;

    /**
     * elapsedRealtime of the last send that passed the interval check; compared against the
     * configured chat interval.
     */
    private long mSendBtnClickLastTime;
    /**
     * Cleared by clearChatMsg so that the welcome info is treated as not yet received after the
     * list is reset.
     */
    private boolean mIsReceivedWelcomeInfo;

    /**
     * While true, treasure-box pushes are dropped.
     */
    private boolean mIsChangingRoom;

    /**
     * Its visibility decides whether a reward gets the animated gift box or goes straight into the
     * grab list.
     */
    private RelativeLayout mRightTabContainer;

    /**
     * While true, treasure-box pushes are dropped, the same as during a room change.
     */
    private boolean mIsChatError;

    /**
     *
     * @return
     * 中文返回false，不需要加入空格符
     * 英文返回true，并且文字老板前加入一个空格
     */
    private boolean blankNeeded(){
        // Locale.equals needs an exact match, so only plain "en" with no country qualifies; a
        // locale such as en-US returns false and gets no spaces.
        return LanguageUtils.getLocale().equals(Locale.ENGLISH);
    }


    /**
     * Builds the ban notice from a duration in seconds, a ban type and a reason code, with
     * different templates for oneself and for other users.
     */
    private String getBanMessage(RTMMChatBanBean rtmmChatBanBean) {
        String msg = "";
        String time = "";
        long duration = rtmmChatBanBean.getDuration();
        // Type 1 is a timed ban. Integer division means any duration from 300 to 359 seconds still
        // gives 5 minutes and the short "5 minutes" label.
        if (rtmmChatBanBean.getBtype() == 1) {
            long minutes = duration / 60;
            if (minutes == 5) {
                time = "5" + GSSLiveView.this.getString("gss_res_ban_time_minute");
            } else if (minutes == 10) {
                time = "10" + GSSLiveView.this.getString("gss_res_ban_time_minute");
            } else if (minutes == 30) {
                time = "30" + GSSLiveView.this.getString("gss_res_ban_time_minute");
            } else if (minutes == 60) {
                // 60 minutes is shown as one hour, and 1440 minutes as 24 hours, not as 1 day.
                time = "1" + GSSLiveView.this.getString("gss_res_ban_time_hour");
            } else if (minutes == 24 * 60) {
                time = "24" + GSSLiveView.this.getString("gss_res_ban_time_hour");
            } else {
                // Other durations are split into h/m/s, and zero parts are left out. For example,
                // 3725 s gives hour 1, min 2, sec 5, so "1h 2m 5s" with the unit strings, with
                // spaces only when blankNeeded holds.
                long hour = (rtmmChatBanBean.getDuration()) / 3600;
                long min = (rtmmChatBanBean.getDuration()) / 60 % 60;
                long sec = (rtmmChatBanBean.getDuration()) % 60;

                if (hour > 0) {
                    time = time + hour + GSSLiveView.this.getString("gss_res_ban_time_hour");
                }
                if (min > 0) {
                    time = time + (blankNeeded() ? " " : "") + min + GSSLiveView.this.getString("gss_res_ban_time_minute");
                }
                if (sec > 0) {
                    time = time + (blankNeeded() ? " " : "") + sec + GSSLiveView.this.getString("gss_res_ban_time_second");
                }
            }

        } else if (rtmmChatBanBean.getBtype() == 2) {
            time = GSSLiveView.this.getString("gss_res_ban_consist_message");
        }
        // The reason code maps to a resource key, which is resolved with getString below.
        String errorMessage = LanguageUtils.getBanReasonMessage(rtmmChatBanBean.getReasonCode());
        // Picks the owner template (reason, time) when the banned uid is this client's RTM uid.
        // Otherwise it uses the other-user template (nickname, reason, time).
        if(rtmmChatBanBean.getUid().equals(GssRTMClient.getInstance().getSUid())){
            //自己被禁言了
            msg = String.format(GSSLiveView.this.getString("gss_res_ban_owner_message"), GSSLiveView.this.getString(errorMessage), time);
        }else{
            //其他人被禁言了
            msg = String.format(GSSLiveView.this.getString("gss_res_ban_other_message"), rtmmChatBanBean.getNickname(), GSSLiveView.this.getString(errorMessage), time);
        }
        return msg;
    }



    /**
     * Handles a treasure-box push. Reward ID, delay and valid time are all required; if any is
     * missing the push is logged with its message ID and dropped.
     */
    private void parseRTMSubType20Message(String body, RTMStruct.RTMMessage rtmMessage) {
        if(mIsChatError || mIsChangingRoom){
            return;
        }

        RTMMTreasureBean rtmmTreasureBean = GsonUtils.json2Bean(body, RTMMTreasureBean.class);
        if(rtmmTreasureBean.getRewardID() == null){
            LoganHelper.w("IX_RTM_PUSH_MESSAGE_99_SUB20_ERROR: BOXID messageId: " + rtmMessage.messageId + ", mType: " + (int) rtmMessage.messageType + ", message: " + rtmMessage.stringMessage);
            return;
        }
        if(rtmmTreasureBean.getDelay() == null){
            LoganHelper.w("IX_RTM_PUSH_MESSAGE_99_SUB20_ERROR: DELAY messageId: " + rtmMessage.messageId + ", mType: " + (int) rtmMessage.messageType + ", message: " + rtmMessage.stringMessage);
            return;
        }
        if(rtmmTreasureBean.getValidTime() == null){
            LoganHelper.w("IX_RTM_PUSH_MESSAGE_99_SUB20_ERROR: VALID TIME messageId: " + rtmMessage.messageId + ", mType: " + (int) rtmMessage.messageType + ", message: " + rtmMessage.stringMessage);
            return;
        }
        String rewardID = rtmmTreasureBean.getRewardID();
        Long delay = rtmmTreasureBean.getDelay();
        Long validTime = rtmmTreasureBean.getValidTime();
        // A missing icon becomes "" so that RewardBean never gets null here.
        String icon = "";
        if(rtmmTreasureBean.getRewardIcon() != null){
            icon = rtmmTreasureBean.getRewardIcon();
        }
        String finalIcon = icon;
        // View work is switched to the UI thread. The reward carries the current default channel
        // ID so that a later click opens the dialog for that channel.
        ThreadPool.runOnUi(()->{
            RewardBean rewardBean = new RewardBean(rewardID, "", finalIcon, delay, validTime, mDefautlChannel.getChannelID());
            // With no right tab container, or one that is not visible, the reward goes straight
            // into the grab list with a residue time of 0.
            if(mRightTabContainer == null || mRightTabContainer.getVisibility() != View.VISIBLE){
                //右侧栏隐藏，赠送显示文字礼物盒
                mGiftGrabContainer.appendRewardBean(rewardBean, 0);
            }else{
                // The animation view is created once, attached to mRightTabContainer, and reused
                // for every later reward. Its listener outlives this call.
                if (giftBoxAnimationView == null) {
                    giftBoxAnimationView = new GiftBoxAnimationView(getContext());
                    giftBoxAnimationView.setRootView(mRightTabContainer);
                    giftBoxAnimationView.setGiftBoxAnimationInterface(new GiftBoxAnimationView.GiftBoxAnimationInterface() {
                        @Override
                        public void giftBoxListener(RewardBean rewardBean, long residueTimes) {
                            // Forwards the reward with its remaining time into the grab list.
                            mGiftGrabContainer.appendRewardBean(rewardBean, residueTimes);
                        }

                        @Override
                        public void giftBoxOnClick(RewardBean rewardBean, boolean isFloating) {
                            // Only non-floating clicks open the treasure dialog, and only after a
                            // network check that shows a toast and stops when offline.
                            if (!isFloating){

                                if(!NetworkUtils.isNetworkAvaialble(getContext())){
                                    toastShort(LanguageUtils.getInstance().getString("gss_res_network_error"));
                                    return;
                                }
                                showTreasureBoxDialog(rewardBean.getRewardID(), rewardBean.getChannelId());
                            }
                        }
                    });
                }

                // Each reward adds one more greet view to the shared animation view.
                giftBoxAnimationView.addGreetView(rewardBean);
            }
        });

    }


    @Override
    public void sendChatMessage(String message, String sticker1, String sticker2) {
        // Blank text is refused before any login or interval check, so it never uses up the send
        // interval.
        if (TextUtils.isEmpty(message)) {
            toastShort(getString("gss_res_can_not_send_blank_message"));
            LoganHelper.IXPlayerModuleReport("SendBtnClick", "CanNotSendBlankMessage");
            return;
        }
        if (GssRTMClient.getInstance().isLogin()) {
            long elapsedRealtime = SystemClock.elapsedRealtime();
            // getChatInterval is in seconds. With an interval of 3, a send must come more than
            // 3000 ms after the previous accepted one.
            if (elapsedRealtime - mSendBtnClickLastTime > AuthCheckConfig.getInstance(mContext).getChatInterval() * 1000L) {
                // The timestamp is taken before the request, so a send that later fails still
                // starts the cooldown.
                mSendBtnClickLastTime = SystemClock.elapsedRealtime();
                String attrs;
                long msgType;
                // If either sticker is missing, the literal text "Sticker" still makes a type 67
                // sticker message, and other text becomes a type 66 chat message carrying the
                // chosen danmaku style.
                if (TextUtils.isEmpty(sticker1) || TextUtils.isEmpty(sticker2)) {
                    if (TextUtils.equals(message, "Sticker")) {
                        RTMStickerBean rtmStickerBean = new RTMStickerBean();
                        UserInfoBean userInfo = GSSLib.getUserInfo();
                        rtmStickerBean.setUserInfo(userInfo);
                        rtmStickerBean.setS1(sticker1);
                        rtmStickerBean.setS2(sticker2);
                        attrs = GsonUtils.bean2Json(rtmStickerBean);
                        msgType = 67L;
                    } else {
                        RTMChatAttrBean rtmChatAttrBean = new RTMChatAttrBean();
                        UserInfoBean userInfo = GSSLib.getUserInfo();
                        rtmChatAttrBean.setUserInfo(userInfo);
                        rtmChatAttrBean.setStyle(LiveCheckConfig.getInstance().geSelectDanmuStyle(getContext()));
                        attrs = GsonUtils.bean2Json(rtmChatAttrBean);
                        msgType = 66L;
                    }
                } else {
                    // Both stickers present always gives a type 67 message, whatever the text.
                    RTMStickerBean rtmStickerBean = new RTMStickerBean();
                    UserInfoBean userInfo = GSSLib.getUserInfo();
                    rtmStickerBean.setUserInfo(userInfo);
                    rtmStickerBean.setS1(sticker1);
                    rtmStickerBean.setS2(sticker2);
                    attrs = GsonUtils.bean2Json(rtmStickerBean);
                    msgType = 67L;
                }
                // The keyboard is hidden right after the request is queued, not after it succeeds.
                sendMessage(message, msgType, attrs);
                hideKeyboard();
            } else {
                toastShort(getString("gss_res_send_chat_message_very_frequently"));
                LoganHelper.w("IX_SendBtn_ClickSentChatMessageVeryFrequently");
                LoganHelper.IXPlayerModuleReport("SendBtnClick", "SentChatMessageVeryFrequently");
            }
        } else {
            LogHelper.e(TAG, "RTM login failure, can not send danmu, please relogin");
            toastShort(getString("gss_res_can_not_send_danmu_tip"));
            hideKeyboard();
            LoganHelper.IXPlayerModuleReport("SendBtnClick", "CanNotSendBarrageWhenLoginFailure");
        }
    }

    /**
     * Posts the message to the room of mDefautlChannel through Retrofit. The result, success or
     * failure, is handled only in the callbacks below.
     */
    private void sendMessage(String message, long mType, String attrs) {
        RoomMessageBody roomMessageBody = new RoomMessageBody();
        roomMessageBody.setMessage(message);
        roomMessageBody.setAttrs(attrs);
        roomMessageBody.setMtype(mType);
        roomMessageBody.setRoomID(mDefautlChannel.getChannelID());
        AuthApi api = RequestClient.getApi(AuthApi.class, mContext);
        api.sendRoomMessage(roomMessageBody).enqueue(new Callback<RoomMessageBean>() {
            @Override
            public void onResponse(Call<RoomMessageBean> call, Response<RoomMessageBean> response) {
                if (response.isSuccessful() && response.body() != null) {
                    // Code 0 means accepted. The stream is marked as chatted in, and the sender
                    // name is resolved for the barrage row.
                    if (response.body().getCode() == 0) {
                        chatRecordMap.put(mDefautlChannel.getStreamID(), true);
                        String name = getSelfName(GSSLib.getUserInfo());
                        if (mType == 67L) {
                            // For stickers, attrs is parsed back from the JSON built in
                            // sendChatMessage. S2 becomes the URL of a type 4 barrage entry.
                            RTMStickerBean rtmStickerBean = GsonUtils.json2Bean(attrs, RTMStickerBean.class);
                            List<JsonElement> users = rtmStickerBean.getUserInfo().getTagsForUser();
                            String content = rtmStickerBean.getS2();
                            BarrageEntity entity = new BarrageEntity(4);
                            entity.url = content;
                            ThreadPool.runOnPool(() -> setAnchorMsgBarrageList(users, name, entity));
                        } else {
                            RTMChatAttrBean rtmChatAttrBean = GsonUtils.json2Bean(attrs, RTMChatAttrBean.class);
                            // Chat danmaku shows the text returned by the server, not the text
                            // typed. It is drawn as the user's own message with the chosen style.
                            String chatText = response.body().getData().getMessage();
                            RTMChatAttrBean.StyleBean styleBean = rtmChatAttrBean.getStyle();
                            sendDanmu(true, chatText, styleBean);

                            List<JsonElement> users = rtmChatAttrBean.getUserInfo().getTagsForUser();
                            BarrageEntity entity = new BarrageEntity(2);
                            entity.style = styleBean;
                            entity.chatText = chatText;
                            // The barrage row for both kinds is handed to a pool thread together
                            // with the user's tags.
                            ThreadPool.runOnPool(() -> setAnchorMsgBarrageList(users, name, entity));
                        }
                        // Input is cleared and the edit area reset only on success, so rejected
                        // text stays in the box.
                        clearInput();
                        resetEditContainer();
                        LoganHelper.IXPlayerModuleReport("SendRoomMessage", "SendMessageSuccessfully");
                    } else if (response.body().getCode() == 20014) {
                        //20014 为用户被禁言的错误码
                        toastShort(response.body().getMessage());
                        LoganHelper.IXPlayerModuleReport("SendRoomMessage", "SendMessageFailed:: Banned!");
                    }
                } else {
                    toastShort(getString("gss_res_can_not_send_danmu_tip"));
                    LoganHelper.IXPlayerModuleReport("SendRoomMessage", "Error -" + (response.body() == null ? "" : (response.body().getCode() + ", message: " + response.body().getMessage())));
                }
                // Round-trip time is taken from the raw response's sent and received timestamps.
                // The x-cost and x-logid headers default to "0" and "" when absent.
                LogHelper.i(TAG, "check Api: " + (response.raw().receivedResponseAtMillis() - response.raw().sentRequestAtMillis()));
                LoganHelper.DataStoreModuleReport("SendRoomMessage", " TotalCost = " + (response.raw().receivedResponseAtMillis() - response.raw().sentRequestAtMillis()) + ", x-cost = " + response.raw().header("x-cost", "0") + ", x-logid = " + response.raw().header("x-logid", ""));

            }

            @Override
            public void onFailure(Call<RoomMessageBean> call, Throwable t) {
                // A network failure shows the same generic toast as an HTTP error, and input is
                // kept.
                toastShort(getString("gss_res_can_not_send_danmu_tip"));
                LoganHelper.IXPlayerModuleReport("SendMessage", "Error -" + t.getMessage());
            }

        });
    }

    private void sendDanmu(boolean isSelf, String chatText, RTMChatAttrBean.StyleBean styleBean) {
        // Posted through the view's message queue so the player layout is touched on the UI
        // thread, whatever thread calls this.
        post(() -> mPlayerControlLayout.addDanmaku(isSelf, chatText, styleBean));
    }

    /**
     * Resets the list. A system message is then added as a type 0 entry with isAdd true; if none
     * is configured, the list stays empty.
     */
    private void updateChatMsg() {
        clearChatMsg();
        String systemMsg = AuthCheckConfig.getInstance(mContext).getSystemMsg();
        if (TextUtils.isEmpty(systemMsg)) {
            return;
        }
        refreshBarrageRecyclerView(new BarrageEntity(new SpannableStringBuilder(systemMsg), 0), true);
    }

    private void clearChatMsg() {
        if (mBarrageMsgList != null) {
            mBarrageMsgList.clear();
        }
        mIsReceivedWelcomeInfo = false;
    }

    private void refreshBarrageRecyclerView(BarrageEntity message, boolean isAdd) {
        // Without an adapter the entry is not added, but the delayed scroll still runs.
        if (mBarrageAdapter != null) {
            mBarrageAdapter.addData(message, isAdd);
        }
        // The 50 ms delay lets the adapter take in the new row first. The list auto-scrolls only
        // while mChatScrollBtn is hidden.
        postDelayed(() -> {
            if (mChatScrollBtn.getVisibility() != View.VISIBLE) {
                if (mBarrageRecycler != null && mLinearLayoutManager != null) {
                    // The last index is count minus 1. An empty list gives -1 and no scroll.
                    int itemCount = mLinearLayoutManager.getItemCount() - 1;
                    if (itemCount >= 0) {
                        mBarrageRecycler.smoothScrollToPosition(itemCount);
                    }
                }
            }
        }, 50);
    }

    /**
     * At 100 or more entries, exactly one entry, the head, is removed per call. Callers trim
     * before each append, so this keeps the list from growing past that size.
     */
    private void removeExtraMessage() {
        if (mBarrageMsgList.size() >= 100) {
            for (BarrageEntity msg : mBarrageMsgList) {
                // The loop removes only the element that is identical to index 0 and breaks right
                // after the removal, so iteration never continues over the changed list.
                if (msg == mBarrageMsgList.get(0)) {
                    mBarrageMsgList.remove(msg);
                    break;
                }
            }
        }
    }

    private void addSubscribeNotification(String subscribe, String streamerId) {
        SpannableStringBuilder spannableString = new SpannableStringBuilder(subscribe);
        // The whole notice is tinted one colour.
        spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.gss_rescolor_E4D9BD)), 0, subscribe.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        BarrageEntity entity = new BarrageEntity(spannableString, 3);
        // The streamer ID is kept only when getSubscribeData reports false for it; an empty ID is
        // looked up as 0. A null ID means the row carries no streamer.
        entity.streamerId = getLiveViewModel().getSubscribeData(TextUtils.isEmpty(streamerId) ? 0 : Long.parseLong(streamerId)) ? null : streamerId;
        removeExtraMessage();
        // When the new row carries a streamer ID, the adapter's stored ID is cleared before the
        // row is added.
        if (entity.streamerId != null && mBarrageAdapter != null) {
            mBarrageAdapter.clearSteamerId();
        }
        refreshBarrageRecyclerView(entity, false);
    }

    /**
     * Fallback order: world rich name in a world channel or rich name otherwise, then nickname if
     * that is empty, then this client's RTM uid as text. The result is never null or empty.
     */
    private String getSelfName(UserInfoBean userInfoBean) {
        String name = null;
        if (userInfoBean != null) {
            if (mDefautlChannel.isWorldChannel()) {
                name = userInfoBean.getWorldRichName();
            } else {
                name = userInfoBean.getRichName();
            }
            if (TextUtils.isEmpty(name))
                name = userInfoBean.getNickname();
        }
        if (name == null || name.isEmpty()) {
            name = String.valueOf(GssRTMClient.getInstance().getSUid());
        }
        return name;
    }

    /**
     * Ban notices are tinted and added as type 1 entries on the UI thread, with the same trimming
     * as other rows.
     */
    private void setBanMsgBarrageList(String noticeMsg) {
        SpannableStringBuilder spannableString = new SpannableStringBuilder(noticeMsg);
        spannableString.setSpan(new ForegroundColorSpan(mResources.getColor(R.color.gss_resbarrage_regular_self_author_text_color)), 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ThreadPool.runOnUi(() -> {
            removeExtraMessage();
            refreshBarrageRecyclerView(new BarrageEntity(spannableString, 1), false);
        });
    }

    /**
     * Nothing is added when the welcome template lacks its placeholder.
     */
    private void setLabelBarrageList(List<JsonElement> users, String joinSuccess) {
        SpannableStringBuilder content = getLabelSpannableString(users, joinSuccess);
        if (content == null) {
            return;
        }
        ThreadPool.runOnUi(() -> {
            removeExtraMessage();
            refreshBarrageRecyclerView(new BarrageEntity(content, 1), false);
        });
    }

    private SpannableStringBuilder getLabelSpannableString(List<JsonElement> users, String joinSuccess) {
        String text = getString("gss_res_welcome_other_user_enter_channel");
        // The template must contain the literal "%1s". Without it, the nickname position cannot be
        // found and null is returned.
        int index = text.indexOf("%1s");
        if (index < 0) {
            return null;
        }

        // After formatting, the name sits at the placeholder's old index. For example, "Welcome
        // %1s!" has index 8; with "Tom" this gives "Welcome Tom!", and chars 8 to 11 are swapped
        // below for the styled nickname.
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(String.format(text, joinSuccess));
        // The whole line is tinted first, and the swapped-in nickname brings its own spans.
        spannableStringBuilder.setSpan(new ForegroundColorSpan(mResources.getColor(R.color.gss_restab_selected_text_color)), 0, spannableStringBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannableStringBuilder nickName = getUserInfoSpannable(users, joinSuccess, false);
        // This relies on no other text before the placeholder changing length during formatting,
        // so index still points at the name.
        spannableStringBuilder = (SpannableStringBuilder) spannableStringBuilder.replace(index, index + joinSuccess.length(), nickName);
        return spannableStringBuilder;
    }

    /**
     * World-channel join notices are tinted the same as welcome lines but added as plain text
     * without a nickname span.
     */
    private void setLabelRtmBarrageList(String joinWorldSuccessNotice) {
        SpannableStringBuilder spannableString = new SpannableStringBuilder(joinWorldSuccessNotice);
        spannableString.setSpan(new ForegroundColorSpan(mResources.getColor(R.color.gss_restab_selected_text_color)), 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ThreadPool.runOnUi(() -> {
            removeExtraMessage();
            refreshBarrageRecyclerView(new BarrageEntity(spannableString, 1), false);
        });
    }

}
