/*
 * Builds and drives the live-stream player screen as a FrameLayout: `initView` looks up the child
 * views by id, stores them in fields and attaches listeners that later read those fields. Gift
 * animations are queued in `mAnimFiles`; when one finishes, the next is requested through
 * `mHandler` with message 6005, or the animation view is hidden once the queue is empty. A
 * `GameBoxManager` callback relays game events into chat barrages, button relabelling on
 * `currentMessage`, a gift-list dialog, short coin toasts and RTM sends, which go either
 * peer-to-peer or to the room. The player view's resume callback goes to `pauseCompatView`, which
 * rejoins the channel after a network error, retries after a player error, or otherwise resumes
 * playback.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.viewpager.widget.ViewPager;
import com.evnerio.mobmedia.creeksdk.creeklibrary.adapter.BarrageAdapter;
import com.evnerio.mobmedia.creeksdk.creeklibrary.bean.BarrageEntity;
import com.evnerio.mobmedia.creeksdk.creeklibrary.bean.PlayerStatus;
import com.evnerio.mobmedia.creeksdk.creeklibrary.channel.ChannelInfo;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.UserInfoBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.rtmbean.RTMGameBoxBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.listener.WebViewInfoInterface;
import com.evnerio.mobmedia.creeksdk.creeklibrary.rtm.GssRTMClient;
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.CompatChatView;
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.CompatWebView;
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.GSSListPopupWindow;
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.GiftGrabPageView;
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.StrokeTextView;
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.agora.AgoraVideoView;
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.gift.GiftRootLayout;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.AuthCheckConfig;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.DoubleClickListener;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LivePlayConfig;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LiveViewHelper;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LoganHelper;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.threadpool.ThreadPool;
import com.evnerio.mobmedia.creeksdk.creeklibrary.widget.LotteryView;
import com.evnerio.mobmedia.creeksdk.creeklibrary.widget.gamebutton.GameBoxManager;
import com.evnerio.mobmedia.creeksdk.creeklibrary.widget.gamebutton.GameMSCallBack;
import com.evnerio.mobmedia.creeksdk.creeklibrary.widget.gamebutton.LinearGameBoxView;
import com.tencent.qgame.animplayer.AnimConfig;
import com.tencent.qgame.animplayer.AnimView;
import com.tencent.qgame.animplayer.inter.IAnimListener;
import com.tencent.qgame.animplayer.util.ScaleType;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 直播播放器UI
 */

public class GSSLiveView extends FrameLayout
        implements PlayerControlListener, WebViewInfoInterface, LotteryView.LotteryListener, BarrageAdapter.BarrageOnclickListener, AgoraVideoView.PlayerViewInterface {

    /**
     * Last game-box message; `sendMs2` disables and relabels its buttons, and does nothing while
     * this or its button list is null.
     */
    public RTMGameBoxBean currentMessage;
    /**
     * 禮物動畫
     ***/
    private ArrayDeque<AnimeBundle> mAnimFiles;
    /**
     * GIF picker panel: opened by the `gif_enty` button, and closed by tapping the panel itself or
     * the emoji-keyboard button.
     */
    FrameLayout mGifContainer;
    private RelativeLayout mRightTabContainer;
    private RelativeLayout mRightPartContainer;
    private GiftRootLayout giftRootLayout;
    /**
     * Final channel whose ID `pauseCompatView` uses to rejoin after a network error.
     */
    private final ChannelInfo mDefautlChannel;
    private final Context mContext;
    private CompatChatView mChatView;
    private GiftGrabPageView mGiftGrabContainer;

    private FrameLayout mTopWebLayout;
    private View reportRedDotView;
    private GSSListPopupWindow mReportMenu;
    private FrameLayout videoPlayLayout;
    private ViewGroup mControllerPanel;
    private View mControlChannelLayout;
    private AgoraVideoView mPlayerView;
    private TextView mLiveTabBtn;
    private TextView mRankingTabBtn;
    private TextView mScheduleTabBtn;

    AnimView mAnimView;
    private ViewPager mTabViewPager;
    private ImageView mPauseBtn;
    private TextView mRightInputBtn;
    private View mControllerTitleLayout;
    private View mControllerPanelBg;

    private LinearLayout mLiveContextLayout;

    /**
     * Both lists start out empty in `initView`.
     */
    private List<String> mResolutions;
    private List<Integer> mExoPlayerMaxBitrates;
    /**
     * Target of message 6005, sent when a gift animation ends while more are queued; it must be
     * assigned before any animation completes.
     */
    private Handler mHandler;
    private GSSPlayerControlLayout mPlayerControlLayout;
    private FrameLayout mGameButtonGroup;
    /**
     * Used at the end of `initView` to place the greet root view of `mChatView` at "TOP".
     */
    private final LiveViewHelper liveViewHelper;
    /**
     * Attached to the video play area as its click listener.
     */
    private final DoubleClickListener doubleClickListener;
    private CompatWebView userCentreWebLayout;
    private View userCentreLayout;
    private LotteryView lotteryView;
    /*************游戏***********/
    private LinearGameBoxView mLinearGameBoxView;
    private GameBoxManager mGameBoxManager;


    /**
     * Views must be looked up before the listeners that read them can fire; the lambdas read
     * fields when they run, not when they are created, so assignment order within this method only
     * matters for calls made directly here.
     */
    private void initView(Context context) {
        // A tap on the root view collapses the "more" and gift panels of the control layout.
        setOnClickListener(v -> {
            //收缩更多和礼物布局
            mPlayerControlLayout.functionalDismiss();
        });
        reportRedDotView = findViewById(R.id.view_report_red_dot);
        mPlayerView = findViewById(R.id.video_player_view);
        mPlayerView.setPlayerViewInterface(this);
        // The player's refresh event maps to `compatViewRefreshListener`, and its resume event
        // maps to `pauseCompatView`.
        mPlayerView.setRefreshListener(v -> compatViewRefreshListener());
        mPlayerView.setResumeListener(v -> pauseCompatView());
        mPauseBtn = GSSLiveView.this.findViewById(R.id.play_pause_btn);
        mPauseBtn.setOnClickListener(v -> {
            LoganHelper.IXPlayerModuleReport("StopBtnClick", "SuspendLive");
            // A user pause passes true; `pauseCompatView` passes false on the path it reports as
            // "GoOnPlayingLive".
            mPlayerView.pause(true);
        });
        /*功能按鈕布局*/
        mPlayerControlLayout = findViewById(R.id.pcl_player_control_layout);

        //播放布局
        videoPlayLayout = findViewById(R.id.fl_video_play_layout);
        videoPlayLayout.setOnClickListener(doubleClickListener);
        mLiveTabBtn = findViewById(R.id.live_tab_btn);
        mRankingTabBtn = findViewById(R.id.ranking_tab_btn);
        mScheduleTabBtn = findViewById(R.id.schedule_tab_btn);
        mTabViewPager = findViewById(R.id.live_extra_panel);
        mGameButtonGroup = findViewById(R.id.game_button_layout);
        //初始化功能按鈕布局
        mPlayerControlLayout.setPlayerControlListener(this);

        mAnimView = findViewById(R.id.gift_anim);
        // Center-crop scaling fills the view and may cut off the edges of the animation.
        mAnimView.setScaleType(ScaleType.CENTER_CROP);
        // The queue exists before the listener is set, because `onVideoComplete` reads it.
        mAnimFiles = new ArrayDeque<>();
        mAnimView.setAnimListener(new IAnimListener() {
            @Override
            public boolean onVideoConfigReady(AnimConfig config) {
                // Returning true accepts every config without change.
                return true;
            }

            @Override
            public void onVideoStart() {

            }

            @Override
            public void onVideoRender(int frameIndex, AnimConfig config) {

            }

            @Override
            public void onVideoComplete() {
                // An empty queue hides the view on the UI thread. Otherwise the player stops, and
                // 50 ms later message 6005 goes to `mHandler` so the next queued item can be
                // handled.
                if (mAnimFiles.isEmpty()) {
                    ThreadPool.runOnUi(() -> mAnimView.setVisibility(GONE));
                } else {
                    mAnimView.stopPlay();
                    mHandler.sendEmptyMessageDelayed(6005, 50);
                }
            }

            @Override
            public void onVideoDestroy() {

            }

            @Override
            public void onFailed(int errorType, String errorMsg) {
                // A failure is only logged; nothing here advances the queue or hides the view.
                LoganHelper.w("GiftAnmieFailure - Code = " + errorType + ", reason = " + errorMsg);
            }
        });
        mTopWebLayout = findViewById(R.id.fl_top_web_view_layout);
        mControllerPanel = findViewById(R.id.controller_panel_container);
        mControllerPanelBg = findViewById(R.id.fl_panel_bg_layout);
        mControllerTitleLayout = findViewById(R.id.controller_live_title_container);
        mControlChannelLayout = findViewById(R.id.cl_channel_control_layout);
        mGifContainer = findViewById(R.id.gif_input_container);
        mLiveContextLayout = findViewById(R.id.ll_live_context_layout);

        /*右側互動列表按鈕和输入按钮*/
        mRightTabContainer = findViewById(R.id.right_part_container);
        mRightInputBtn = findViewById(R.id.right_part_input_view);
        mRightPartContainer = findViewById(R.id.right_part_input_container);
        giftRootLayout = findViewById(R.id.gift_banner_container);

        mResolutions = new ArrayList<>();
        mExoPlayerMaxBitrates = new ArrayList<>();

        mReportMenu = new GSSListPopupWindow(mContext);

        lotteryView = findViewById(R.id.lv_lottery_view);

        userCentreLayout = findViewById(R.id.rl_user_centre_layout);
        userCentreWebLayout = findViewById(R.id.web_user_centre_layout);
        TextView userTitleView = findViewById(R.id.tv_user_title_view);
        // The title comes from the resource key "gss_res_profile" through `getString`.
        userTitleView.setText(getString("gss_res_profile"));
        // Hiding this layout is what lets `openUserCentreWeb` load a page again, since that method
        // returns early while the layout is visible.
        findViewById(R.id.iv_user_back_btn).setOnClickListener(v -> userCentreLayout.setVisibility(GONE));

        /**
         * 互动娱乐
         */
        mLinearGameBoxView = findViewById(R.id.lv_game_box_view);
        LinearLayout gold_toast = findViewById(R.id.gold_toast);
        // The manager receives the game box view and the top web layout that it will draw into.
        mGameBoxManager = new GameBoxManager(mContext, mLinearGameBoxView, mTopWebLayout);
        mGameBoxManager.setGameMSCallBack(new GameMSCallBack() {
            @Override
            public void sendMs(String msString) {//普通发送
                // The message is always sent as a danmu. Only when user info exists is a type-9
                // barrage also built. The name and tags are read on this thread, and the list
                // update runs on the thread pool.
                sendDanmu(true, msString, null);
                UserInfoBean userInfo = GSSLib.getUserInfo();
                if (null != userInfo) {
                    String selfName = getSelfName(userInfo);
                    List assignMentTags = userInfo.getTagsForUser();
                    BarrageEntity anchorMsgEntity = new BarrageEntity(9);
                    anchorMsgEntity.chatText = msString;
                    ThreadPool.runOnPool(() -> setAnchorMsgBarrageList(assignMentTags, selfName, anchorMsgEntity));
                }
            }

            @Override
            public void sendMs2(String en, String cn, String tw) {
                // Every non-null button is set to "off" and given localized titles in English,
                // Simplified Chinese and Traditional Chinese; null entries are skipped.
                if (currentMessage != null && currentMessage.getButtons() != null) {
                    for (RTMGameBoxBean.Button button : currentMessage.getButtons()) {
                        if (button != null) {
                            button.setOnclick("off");
                            // `LocalParams` is an inner class, so it is created through a button
                            // instance.
                            RTMGameBoxBean.Button. LocalParams localParams = button.new LocalParams();
                            localParams.setEn(en);
                            localParams.setZh_CN(cn);
                            localParams.setZh_TW(tw);
                            button.setLocal_title(localParams);
                        }
                    }
                }
            }

            @Override
            public void openGiftListModule(String msString) {
                // Parsing and the dialog run on the UI thread through `post`. `getInt` throws when
                // either key is missing, so the dialog is then skipped. For example,
                // {"paymentEnable":1,"customQuantitiesEnable":0} leads to
                // `popupGiftListDialog(true, true, false)`.
                post(() -> {
                    try {
                        JSONObject object = new JSONObject(msString);
                        int paymentEnable = object.getInt("paymentEnable");
                        int customQuantitiesEnable = object.getInt("customQuantitiesEnable");
                        popupGiftListDialog(true, paymentEnable == 1, customQuantitiesEnable == 1);
                    }catch (JSONException e){
                        e.printStackTrace();
                    }
                });
            }

            @Override
            public void postCoin(String title, int coinNum) {
                // The success toast shows the amount row and hides the second image;
                // `postCoinError` does the opposite.
                LinearLayout gold_toast_lin = findViewById(R.id.gold_toast_lin);
                StrokeTextView gold_toast_text = findViewById(R.id.gold_toast_text);
                StrokeTextView gold_toast_num = findViewById(R.id.gold_toast_num);
                ImageView gold_toast_img2 = findViewById(R.id.gold_toast_img2);
                gold_toast_lin.setVisibility(VISIBLE);
                gold_toast_img2.setVisibility(GONE);
                // Concatenating with "" turns the number into text, so 50 becomes "50".
                gold_toast_num.setText(coinNum + "");
                gold_toast_text.setText(title + "");
                gold_toast.setVisibility(VISIBLE);
                // This local variable hides the field. `getHandler()` is the view's attached
                // handler, and when it is null the toast is never hidden.
                Handler mHandler = getHandler();
                if (mHandler != null) {
                    // After 2000 ms the hide is posted again to the view, so it runs on the UI
                    // thread.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            post(() -> gold_toast.setVisibility(GONE));
                        }
                    }, 2000);
                }
            }

            @Override
            public void postCoinError(String title) {
                StrokeTextView gold_toast_text = findViewById(R.id.gold_toast_text);
                LinearLayout gold_toast_lin = findViewById(R.id.gold_toast_lin);
                ImageView gold_toast_img2 = findViewById(R.id.gold_toast_img2);
                // Shows only the title and the second image, with the same 2-second hide as
                // `postCoin`.
                gold_toast_lin.setVisibility(GONE);
                gold_toast_img2.setVisibility(VISIBLE);
                gold_toast_text.setText(title + "");
                gold_toast.setVisibility(VISIBLE);
                Handler mHandler = getHandler();
                if (mHandler != null) {
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            post(() -> gold_toast.setVisibility(GONE));
                        }
                    }, 2000);
                }
            }

            @Override
            public void receiveRTM(String msString, String msString2) {//发送RTM消息
                // `optInt` and `optString` default a missing key to 0 or "". So a missing or
                // non-positive "toId" goes to the room, and only a "toId" of 1 or more is sent
                // peer-to-peer.
                try {
                    JSONObject jsonObject = new JSONObject(msString);
                    int messageType = jsonObject.optInt("messageType");
                    int toId = jsonObject.optInt("toId");
                    String attrs = jsonObject.optString("attrs");
                    // The callback is empty, so the send result is ignored.
                    GssRTMClient.SendRTMMessageCallback callback = s -> {

                    };
                    if (toId > 0) {//P2P
                        // The byte cast keeps only the low 8 bits of the type: 300 becomes 44, and
                        // 200 becomes -56.
                        GssRTMClient.getInstance().sendGameMessageP2P(toId, "message:test", ((byte) messageType), attrs + "", callback);
                    } else {
                        GssRTMClient.getInstance().sendGameMessageRoom("message:test", ((byte) messageType), attrs + "", callback);
                    }
                    Log.e("aaa", "receiveRTM:" + msString);


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void gameOverCallback(String messageType) {

            }
        });

        // This view handles lottery events through its `LotteryListener` implementation.
        lotteryView.setLotteryListener(this);

        mGiftGrabContainer = findViewById(R.id.gift_grab_container);
        mGiftGrabContainer.setOnGrabPageClickListener(new GiftGrabPageView.OnGrabPageClickListener() {
            @Override
            public void onClaimClick(String code, Long rewardId) {
                // A claim tap opens the treasure-box dialog with the reward code and ID.
                showTreasureBoxDialog(code, rewardId);
            }

            @Override
            public void toast(String msg) {
                toastShort(msg);
            }
        });
        initTabLayout();
        // Chat counts as enabled only when both the chat switch and the chat-function switch are
        // on, and both input widgets use this one flag.
        boolean chatEnable = AuthCheckConfig.getInstance(mContext).getChatSwitch() && AuthCheckConfig.getInstance(mContext).getChatFuncSwitch();

        refreshEditBoxText(chatEnable);
        refreshRightInputBtnText(chatEnable);

        /*初始化界面元素*/
        initListener();
        initTextView();
        initTreasureBoxDialog();
        initExitNoticeDialog();
        initCommonH5Dialg(context);
        // Tapping the panel hides it and plays the slide-out-to-bottom animation.
        mGifContainer.setOnClickListener(v -> {
            Animation showAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.gss_res_out_to_bottom);
            mGifContainer.setVisibility(GONE);
            mGifContainer.setAnimation(showAnimation);
        });
        (findViewById(R.id.emoji_keyboard)).setOnClickListener(v -> {
            // The keyboard opens first, and then the GIF panel is hidden the same way as a panel
            // tap.
            popupKeyboard();
            Animation showAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.gss_res_out_to_bottom);
            mGifContainer.setVisibility(GONE);
            mGifContainer.setAnimation(showAnimation);
        });
        FrameLayout gifEty = findViewById(R.id.gif_enty);
        // Opening the panel shows the progress bar before `getGifs` is called, so a loading
        // indicator is visible while GIFs are fetched.
        gifEty.setOnClickListener(v -> {
            mGifContainer.setVisibility(VISIBLE);
            Animation showAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.gss_res_in_from_bottom);
            mGifContainer.setAnimation(showAnimation);
            ((FrameLayout) mGifContainer.findViewById(R.id.gif_progress_bar)).setVisibility(VISIBLE);
            getGifs();
        });
        // The entry is only ever set visible here; when the flag is off it keeps whatever
        // visibility the layout gave it.
        if (AuthCheckConfig.getInstance(context).isGifFunctionOnoff()) {
            gifEty.setVisibility(VISIBLE);
        }
        /*禮物和彈幕布局*/
        liveViewHelper.switchGreetRootView(mChatView, "TOP");
    }

    /**
     * 打开个人主页
     */
    private void openUserCentreWeb(String openLink) {
        // While the profile page is open, further requests are ignored and the page is not
        // reloaded.
        if (userCentreLayout.getVisibility() == VISIBLE) {
            return;
        }
        if (TextUtils.equals("gss://user/profile", openLink)) {
            String userCentreUrl = GSSLib.H5_BASE_URL + "/gameLive/userCenter";
            userCentreLayout.setVisibility(VISIBLE);
            Uri.Builder builder = Uri.parse(userCentreUrl).buildUpon();
            // The URL is the H5 base plus "/gameLive/userCenter", with the access token appended
            // as the "token" query parameter.
            builder.appendQueryParameter("token", GSSLib.getAccessToken());
            Uri uri = builder.build();
            userCentreUrl = uri.toString();
            userCentreWebLayout.loadPage(userCentreUrl);
        }
    }

    /**
     * 播放器播放暂停回调
     *
     */
    private void pauseCompatView() {
        // A network error takes priority over the state checks below. The default channel is
        // rejoined with false, and the method returns.
        if (mPlayerView.isPlayNetWorkError()) { //判断是否重连，重连需要加入room
            joinChannel(mDefautlChannel.getChannelID(), false);
            return;
        }

        // In the ERROR state the retry count is updated before the player's channel is refreshed;
        // in any other state playback continues through `pause(false)` and the resume is reported.
        if (mPlayerView.getPlaybackState() == PlayerStatus.ERROR) {
            LivePlayConfig.getInstance(mContext).setRetryCount(true);
            updateChannelForPlayer();
        } else {
            mPlayerView.pause(false);
            LoganHelper.IXPlayerModuleReport("PlayBtnClick", "GoOnPlayingLive");
        }
    }
}
