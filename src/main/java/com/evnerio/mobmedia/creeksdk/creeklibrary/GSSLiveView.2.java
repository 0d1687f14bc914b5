/*
 * Hosts the live-stream screen as a FrameLayout that inflates its layout and wires together the
 * player, chat, tab pages, gifts, lottery and game box widgets. Two sources feed it. RTM pushes
 * arrive in mRtmMessageCallback, and the channel-join HTTP reply arrives in channelInitCallback.
 * Both parse data, update the shared mDefautlChannel and post numbered Messages to mHandler, which
 * changes the views on its looper thread. Shared flags such as mIsChangingRoom, mIsMaintenanceMode
 * and mJoinChannelResult decide which later messages still take effect. Gift animations and H5
 * pages are buffered in deques and drained by delayed messages the handler sends to itself.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;
import com.google.gson.JsonElement;
import com.rtmsdk.RTMStruct;
import com.evnerio.mobmedia.creeksdk.creeklibrary.adapter.BarrageAdapter;
import com.evnerio.mobmedia.creeksdk.creeklibrary.adapter.StickerListAdapter;
import com.evnerio.mobmedia.creeksdk.creeklibrary.bean.BarrageEntity;
import com.evnerio.mobmedia.creeksdk.creeklibrary.bean.ChannelInfoBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.bean.Gift;
import com.evnerio.mobmedia.creeksdk.creeklibrary.bean.GreetMsgBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.channel.ChannelInfo;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.ChannelBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.GameBoxConfig;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.GiftBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.GiftExtBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.UserInfoBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.rtmbean.RTMChatAttrBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.rtmbean.RTMDialogBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.rtmbean.RTMGameBoxBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.rtmbean.RTMGiftInfoBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.rtmbean.RTMH5PageBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.rtmbean.RTMLotteryBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.rtmbean.RTMStickerBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.rtmbean.RTMSubscribeNotificationBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.rtmbean.RTMToastBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.listener.GSSIsLivingListener;
import com.evnerio.mobmedia.creeksdk.creeklibrary.listener.WebViewInfoInterface;
import com.evnerio.mobmedia.creeksdk.creeklibrary.rtm.RTMQuestProcessor;
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.CommonH5Dialog;
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.CompatChatView;
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.CompatWebView;
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.GameTipView;
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.GiftListDialog;
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.MaintenanceDialog;
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.SimpleRtmDialog;
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.agora.AgoraVideoView;
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.gift.GiftRootLayout;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.AuthCheckConfig;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.BehaviorControllerConfig;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.DoubleClickListener;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.GsonUtils;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LiveViewHelper;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LogHelper;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LoganHelper;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.ToastUtils;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.download.DownloadTaskManage;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.threadpool.ThreadPool;
import com.evnerio.mobmedia.creeksdk.creeklibrary.viewmodel.GiftListEntity;
import com.evnerio.mobmedia.creeksdk.creeklibrary.widget.LotteryView;
import com.evnerio.mobmedia.creeksdk.creeklibrary.widget.gamebutton.GameBoxManager;
import com.tencent.qgame.animplayer.AnimView;

import java.io.File;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Implements the player, web-view, lottery, barrage-click and video-view listener interfaces, so
 * those widgets call back into this view directly instead of going through mHandler.
 */
public class GSSLiveView extends FrameLayout implements PlayerControlListener, WebViewInfoInterface,
        LotteryView.LotteryListener, BarrageAdapter.BarrageOnclickListener, AgoraVideoView.PlayerViewInterface {


    /**
     * Tracks whether the host screen is resumed or paused; the constructor starts it at RESUMED.
     */
    enum ActivityStatus {
        RESUMED,
        PAUSED
    }

    private final String TAG = "GSSLiveView";

    private final String H5_RANK_PATH = "/gameLive/ranklist";

    private final String H5_SCHEDULE_PATH = "/gameLive/schedule";

    private final String H5_REWARD_PATH = "/gameLive/reward";

    private final String PAY_ACCOUNT_NOT_BUND_ERROR_MAGIC_CODE = "-10000";

    private final String PAY_ACCOUNT_NOT_BUND_SUCCESS_MAGIC_CODE = "0";

    /**
     * Message what-codes handled by mHandler. Each must differ from every other code and from the
     * literal cases 13 to 17 and 4112 in the switch, or two cases would collide. An UPDATE_PLAYER
     * message carries an Integer in obj.
     */
    private final int UPDATE_PLAYER = 5;


    private final int JOIN_CHANNEL_MSG_SUCCESS = 4097;

    private final int JOIN_LOTTERY_MESSAGE = 4098;

    private final int GAME_BOX_MESSAGE = 4105;

    private final int GAME_BOX_MESSAGE_SEND = 4104;

    private final int JOIN_CHANNEL_MSG_ERROR_VIEW = 6;

    private final int JOIN_CHANNEL_MSG_ANOCHOR_LEAVE = 8;

    private final int SHOW_EXIT_NOTICE_DIALOG_MSG = 9;


    private final int RTM_ENTER_ROOM_SUCCESS = 10;

    private final int RTM_ENTER_ROOM_FAILED = 11;

    private final int RTM_GIFT_INFO = 12;

    private final int RTM_OTHER_VIEWER_ENTER_MSG = 6000;

    private final int MSG_GIFT_ANIME = 6005;

    /**
     * Codes 6070 to 6075 carry complex RTM requests into the handler; 6074 is also sent by the
     * handler to itself to show queued H5 pages.
     */
    private final int MSG_RTM_70_PM_REQ = 6070;
    private final int MSG_RTM_71_DIALOG_REQ = 6071;
    private final int MSG_RTM_72_TOAST_REQ = 6072;
    private final int MSG_RTM_73_H5_REQ = 6073;
    private final int MSG_RTM_73_H5_SHOW_PAGE = 6074;
    private final int MSG_RTM_75_SUBSCRIBE_NOTIFICATION = 6075;

    private final int CHAT_MESSAGE_DISPLAY_MAX_COUNT = 100;

    private final Context mContext;
    private final Resources mResources;
    private final LiveViewHelper liveViewHelper;

    /**
     * Set after the first successful room entry with chat enabled has started chat; after that,
     * RTM_ENTER_ROOM_SUCCESS only clears mIsChangingRoom.
     */
    private boolean mIsReceivedWelcomeInfo = false;

    /**
     * Cached channel info that message 13 re-applies through updateChannel when it is non-null.
     */
    private ChannelInfoBean channelInfoBean;

    private long mSendBtnClickLastTime = 0;


    private ActivityStatus mActivityState;


    private final HashMap<String, Boolean> chatRecordMap = new HashMap<>();


    FrameLayout mGifContainer;
    AnimView mAnimView;
    /**
     * FIFO queue of downloaded gift animations. RTM_GIFT_INFO adds at the front and MSG_GIFT_ANIME
     * removes from the back, so gifts play in arrival order: gifts A then B give [B, A], and
     * pollLast returns A first.
     */
    private ArrayDeque<AnimeBundle> mAnimFiles;

    boolean mIsJoiningAgoraChannel = false;

    private int mAgoraStreamId = -10000;

    /**
     * Passed to mPlayerView.pause when an UPDATE_PLAYER message carries any value other than
     * UPDATE_PLAYER_JOINCHANNEL.
     */
    private boolean mIsPausedBeforeAcitivityPaused = false;

    /**
     * True after a join reply was accepted (code 0 for the selected channel, or code 20022); every
     * failure path in the join callbacks sets it false.
     */
    boolean mJoinChannelResult = false;
    /**
     * Id of the channel whose chat was last loaded. The value -1 means none yet, so the first room
     * entry always reloads chat unless the entered id is itself -1.
     */
    long mLastChannelId = -1l;

    /**
     * While true, chat, sticker, lottery and gift pushes are dropped, so they are not shown until
     * RTM_ENTER_ROOM_SUCCESS resets it.
     */
    private boolean mIsChangingRoom = false;

    /**
     * One queued gift animation: the file to play, whether effects were enabled when it was queued
     * (false makes MSG_GIFT_ANIME discard it), and the loop count taken from the gift's current
     * number.
     */
    private class AnimeBundle {
        public File animeFile;
        public boolean localSwitch;
        public int loop;
    }

    /**
     * Hides the sticker container with a slide-out animation, then sends the chosen sticker's APNG
     * and WebP URLs as a chat message of kind "Sticker".
     */
    private final StickerListAdapter.OnItemClickListener mStickerClickListener =
            new StickerListAdapter.OnItemClickListener() {
                @Override
                public void OnItemClick(StickerListAdapter.ResourceUrl url) {
                    Animation mHiddenAction = AnimationUtils.loadAnimation(getContext(),
                            R.anim.gss_res_out_to_bottom);
                    mGifContainer.setVisibility(GONE);
                    mGifContainer.setAnimation(mHiddenAction);
                    sendChatMessage("Sticker", url.getApng(), url.getWebp());
                }
            };

    private boolean mIsChatError = false;

    public boolean gameLiveIsPlay = true;

    /**
     * Set only when a maintenance notice with text is shown. It blocks gift animations, RTM
     * dialogs and H5 pages, and it makes dismissing the maintenance dialog shut the live view
     * down.
     */
    boolean mIsMaintenanceMode = false;

    /**
     * Field initializers, including mHandler, run before this body, so liveViewHelper receives a
     * live handler. The layout must be inflated before the findViewById calls, and initView runs
     * last so it can rely on every field set here.
     */
    @SuppressLint("HandlerLeak")
    public GSSLiveView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;


        View.inflate(context, R.layout.gss_res_main_live_frame_layout, this);
        liveViewHelper = new LiveViewHelper(getContext(), mHandler);

        mFunPanelSmallScreenContainer = findViewById(R.id.fun_panel_container);
        mFunPanel = findViewById(R.id.fun_panel);
        mFunPanelFullScreenContainer = findViewById(R.id.fun_panel_fs_container);
        mResources = context.getResources();
        mDefautlChannel = new ChannelInfo();
        mActivityState = ActivityStatus.RESUMED;

        initView(context);
    }

    /**
     * Bound to the looper of the thread that constructs the view; Objects.requireNonNull throws if
     * that thread has no looper. View changes triggered by network and RTM callbacks are funnelled
     * through this switch.
     */
    @SuppressLint("CheckResult")
    private Handler mHandler = new Handler(Objects.requireNonNull(Looper.myLooper())) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case UPDATE_PLAYER:
                    // obj must be an Integer. UPDATE_PLAYER_JOINCHANNEL (0) reloads the player for
                    // the channel; any other value, such as UPDATE_PLAYER_REFRESHCHANNEL (1),
                    // pauses it.
                    if (((Integer) msg.obj).intValue() == UPDATE_PLAYER_JOINCHANNEL) {
                        updateChannelForPlayer();
                    } else {
                        if (mPlayerView != null) {
                            mPlayerView.pause(mIsPausedBeforeAcitivityPaused);
                        }
                    }
                    break;
                case JOIN_CHANNEL_MSG_ERROR_VIEW:
                    String errorStr = (String) msg.obj;
                    // A blank error first shows a generic data-missing toast in debug mode, then
                    // puts the generic join-channel error on the player instead. In both cases the
                    // chat panel is emptied and the stream id is cleared.
                    if (!TextUtils.isEmpty(errorStr)) {
                        toastShortDebugMode(errorStr);
                    } else {
                        errorStr = getString("gss_res_data_is_null");
                        toastShortDebugMode(errorStr);
                        errorStr = getString("gss_res_join_channel_error");
                    }
                    mPlayerView.updatePlayerErrorStatus(errorStr);
                    setChatPanelNullError();
                    GSSLib.setStreamId("");

                    break;

                case JOIN_LOTTERY_MESSAGE:
                    Object lotteryData = msg.obj;
                    // Lottery data comes either from the join reply or from type 88 pushes, and is
                    // bound to the current channel id.
                    Long channelId = mDefautlChannel.getChannelID();
                    lotteryView.setLotteryData(lotteryData, channelId);
                    break;

                case GAME_BOX_MESSAGE:
                    // Only an RTM bean with a non-empty open URL can change playback: "on"
                    // resumes, "off" pauses and "audio-only" switches the player to audio. The
                    // game box view is refreshed afterwards for any obj, including beans built
                    // locally from the join reply.
                    if (msg.obj instanceof RTMGameBoxBean) {
                        RTMGameBoxBean tmpMsgObj = (RTMGameBoxBean) msg.obj;
                        if (tmpMsgObj != null && tmpMsgObj.getOpenUrl() != null && !"".equals(tmpMsgObj.getOpenUrl())) {
                            if ("on".equals(tmpMsgObj.getLiveStatus())) {
                                if (mPlayerView != null)
                                    mPlayerView.pause(false);
                            }

                            if ("off".equals(tmpMsgObj.getLiveStatus())) {
                                if (mPlayerView != null)
                                    mPlayerView.pause(true);
                            }

                            if ("audio-only".equals(tmpMsgObj.getLiveStatus())) {
                                if (mPlayerView != null)
                                    mPlayerView.setAudioMode(true);
                            }
                        }
                    }
                    if (mGameBoxManager != null) {
                        mGameBoxManager.showGameBoxView(mGameButtonGroup, msg.obj, mDefautlChannel.getChannelID(), isGameHost);
                    }
                    break;
                case GAME_BOX_MESSAGE_SEND:
                    String rtmMessage = (String) msg.obj;
                    // Forwards a raw RTM JSON string to the game box page; malformed JSON is
                    // printed and dropped.
                    if (mGameBoxManager != null && !TextUtils.isEmpty(rtmMessage)) {
                        try {
                            Log.e("aaa", "GAME_BOX_MESSAGE_SEND::" + rtmMessage);
                            mGameBoxManager.nativeToH5(new JSONObject(rtmMessage), "RTM_receiveRTMMessage && RTM_receiveRTMMessage");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    break;

                // Show the follow guide while the video stream is playing
                case 4112: {
                    // The guide appears only while video is streaming. The second argument is true
                    // when a tab other than the first is selected.
                    String guideInfo = (String) msg.obj;
                    if (GSSLib.sCurrentStreamingStatus == GSSLib.StreamingStatus.GSS_StreamingStatus_Video) {
                        mChatView.showGuideFollow(guideInfo, mTabViewPager.getCurrentItem() != 0);
                    }
                    break;
                }

                // The anchor has left: stop playback, show the leave state, refresh the rank list
                // and clear any game tips.
                case JOIN_CHANNEL_MSG_ANOCHOR_LEAVE:
                    stopPlayer();
                    mPlayerView.updatePlayerLeaveStatus();
                    refreshRankList();
                    if (gameTipView != null)
                        gameTipView.clearInfoData();
                    break;

                case SHOW_EXIT_NOTICE_DIALOG_MSG:
                    // Leaves the video channel before the dialog opens, so playback has stopped
                    // behind it.
                    mPlayerView.leaveChannel();
                    showExitNoticeDialog((String) msg.obj);
                    break;

                // Publishes the joined channel to the view model, then picks a tab. The current
                // tab stays, and its web view is asked to resend parameters, when
                // getStreamStatus() returns true, the schedule page switch is off or tab 1 is
                // already shown. Otherwise the pager jumps to tab 1.
                case JOIN_CHANNEL_MSG_SUCCESS: {
                    getLiveViewModel().getChannelInfoMutableLiveData().setValue(mDefautlChannel);
                    resetRightInputBtnText();

                    if (mTabViewPager != null) {
                        if (mDefautlChannel == null || mDefautlChannel.getStreamStatus()
                                || !AuthCheckConfig.getInstance(getContext()).getSchedulePageSwitch()
                                || mTabViewPager.getCurrentItem() == 1) {
                            int currentItem = mTabViewPager.getCurrentItem();
                            View view = mTabViews.get(currentItem);
                            if (view instanceof CompatWebView) {
                                ((CompatWebView) view).getParameterCallback();
                            }
                        } else {
                            mTabViewPager.setCurrentItem(1);
                        }
                    }
                }
                break;

                case RTM_ENTER_ROOM_SUCCESS:
                    // Entering the room ends any room change, so pushes are accepted again from
                    // here on.
                    mIsChangingRoom = false;
                    // Runs once, and only while both chat switches are on; if they are off, a
                    // later successful entry tries again because the flag stays false.
                    if (!mIsReceivedWelcomeInfo) {
                        if (AuthCheckConfig.getInstance(mContext).getChatSwitch() && AuthCheckConfig.getInstance(mContext).getChatFuncSwitch()) {
                            mChatView.setLive(true);
                            mPlayerControlLayout.startDanmakus();

                            // obj is the entered channel id as a Long. Chat history is reloaded
                            // only when that id differs from mLastChannelId; entering 42 right
                            // after 42 skips the reload.
                            if (mLastChannelId != (long) msg.obj) {
                                updateChatMsg();
                                mLastChannelId = (long) msg.obj;
                            }

                            // Builds the current user's tag labels on a pool thread and passes
                            // them with the display name to setLabelBarrageList.
                            ThreadPool.runOnPool(() -> {
                                UserInfoBean userInfoForOne = GSSLib.getUserInfo();
                                String userName = getSelfName(userInfoForOne);
                                List<JsonElement> tagsForUser = userInfoForOne.getTagsForUser();
                                setLabelBarrageList(tagsForUser, userName);
                            });
                            mIsReceivedWelcomeInfo = true;
                        }
                    }
                    break;

                case RTM_ENTER_ROOM_FAILED: {
                    setChatPanelError();
                }
                break;
                case RTM_GIFT_INFO: {
                    RTMGiftInfoBean giftInfo = (RTMGiftInfoBean) msg.obj;
                    if (giftInfo != null) {
                        RTMGiftInfoBean.GiftBean gift = giftInfo.getGift();
                        UserInfoBean userInfoBean = giftInfo.getUserInfo();
                        if (gift != null && userInfoBean != null) {
                            // silverEffectSwitch is true only for another user's gift with a
                            // positive silver value while the silver-gift setting is on; such
                            // gifts get neither a chat line nor an animation here. Another user's
                            // 5-silver gift with the setting on is skipped, while one's own silver
                            // gift still shows.
                            boolean isSelf = TextUtils.equals(userInfoBean.getUid(), GSSLib.getUserInfo().getUid());
                            boolean silverEffectSwitch = !isSelf && AuthCheckConfig.getInstance(getContext()).getGiftSliverEffect() && gift.getSilver() != null
                                    && gift.getSilver() > 0;
                            // A recorded gift adds a chat line of kind 6 whose text is the combo
                            // count, so combo 3 gives "x3".
                            if (gift.isRecord() && !silverEffectSwitch) {
                                ThreadPool.runOnPool(() -> {
                                    String userName = getSelfName(userInfoBean);
                                    BarrageEntity entity = new BarrageEntity(6);
                                    entity.url = gift.getIcon();
                                    entity.chatText = "x" + gift.getCombo();
                                    entity.giftStage = gift.getStage();
                                    List<JsonElement> tagsForUser = userInfoBean.getTagsForUser();
                                    setAnchorMsgBarrageList(tagsForUser, userName, entity);
                                });
                            }

                            // Your own gifts always animate; other users' gifts follow the
                            // gift-effect setting.
                            boolean giftEffectSwitch = true;
                            if (!isSelf) {
                                giftEffectSwitch = AuthCheckConfig.getInstance(getContext()).getGiftEffectSwitch();
                            }
                            // Animation needs effects on, no maintenance mode, video streaming and
                            // a gift marked as animated.
                            if (giftEffectSwitch && !mIsMaintenanceMode
                                    && GSSLib.getCurrentStreamingStatus() == GSSLib.StreamingStatus.GSS_StreamingStatus_Video && gift.isAnimation() && !silverEffectSwitch) {
                                Gift gift1 = new Gift();
                                gift1.setUserName(userInfoBean.getNickname());
                                gift1.setGiftImage(gift.getIcon());
                                gift1.setGiftAnimeImage(gift.getAnimeicon());
                                gift1.setGroup(gift.getCombo());
                                // The sort number is the current time minus 25 days in
                                // milliseconds. The cast makes the multiplication by 1000 run in
                                // long, because 2,160,000 × 1000 = 2,160,000,000 exceeds the int
                                // maximum of 2,147,483,647.
                                gift1.setSortNum(System.currentTimeMillis() - (long) (25 * 24 * 60 * 60) * 1000);
                                gift1.setGiftName(gift.getName());
                                gift1.setUserAvatar(userInfoBean.getAvatar());
                                GiftExtBean giftExtBean = gift.getGiftExtBean();
                                // Mana is copied only when it is positive; zero or missing
                                // extension data leaves the gift's default.
                                if (giftExtBean != null && giftExtBean.getMana() > 0) {
                                    gift1.setManaNum(giftExtBean.getMana());
                                }
                                giftRootLayout.loadGift(gift1);

                                // The full-screen effect needs a file already downloaded under the
                                // gift's md5. With no path the handler returns, and the overlay
                                // loaded above is the only effect shown.
                                String giftPath = DownloadTaskManage.getInstance(mContext).getPath(giftInfo.getGift().getMd5());
                                if (TextUtils.isEmpty(giftPath)) return;

                                File file = new File(giftPath);
                                AnimeBundle animeBundle = new AnimeBundle();
                                animeBundle.animeFile = file;
                                animeBundle.localSwitch = giftEffectSwitch;
                                animeBundle.loop = gift.getCurNum();

                                // Only existing files are queued. A drain is scheduled 50 ms later
                                // only when nothing is playing; while an animation runs, the
                                // bundle waits in the queue.
                                if (file.exists()) {
                                    mAnimFiles.addFirst(animeBundle);
                                    if (!mAnimView.isRunning() && mHandler != null) {
                                        mHandler.sendEmptyMessageDelayed(MSG_GIFT_ANIME, 50);
                                    }
                                }
                            }
                        }
                    }
                }
                break;

                // Report the user's display settings
                case 13: {
                    // Re-applies cached channel info if present, then reports three display
                    // settings as ON or OFF.
                    if (channelInfoBean != null) {
                        updateChannel(channelInfoBean);
                    }
                    LoganHelper.UserConfigureModuleReport("Barrage",
                            BehaviorControllerConfig.getInstance(getContext()).getShowDanmu() ? "ON" : "OFF");
                    AuthCheckConfig authCheckConfig = AuthCheckConfig.getInstance(getContext());
                    LoganHelper.UserConfigureModuleReport("SilverGiftMessage",
                            authCheckConfig.getGiftSliverEffect() ? "ON" : "OFF");
                    LoganHelper.UserConfigureModuleReport("GiftAnimation",
                            authCheckConfig.getGiftEffectSwitch() ? "OFF" : "ON");
                    break;
                }

                // Codes 14, 15 and 16 share one path: empty the chat panel and show the matching
                // error string as an auth error.
                case 14: {
                    setChatPanelNullError();
                    setAuthError(getString("gss_res_rtm_login_error"));
                    break;
                }

                case 15: {
                    setChatPanelNullError();
                    setAuthError(getString("gss_res_get_channel_error"));
                    break;
                }

                case 16: {
                    setChatPanelNullError();
                    setAuthError(getString("gss_res_get_live_error"));
                    break;
                }

                case RTM_OTHER_VIEWER_ENTER_MSG: {

                    GreetMsgBean greetMsgBean = (GreetMsgBean) msg.obj;

                    // The greeting runs only when there is no tab pager, the first tab is
                    // selected, or the right tab container is gone. Viewers with enter effects and
                    // effect attributes get an animated greeting through liveViewHelper. Others
                    // get a chat label only when the right container is visible, so when it is
                    // gone they get nothing.
                    if (mTabViewPager == null || mTabViewPager.getCurrentItem() == 0
                            || mRightTabContainer.getVisibility() == View.GONE) {
                        if (greetMsgBean.userInfoBean != null) {
                            greetMsgBean.userName = getSelfName(greetMsgBean.userInfoBean);
                            if (greetMsgBean.enterEffects && greetMsgBean.greetEffectsAttr != null) {
                                if (liveViewHelper != null) {
                                    liveViewHelper.showGreetView(greetMsgBean);
                                }
                            } else if (mRightTabContainer.getVisibility() == View.VISIBLE) {
                                ThreadPool.runOnPool(() -> {
                                    String userName = greetMsgBean.userName;
                                    // Names longer than 12 characters are cut to 12 plus "...", so
                                    // a 15-character name keeps its first 12. The label is built
                                    // on a pool thread and shown on the UI thread; a null label is
                                    // skipped.
                                    if (userName.length() > 12) {
                                        userName = userName.substring(0, 12) + "...";
                                    }
                                    SpannableStringBuilder spannableString = getLabelSpannableString(greetMsgBean.userInfoBean.getTagsForUser(), userName);
                                    if (spannableString == null) return;
                                    ThreadPool.runOnUi(() -> {
                                        mChatView.startShowingLabel(spannableString);
                                    });
                                });
                            }
                        }
                    }
                }
                break;

                case MSG_GIFT_ANIME: {
                    // pollLast takes the oldest bundle. A bundle queued with effects off is
                    // discarded without playing.
                    if (!mAnimFiles.isEmpty()) {
                        AnimeBundle animeBundle = mAnimFiles.pollLast();
                        if (animeBundle != null && animeBundle.localSwitch) {
                            mAnimView.setVisibility(View.VISIBLE);
                            if (animeBundle.animeFile != null) {
                                mAnimView.setLoop(animeBundle.loop);
                                mAnimView.startPlay(animeBundle.animeFile);
                            }
                        }
                    }
                    break;
                }

                // Room is in maintenance mode
                case 17: {
                    // Tears down chat, page state, resolutions, player and animations, then shows
                    // the channel-off state. The dialog and mIsMaintenanceMode are set only when
                    // the server supplied a message.
                    String maintenanceMsg = (String) msg.obj;
                    clearChatMsg();
                    resetLivePage();
                    clearResolutionList();
                    stopPlayer();
                    cleanAnime();
                    mPlayerView.updatePlayerEndStatus(getString("gss_res_channel_off_hint"));
                    setChatPanelError();
                    if (!TextUtils.isEmpty(maintenanceMsg)) {
                        // The dialog is created once and reused. Its dismiss listener reads
                        // mIsMaintenanceMode when the dialog is dismissed, not when it was
                        // created.
                        if (mMaintenanceDialog == null) {
                            mMaintenanceDialog = new MaintenanceDialog(getContext());
                            mMaintenanceDialog.setOnDismissListener((dialog) -> {
                                if (mIsMaintenanceMode) {
                                    shutDownLive();
                                }
                            });
                        }
                        mIsMaintenanceMode = true;
                        mMaintenanceDialog.show(getString("gss_maintenance_dlg_title"), maintenanceMsg);
                    }
                    break;
                }

                case MSG_RTM_70_PM_REQ: {
                    String notification = (String) msg.obj;
                    if (!TextUtils.isEmpty(notification)) {
                        setLabelRtmBarrageList(notification);
                    }
                    break;
                }

                case MSG_RTM_71_DIALOG_REQ: {
                    RTMDialogBean bean = (RTMDialogBean) msg.obj;
                    if (bean != null && !mIsMaintenanceMode) {
                        SimpleRtmDialog dialog = new SimpleRtmDialog(mContext);
                        dialog.initDialog(bean.getContent(), bean.getBtnText());
                        dialog.show();
                    }
                    break;
                }

                case MSG_RTM_72_TOAST_REQ: {
                    RTMToastBean bean = (RTMToastBean) msg.obj;
                    if (bean != null) {
                        // A ttl up to 4 gives a short toast and anything larger gives a long one:
                        // ttl 4 is short, ttl 5 is long.
                        if (bean.getTtl() <= 4) {
                            ToastUtils.toastShort(mContext, bean.getContent());
                        } else {
                            ToastUtils.toastLong(mContext, bean.getContent());
                        }
                    }
                    break;
                }

                case MSG_RTM_73_H5_REQ: {
                    RTMH5PageBean bean = (RTMH5PageBean) msg.obj;
                    if (bean != null && !mIsMaintenanceMode) {
                        // An INCOME request refreshes the gift dialog's balance when that dialog
                        // exists.
                        if (!TextUtils.isEmpty(bean.getType()) && TextUtils.equals(bean.getType(), "INCOME") && mGiftListDialog != null) {
                            mGiftListDialog.updateBalance();
                        }
                        if (!TextUtils.isEmpty(bean.getUrl())) {
                            // Pages go on the front of the deque and MSG_RTM_73_H5_SHOW_PAGE takes
                            // from the front, so the newest URL is shown first. Each request
                            // schedules one show attempt 100 ms later.
                            mH5Pages.addFirst(bean.getUrl());
                            mHandler.sendEmptyMessageDelayed(MSG_RTM_73_H5_SHOW_PAGE, 100);
                        }
                    }
                    break;
                }

                case MSG_RTM_73_H5_SHOW_PAGE: {
                    // Shows at most one page per message, and only while no H5 dialog is open. If
                    // one is showing, the URL stays queued until a later show message arrives.
                    if (!mH5Pages.isEmpty() && !mCommonH5Dialog.isShowing() && !mIsMaintenanceMode) {
                        String url = mH5Pages.pollFirst();
                        mCommonH5Dialog.loadDelayedPage(url);
                    }
                    break;
                }

                case MSG_RTM_75_SUBSCRIBE_NOTIFICATION: {
                    // The text is the follower's display name followed by the localized
                    // followed-streamer string; it is added together with the streamer id.
                    RTMSubscribeNotificationBean bean = (RTMSubscribeNotificationBean) msg.obj;
                    UserInfoBean userInfoBean = bean.getUserInfo();
                    String userNameString = getUserNameString(userInfoBean);
                    String str = getString("gss_res_followed_streamer");
                    String content = userNameString + str;

                    addSubscribeNotification(content, bean.getStreamerID());
                    break;
                }

                default:
                    break;
            }
        }
    };

    private CompatChatView mChatView;

    private GSSPlayerControlLayout mPlayerControlLayout;

    private AgoraVideoView mPlayerView;

    private MaintenanceDialog mMaintenanceDialog;

    private GameTipView gameTipView;

    private GameBoxManager mGameBoxManager;


    private FrameLayout mGameButtonGroup;


    private RelativeLayout mRightTabContainer;
    private ViewPager mTabViewPager;
    private GiftListDialog mGiftListDialog;
    private GiftRootLayout giftRootLayout;

    private CommonH5Dialog mCommonH5Dialog;
    /**
     * Holds H5 URLs from RTM requests in newest-first order; it is drained by
     * MSG_RTM_73_H5_SHOW_PAGE.
     */
    private ArrayDeque<String> mH5Pages;

    /**
     * A single ChannelInfo reused for every join. The join callback overwrites its fields rather
     * than replacing it, so code holding the reference sees the updates.
     */
    private final ChannelInfo mDefautlChannel;

    private final LinearLayout mFunPanelSmallScreenContainer;
    private final LinearLayout mFunPanel;

    private final LinearLayout mFunPanelFullScreenContainer;
    private LotteryView lotteryView;
    private List<View> mTabViews;

    private int mResolutionListSelectedPosition = 0;

    /**
     * Entry point for room pushes. Every push goes to gameBoxMs first, then is split by message
     * type; work that touches widgets is either done directly or handed to mHandler.
     */
    private final RTMQuestProcessor.Callback mRtmMessageCallback = new RTMQuestProcessor.Callback() {
        @Override
        public void setPushRoomMessage(RTMStruct.RTMMessage message) {
            gameBoxMs(message);
            // Type 66 parses attrs and requires user info and a nickname, logging and dropping the
            // push otherwise. It picks the world or normal rich name by channel kind, falls back
            // to the nickname, and shows the text both as a kind-2 chat line and as a danmu.
            if (message.messageType == 66) {
                // Chat message
                if (mIsChangingRoom) return;
                RTMChatAttrBean chatAttrBean = GsonUtils.json2Bean(message.attrs, RTMChatAttrBean.class);
                if (chatAttrBean.getUserInfo() == null) {
                    LoganHelper.w("IX_RTM_PUSH_MESSAGE_66_ERROR: USERINFO" + message.messageId + ", mType: "
                            + (int) message.messageType + ", message: " + message.stringMessage);
                    return;
                }
                if (chatAttrBean.getUserInfo().getNickname() == null) {
                    LoganHelper.w("IX_RTM_PUSH_MESSAGE_66_ERROR: MISS USERINFO_NICKNAME" + message.messageId
                            + ", mType: " + (int) message.messageType + ", message: " + message.stringMessage);
                    return;
                }
                String richName;
                if (mDefautlChannel.isWorldChannel()) {
                    richName = chatAttrBean.getUserInfo().getWorldRichName();
                } else {
                    richName = chatAttrBean.getUserInfo().getRichName();
                }
                String userName = TextUtils.isEmpty(richName) ? chatAttrBean.getUserInfo().getNickname() : richName;
                RTMChatAttrBean.StyleBean style = chatAttrBean.getStyle();
                List<JsonElement> tagsForUser = chatAttrBean.getUserInfo().getTagsForUser();
                BarrageEntity entity = new BarrageEntity(2);
                entity.style = style;
                entity.chatText = message.stringMessage;
                setAnchorMsgBarrageList(tagsForUser, userName, entity);
                sendDanmu(false, message.stringMessage, style);
            } else if (message.messageType == 67) {
                // Sticker message
                if (mIsChangingRoom) return;
                // Type 67 stickers also require an S2 URL, which becomes the image of a kind-4
                // chat line.
                RTMStickerBean stickerBean = GsonUtils.json2Bean(message.attrs, RTMStickerBean.class);
                if (stickerBean.getUserInfo() == null) {
                    LoganHelper.w("IX_RTM_PUSH_MESSAGE_66_ERROR: USERINFO" + message.messageId + ", mType: "
                            + (int) message.messageType + ", message: " + message.stringMessage);
                    return;
                }
                if (stickerBean.getUserInfo().getNickname() == null) {
                    LoganHelper.w("IX_RTM_PUSH_MESSAGE_66_ERROR: MISS USERINFO_NICKNAME" + message.messageId
                            + ", mType: " + (int) message.messageType + ", message: " + message.stringMessage);
                    return;
                }
                if (stickerBean.getS2() == null) {
                    LoganHelper.w("IX_RTM_PUSH_MESSAGE_66_ERROR: MISS_Webp" + message.messageId + ", mType: "
                            + (int) message.messageType + ", message: " + message.stringMessage);
                    return;
                }
                String userName = getUserNameString(stickerBean.getUserInfo());
                List<JsonElement> tagsForUser = stickerBean.getUserInfo().getTagsForUser();
                BarrageEntity entity = new BarrageEntity(4);
                entity.url = stickerBean.getS2();
                setAnchorMsgBarrageList(tagsForUser, userName, entity);
            } else if (message.messageType == 99) {
                parseRTMComplexMessage(message);
            } else if (message.messageType == 88) {
                // Lottery message
                if (!mIsChangingRoom) {
                    // Type 88 lottery data is handed to mHandler instead of being applied here, so
                    // lotteryView is only touched inside handleMessage.
                    RTMLotteryBean lotteryBean = GsonUtils.json2Bean(message.attrs, RTMLotteryBean.class);
                    Message msg = new Message();
                    msg.what = JOIN_LOTTERY_MESSAGE;
                    msg.obj = lotteryBean;
                    if (mHandler != null) {
                        mHandler.sendMessage(msg);
                    }
                }
            } else if (message.messageType == 73 && !mIsChangingRoom) {
                // Gift message
                RTMGiftInfoBean giftInfoBean = GsonUtils.json2Bean(message.attrs, RTMGiftInfoBean.class);
                GiftListEntity giftListEntity = giftListEntity();
                // Type 73 gifts are accepted only when the gift list is loaded and the tip switch
                // is on. A gift whose id is in the cached catalog takes its icon, animation, name,
                // hash, gold and silver from it, so RTM_GIFT_INFO can look up the downloaded file
                // by md5.
                if (giftListEntity != null && giftListEntity.giftIds != null && giftInfoBean != null) {
                    if (AuthCheckConfig.getInstance(mContext).getTipFuncSwitch()) {
                        RTMGiftInfoBean.GiftBean gift = giftInfoBean.getGift();
                        if (gift == null) {
                            LogHelper.i(TAG, "No Gift Info Error");
                            return;
                        }
                        if (giftListEntity.giftsData.containsKey(gift.getId())) {
                            GiftBean giftBean = giftListEntity.giftsData.get(gift.getId());
                            gift.setIcon(giftBean.getIcon());
                            gift.setAnimeicon(giftBean.getList_webp());
                            gift.setName(giftBean.getName().getString());
                            gift.setMd5(giftBean.getHash());
                            gift.setGold(giftBean.getGold());
                            gift.setSilver(giftBean.getSilver());
                        }
                        if (mHandler != null) {
                            Message msg = new Message();
                            msg.what = RTM_GIFT_INFO;
                            msg.obj = giftInfoBean;
                            mHandler.sendMessage(msg);
                        }
                    }
                } else {
                    LogHelper.i(TAG, "No Gift Info");
                }
            }
        }

        // Broadcast and P2P pushes act only on type 99 after the game box has seen them; the
        // report call runs once before parsing and again after it.
        @Override
        public void setPushBroadcastMessage(RTMStruct.RTMMessage message) {
            gameBoxMs(message);
            LoganHelper.RTMModuleReport("RecieveBroadcastMsg", "message - " + message.stringMessage);
            if (message.messageType == 99) {
                parseRTMComplexMessage(message);
                LoganHelper.RTMModuleReport("RecieveBroadcastMsg", "message - " + message.stringMessage);
            }
        }

        @Override
        public void setPushP2PMessage(RTMStruct.RTMMessage message) {
            gameBoxMs(message);
            LoganHelper.RTMModuleReport("RecieveP2PMsg", "message - " + message.stringMessage);
            if (message.messageType == 99) {
                parseRTMComplexMessage(message);
                LoganHelper.RTMModuleReport("RecieveP2PMsg", "message - " + message.stringMessage);
            }
        }
    };

    private boolean mIsFullScreen = false;
    /**
     * Channel id the latest join request targets; join replies for any other id are ignored.
     */
    private long selectChannelId;

    /**
     * Used for the audio-to-video join. Success only logs the round trip, computed as
     * receivedResponseAtMillis minus sentRequestAtMillis (1,250 − 1,000 = 250 ms), together with
     * the server cost headers. Failure clears mJoinChannelResult.
     */
    private final retrofit2.Callback<ChannelBean> fromAudio2VideoCallback = new retrofit2.Callback<ChannelBean>() {
        @Override
        public void onResponse(Call<ChannelBean> call, Response<ChannelBean> response) {
            LogHelper.i(TAG, "joinChannel Api: " + (response.raw().receivedResponseAtMillis() - response.raw().sentRequestAtMillis()));
            LoganHelper.DataStoreModuleReport("JoinChannel", "fromAudio TotalCost = " + (response.raw().receivedResponseAtMillis() - response.raw().sentRequestAtMillis()) + ", x-cost = " + response.raw().header("x-cost", "0") + ", x-logid = " + response.raw().header("x-logid", ""));
        }

        @Override
        public void onFailure(Call<ChannelBean> call, Throwable t) {
            LogHelper.e(TAG, t.getMessage());
            mJoinChannelResult = false;
            LoganHelper.DataStoreModuleReport("JoinChannel", "fromAudio ERROR : message = " + t.getMessage());
        }
    };

    /**
     * Handles the main join reply. Code 0 with data for the selected channel fills
     * mDefautlChannel, starts or parks the player, joins the RTM room, ticks the channel, and
     * posts success, lottery and game box messages. Known error codes map to error, exit-notice or
     * maintenance messages.
     */
    private final retrofit2.Callback<ChannelBean> channelInitCallback = new retrofit2.Callback<ChannelBean>() {
        @Override
        public void onResponse(Call<ChannelBean> call, Response<ChannelBean> response) {

            String logid = response.raw().header("x-logid", "");
            if (response.isSuccessful() && response.body() != null) {
                ChannelBean channelBean = response.body();
                if (channelBean.getCode() == 0) {
                    if (channelBean.getData() == null) {
                        LogHelper.e(TAG, "joinChannel() JoinChannel is null");
                        LoganHelper.DataStoreModuleReport("JoinChannel", "ERROR: JoinChannel is null");
                        sendJoinChannelErrorMsg("");
                        return;
                    }
                    ChannelBean.DataBean bean = channelBean.getData();

                    // A reply whose channel differs from selectChannelId is ignored entirely,
                    // including the timing logs at the end of the method.
                    if (bean.getChannelID() != selectChannelId) return;

                    mJoinChannelResult = true;

                    LogHelper.e(TAG, "joinChannel() success.");
                    mDefautlChannel.setView(bean.getView());
                    mDefautlChannel.setWorldChannel(bean.isWorldChannel());

                    // Null strings are stored as empty, so later isEmpty checks treat missing and
                    // blank values alike.
                    String url = bean.getStreamUrl() == null ? "" : bean.getStreamUrl();
                    mDefautlChannel.setLiveUrl(url);
                    String streamState = bean.getStreamState() == null ? "" : bean.getStreamState();
                    mDefautlChannel.setStreamState(streamState);
                    String streamID = bean.getStreamID() == null ? "" : bean.getStreamID();
                    mDefautlChannel.setStreamID(streamID);
                    mDefautlChannel.setLive(bean.isLive());
                    mDefautlChannel.setOwnerAvatar(bean.getStreamerAvatar());
                    mDefautlChannel.setOwnerName(bean.getStreamerName());
                    mDefautlChannel.setCommentTips(bean.getCommentTips());
                    mDefautlChannel.setSubscribed(bean.isSubscribed());
                    mDefautlChannel.setStreamerCameraUid(bean.getStreamerCameraUid());
                    LoganHelper.DataStoreModuleReport("JoinChannel", "Success-logid" + logid);
                    GSSLib.setStreamId(channelBean.getData().getStreamID());

                    GSSIsLivingListener isLivingListener = GSSLib.getIsLiveListener();
                    if (isLivingListener != null) {
                        String streamId = GSSLib.getLatestStreamId();
                        // An empty latest stream id is reported as null. The listener call is
                        // posted, so it runs on the view's UI thread.
                        streamId = TextUtils.isEmpty(streamId) ? null : streamId;
                        String finalStreamId = streamId;
                        post(() -> {
                            isLivingListener.isLiving(GSSLib.getRegionId(), mDefautlChannel.getOwnerAvatar(), GSSLib.getIsLive(), finalStreamId);
                        });
                        LoganHelper.w("FE_ISLIVING_CALLBACK [joinChannel]: regionID=" + GSSLib.getRegionId() + ", streamID=" + finalStreamId + ", avatar=" + GSSLib.getAvatarUrl() + ", isLive=" + GSSLib.getIsLive());
                    }

                    mDefautlChannel.setAgoraUid(bean.getAgoraUid());
                    mDefautlChannel.setAgoraChannelName(bean.getAgoraChannelName());
                    mDefautlChannel.setAgoraToken(bean.getAgoraToken());
                    mDefautlChannel.setAgoraStreamerID(bean.getAgoraStreamerID());


                    // A non-empty stream id is also parsed as a long for the subscribe state;
                    // Long.parseLong throws if the id is not numeric.
                    if (!TextUtils.isEmpty(streamID)) {
                        if (liveViewHelper != null) {
                            liveViewHelper.addGuideFollow(streamID);
                        }
                        getLiveViewModel().changeSubscribeData(Long.parseLong(streamID), bean.isSubscribed());
                    }
                    // Offline channels show the offline state. Live channels with no stream id are
                    // treated as the anchor leaving; otherwise the player is loaded only when the
                    // stream state is ON.
                    if (!mDefautlChannel.isLive()) {
                        liveVideoOfflineStatue();
                    } else {
                        if (TextUtils.isEmpty(mDefautlChannel.getStreamID())) {
                            sendJoinChannelAnchorLeave();
                        } else {
                            if (channelBean.getData().getStreamState().equals("ON")) {
                                sendUpdatePlayerMsg(UPDATE_PLAYER_JOINCHANNEL);
                            }
                        }
                    }
                    rtmSetRoomId(mDefautlChannel.getChannelID());
                    GSSLib.sendTickChannel(mDefautlChannel.getChannelID(), GSSLib.getCurrentStreamingStatus() == GSSLib.StreamingStatus.GSS_StreamingStatus_Audio ? "Audio" : "Video");

                    sendJoinChannelSuccess();

                    Message message = new Message();
                    message.what = JOIN_LOTTERY_MESSAGE;
                    message.obj = bean.getLottery();
                    // Without a handler the method returns here, so neither the lottery nor the
                    // game box message is sent and the closing timing log is skipped.
                    if (mHandler == null) return;
                    mHandler.sendMessage(message);
                    // A server game box config makes this client the game host. Each config entry
                    // becomes an html5 button whose local titles all use the config name, and the
                    // bean is marked as not coming from RTM.
                    if (bean.getGameBoxConfig() != null) {
                        isGameHost = true;
                        RTMGameBoxBean gameBoxBean = new RTMGameBoxBean();
                        List<RTMGameBoxBean.Button> buttons = new ArrayList<>();
                        for (GameBoxConfig config : bean.getGameBoxConfig()) {
                            RTMGameBoxBean.Button button = gameBoxBean.new Button();
                            button.setAction("html5");
                            button.setHtmlUrl(config.getUrl());
                            button.setIcon(config.getIcon());
                            button.setTitle(config.getName());

                            RTMGameBoxBean.Button.LocalParams params = button.new LocalParams();
                            params.setEn(config.getName());
                            params.setZh_TW(config.getName());
                            params.setZh_CN(config.getName());
                            button.setLocal_title(params);

                            buttons.add(button);
                        }
                        gameBoxBean.setButtons(buttons);
                        gameBoxBean.setRTM(false);

                        Message msg = new Message();
                        msg.what = GAME_BOX_MESSAGE;
                        msg.obj = gameBoxBean;
                        if (mHandler != null) mHandler.sendMessage(msg);
                    } else {
                        isGameHost = false;
                    }

                } else {
                    // Codes 20001, 20005 and 20012 show the server message, and 20008 shows the
                    // exit notice. Code 20022 enters the RTM room and posts message 17, removing
                    // any pending 17 first so only one is queued. Code 20023 goes to
                    // joinChannelError, and any other code shows the generic error.
                    if (channelBean.getCode() == 20001 || channelBean.getCode() == 20005 || channelBean.getCode() == 20012) {
                        mJoinChannelResult = false;

                        LogHelper.e(TAG, "error code: " + channelBean.getCode() + ", errormsg: " + channelBean.getMessage());
                        LoganHelper.DataStoreModuleReport("JoinChannel", "ERROR code: " + channelBean.getCode() + ", msg : " + channelBean.getMessage());
                        sendJoinChannelErrorMsg(channelBean.getMessage());
                    } else if (channelBean.getCode() == 20008) {
                        mJoinChannelResult = false;

                        sendShowExitNoticeDialogMsg(getString("gss_res_exit_dialog_not_available"));
                    } else if (channelBean.getCode() == 20022) {
                        if (mHandler == null) return;

                        mJoinChannelResult = true;

                        rtmSetRoomId(mDefautlChannel.getChannelID());
                        mHandler.removeMessages(17);
                        Message msg = mHandler.obtainMessage();
                        msg.what = 17;
                        msg.obj = channelBean.getMessage();
                        mHandler.sendMessage(msg);
                    } else if (channelBean.getCode() == 20023) {
                        mJoinChannelResult = false;

                        joinChannelError(channelBean);
                    } else {
                        mJoinChannelResult = false;

                        LogHelper.e(TAG, "error code: " + channelBean.getCode() + ", errormsg: " + channelBean.getMessage());
                        LoganHelper.DataStoreModuleReport("JoinChannel", "ERROR code: " + channelBean.getCode() + ", msg : " + channelBean.getMessage());
                        sendJoinChannelErrorMsg("");
                    }
                }
            } else {
                // A non-success HTTP status or an empty body counts as a join failure and shows
                // the generic error.
                mJoinChannelResult = false;

                LogHelper.e(TAG, response.message());
                LoganHelper.DataStoreModuleReport("JoinChannel", "ERROR: message = " + response.message());
                sendJoinChannelErrorMsg("");
            }
            // Round-trip time and server cost headers are logged for every reply that reaches this
            // point.
            LogHelper.i(TAG, "joinChannel Api: " + (response.raw().receivedResponseAtMillis() - response.raw().sentRequestAtMillis()));
            LoganHelper.DataStoreModuleReport("JoinChannel", " TotalCost = " + (response.raw().receivedResponseAtMillis() - response.raw().sentRequestAtMillis()) + ", x-cost = " + response.raw().header("x-cost", "0") + ", x-logid = " + response.raw().header("x-logid", ""));
        }

        // A network or conversion failure clears the stream id as well as the join flag, then
        // shows the generic error.
        @Override
        public void onFailure(Call<ChannelBean> call, Throwable t) {
            LogHelper.e(TAG, t.getMessage());
            mJoinChannelResult = false;

            LoganHelper.DataStoreModuleReport("JoinChannel", "ERROR : message = " + t.getMessage());
            GSSLib.setStreamId("");
            sendJoinChannelErrorMsg("");
        }
    };


    /**
     * Values carried in obj of UPDATE_PLAYER; only UPDATE_PLAYER_JOINCHANNEL reloads the player,
     * and any other value pauses it.
     */
    private final int UPDATE_PLAYER_JOINCHANNEL = 0;

    private final int UPDATE_PLAYER_REFRESHCHANNEL = 1;

    boolean hasDialogInAudioMode = false;

    /**
     * A double tap toggles full screen; a single tap is forwarded to the player control layout
     * when it exists.
     */
    private final DoubleClickListener doubleClickListener = new DoubleClickListener() {
        @Override
        protected void onDoubleclick(View v) {
            switchScreenStatus();
        }

        @Override
        protected void onSingleClick(View v) {
            if (mPlayerControlLayout != null) {
                mPlayerControlLayout.onSingleClick();
            }
        }
    };

    /**
     * True when the last accepted join reply carried a game box config; it is passed to
     * showGameBoxView.
     */
    private boolean isGameHost = false;

    private long curTime = 0l;


}
