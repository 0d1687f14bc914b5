/*
 * Holds the state of a live-stream screen built as a FrameLayout: the video player view and its
 * control layout, the barrage chat list, a tabbed ViewPager, web views, game box widgets, many
 * dialogs and queues for gift animations and H5 pages. Because the class implements the player,
 * web view, lottery, barrage click and player-view callback interfaces, those components call back
 * into this one object and can read and change the flags and views held here. Integer message
 * codes are kept next to a Handler field, so work that arrives as messages shares the same fields.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.integration.webp.decoder.WebpDrawable;
import com.bumptech.glide.integration.webp.decoder.WebpDrawableTransformation;
import com.bumptech.glide.load.resource.bitmap.FitCenter;
import com.evnerio.mobmedia.creeksdk.creeklibrary.adapter.BarrageAdapter;
import com.evnerio.mobmedia.creeksdk.creeklibrary.adapter.ListPopupWindowAdapter;
import com.evnerio.mobmedia.creeksdk.creeklibrary.adapter.StickerListAdapter;
import com.evnerio.mobmedia.creeksdk.creeklibrary.bean.BarrageEntity;
import com.evnerio.mobmedia.creeksdk.creeklibrary.bean.ChannelInfoBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.bean.GameTipBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.bean.Gift;
import com.evnerio.mobmedia.creeksdk.creeklibrary.bean.GreetMsgBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.bean.OpenVideoDetails;
import com.evnerio.mobmedia.creeksdk.creeklibrary.bean.PlayerStatus;
import com.evnerio.mobmedia.creeksdk.creeklibrary.bean.PopupBannerBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.bean.PrivilegeBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.bean.RewardBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.bean.SettingPopupBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.channel.ChannelInfo;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.CheckTypeDeserializer;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.JWTInterceptor;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.RequestClient;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.TypeInterface;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.api.AuthApi;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.api.DataApi;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.AuthBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.BaseModel;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.ChannelBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.GameBoxConfig;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.GiftBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.GiftExtBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.JoinChannelBody;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.RoomMessageBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.RoomMessageBody;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.StickerBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.UserInfoBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.rtmbean.RTMAttrBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.rtmbean.RTMChatAttrBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.rtmbean.RTMDialogBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.rtmbean.RTMGameAttrBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.rtmbean.RTMGameBoxBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.rtmbean.RTMGameCacheBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.rtmbean.RTMGameClearCacheBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.rtmbean.RTMGiftInfoBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.rtmbean.RTMH5PageBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.rtmbean.RTMLotteryBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.rtmbean.RTMMAnchorShiftBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.rtmbean.RTMMChannelBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.rtmbean.RTMMChannelShutBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.rtmbean.RTMMChatBanBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.rtmbean.RTMMEnterMsgBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.rtmbean.RTMMStateShiftBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.rtmbean.RTMMStreamConfBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.rtmbean.RTMMTreasureBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.rtmbean.RTMMaintenanceBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.rtmbean.RTMPmBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.rtmbean.RTMStickerBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.rtmbean.RTMSubscribeNotificationBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.rtmbean.RTMSystemMsgBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.rtmbean.RTMToastBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.listener.GSSIsLivingListener;
import com.evnerio.mobmedia.creeksdk.creeklibrary.listener.WebViewInfoInterface;
import com.evnerio.mobmedia.creeksdk.creeklibrary.method.bean.BillBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.rtm.GssRTMClient;
import com.evnerio.mobmedia.creeksdk.creeklibrary.rtm.RTMQuestProcessor;
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.CommonH5Dialog;
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.CompatChatView;
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.CompatWebView;
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.ExitNoticeDialog;
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.GSSListPopupWindow;
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.GameRankDialog;
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.GameTipView;
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.GiftBoxAnimationView;
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.GiftGrabPageView;
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.GiftListDialog;
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.InputBoxDialog;
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.LiveMiniStreamerDialog;
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.MaintenanceDialog;
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.PayerrorDialog;
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.PopupBannerView;
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.PrivilegeDialogView;
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.ReportDialog;
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.SettingsDialog;
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.SimpleRtmDialog;
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.StickerViewPager;
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.StrokeTextView;
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.TabIconLayout;
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.TreasureBoxDialog;
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.agora.AgoraVideoInstance;
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.agora.AgoraVideoView;
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.dialog.WarningDialog;
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.gift.GiftRootLayout;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.AuthCheckConfig;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.BIEventHelper;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.BehaviorControllerConfig;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.ColorUtils;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.DeviceUtils;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.DialogHelperInstance;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.DialogManager;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.DoubleClickListener;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.GsonUtils;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LanguageUtils;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LiveCheckConfig;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LivePlayConfig;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LiveViewHelper;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LogHelper;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LoganHelper;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.NetworkUtils;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.RequestUtils;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.ToastUtils;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.Utils;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.download.DownloadTaskManage;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.threadpool.ThreadPool;
import com.evnerio.mobmedia.creeksdk.creeklibrary.viewmodel.GiftDialogViewModel;
import com.evnerio.mobmedia.creeksdk.creeklibrary.viewmodel.GiftListEntity;
import com.evnerio.mobmedia.creeksdk.creeklibrary.viewmodel.HomeViewModel;
import com.evnerio.mobmedia.creeksdk.creeklibrary.viewmodel.LiveViewModel;
import com.evnerio.mobmedia.creeksdk.creeklibrary.widget.ImageBackgroundSpan;
import com.evnerio.mobmedia.creeksdk.creeklibrary.widget.LotteryView;
import com.evnerio.mobmedia.creeksdk.creeklibrary.widget.gamebutton.GameBoxManager;
import com.evnerio.mobmedia.creeksdk.creeklibrary.widget.gamebutton.GameMSCallBack;
import com.evnerio.mobmedia.creeksdk.creeklibrary.widget.gamebutton.LinearGameBoxView;
import com.fpnn.sdk.ErrorCode;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.rtmsdk.RTMStruct;
import com.tencent.qgame.animplayer.AnimConfig;
import com.tencent.qgame.animplayer.AnimView;
import com.tencent.qgame.animplayer.inter.IAnimListener;
import com.tencent.qgame.animplayer.util.ScaleType;

import java.io.File;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ExecutionException;

import org.json.JSONException;
import org.json.JSONObject;

import io.agora.rtc.RtcEngine;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Each implemented interface lets a different child component hand events to this view, so any of
 * them may run against state set by the others.
 */
public class GSSLiveView extends FrameLayout implements PlayerControlListener, WebViewInfoInterface, LotteryView.LotteryListener, BarrageAdapter.BarrageOnclickListener, AgoraVideoView.PlayerViewInterface {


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
     * Message what-codes handled by mHandler. Each must differ from every other code, the REQ_*
     * codes below and LiveViewHelper's 4112 included, or two cases would collide. An UPDATE_PLAYER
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

    private int mAgoraStreamId = AGORA_INIT_STREAM_ID;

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
     * These module paths are static and begin with a slash, unlike the rank, schedule and reward
     * paths below, which are per-instance finals.
     */
    private static final String H5_USER_CENTRE_MODULE = "/gameLive/userCenter";
    private static final String H5_DEAL_HISTORY_MODULE = "/gameLive/flowList";
    private static final String H5_SLIVER_TASK_LIST_MODULE = "/gameLive/task";

    /**
     * Public and static, so other classes can compare against it without an instance;
     * mAgoraStreamId below holds the live value as an int of the same type.
     */
    public static final int AGORA_INIT_STREAM_ID = -10000;
    private TextView mRankingTabBtn;
    private TextView mScheduleTabBtn;
    private TextView mLiveTabBtn;
    private TextView mChatScrollBtn;
    private boolean mIsChatScrollBtnLastShow;
    private TextView mRightInputBtn;
    private PagerAdapter mPagerAdapter;
    private boolean mIsRankingTabBtnClicked;
    private List<String> mResolutions;
    private List<Integer> mExoPlayerMaxBitrates;
    private RelativeLayout mRightPartContainer;
    private ImageView mRightPartGift;
    /**
     * Not final, so it is replaced whenever new lottery data is stored, and may be null before any
     * arrives.
     */
    private RTMLotteryBean lotteryBean;
    private View reportRedDotView;
    PayerrorDialog mPayerrorDialog;

    private LifecycleOwner owner;
    private LiveViewModel liveViewModel;
    private GiftDialogViewModel giftDialogViewModel;
    /**
     * A retrofit Call runs only once, whether executed or enqueued, so each new join needs a new
     * Call stored here.
     */
    Call<ChannelBean> joinChannelRequst;

    private BarrageAdapter mBarrageAdapter;
    private List<BarrageEntity> mBarrageMsgList;
    private RecyclerView mBarrageRecycler;
    private LinearLayoutManager mLinearLayoutManager;
    /**
     * Stores a position taken from the barrage list, valid only while mBarrageMsgList still has
     * that many items.
     */
    private int mLastVisibleItemPosition;
    private CompatWebView mRankView;
    private InputBoxDialog mInputBoxDialog;

    private View mControlChannelLayout;
    private ViewGroup mControllerPanel;
    private Animation mControllerPanelAnimationIn;
    private Animation mControllerPanelAnimationOut;
    private View mControllerPanelBg;
    private View mControllerTitleLayout;
    private ImageView mPauseBtn;
    private FrameLayout videoPlayLayout;
    private LinearLayout mLiveContextLayout;
    private LinearGameBoxView mLinearGameBoxView;
    private GiftGrabPageView mGiftGrabContainer;
    private GiftBoxAnimationView giftBoxAnimationView;
    private ReportDialog mReportDialog;
    private GSSListPopupWindow mReportMenu;
    private SettingsDialog mSettingsDialog;
    private TreasureBoxDialog mTreasureBoxDialog;


    /**
     * webView
     */
    private FrameLayout mTopWebLayout;

    /**
     * 全屏发送礼物按钮
     */
    private FrameLayout mFullScreenGift;

    /**
     * 显示全屏礼物icon
     */
    private ImageView fullScrIcon;
    /**
     * Message codes 13 to 17, one for each outcome the names list.
     */
    private static final int REQ_TASK_SUCCESS = 13;
    private static final int REQ_TASK_RTM_FAILED = 14;
    private static final int REQ_TASK_FETCHCHANNEL_FAILED = 15;
    private static final int REQ_TASK_BOTH_FAILED = 16;
    private static final int REQ_MAINTENANCE_MODE = 17;

    private GameRankDialog gameRankDlg;
    private WarningDialog warningDialog;
    private ExitNoticeDialog mExitNoticeDialog;
    /**
     * Public and mutable, so code outside the class can read or replace it without any check here.
     */
    public RTMGameBoxBean currentMessage;
    private PrivilegeDialogView privilegeDialogView;
    private int gameStatus;
    private PopupBannerView popupBannerView;
    private LiveMiniStreamerDialog miniStreamerDialog;
    private CommonH5Dialog mDealHistoryDialog;

    private View userCentreLayout;
    /**
     * A separate web view from mRankView, so each keeps its own page content.
     */
    private CompatWebView userCentreWebLayout;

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
                case REQ_TASK_SUCCESS: {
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
                            authCheckConfig.getGiftEffectSwitch() ? "ON" : "OFF");
                    break;
                }

                // Codes 14, 15 and 16 share one path: empty the chat panel and show the matching
                // error string as an auth error.
                case REQ_TASK_RTM_FAILED: {
                    setChatPanelNullError();
                    setAuthError(getString("gss_res_rtm_login_error"));
                    break;
                }

                case REQ_TASK_FETCHCHANNEL_FAILED: {
                    setChatPanelNullError();
                    setAuthError(getString("gss_res_get_channel_error"));
                    break;
                }

                case REQ_TASK_BOTH_FAILED: {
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
                case REQ_MAINTENANCE_MODE: {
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
                    LoganHelper.w("IX_RTM_PUSH_MESSAGE_67_ERROR: USERINFO" + message.messageId + ", mType: "
                            + (int) message.messageType + ", message: " + message.stringMessage);
                    return;
                }
                if (stickerBean.getUserInfo().getNickname() == null) {
                    LoganHelper.w("IX_RTM_PUSH_MESSAGE_67_ERROR: MISS USERINFO_NICKNAME" + message.messageId
                            + ", mType: " + (int) message.messageType + ", message: " + message.stringMessage);
                    return;
                }
                if (stickerBean.getS2() == null) {
                    LoganHelper.w("IX_RTM_PUSH_MESSAGE_67_ERROR: MISS_Webp" + message.messageId + ", mType: "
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
                            if (streamState.equals("ON")) {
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
                        mHandler.removeMessages(REQ_MAINTENANCE_MODE);
                        Message msg = mHandler.obtainMessage();
                        msg.what = REQ_MAINTENANCE_MODE;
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
    public void showDialog(CompatWebView view, String title, String message, String cancelText, String okText,
                           String callbackId) {
        DialogHelperInstance.getInstance().showWebDialog(getContext(), title, message, cancelText, okText,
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
                    mHandler.removeMessages(RTM_ENTER_ROOM_SUCCESS);
                    Message msg = mHandler.obtainMessage();
                    msg.what = RTM_ENTER_ROOM_SUCCESS;
                    msg.obj = roomId;
                    mHandler.sendMessageDelayed(msg, 50L);
                    LogHelper.i(TAG, "updateChannel - RTM true");
                } else {
                    // The failure message 11 has no payload. Earlier pending failures are removed
                    // the same way, and the error code and text are logged.
                    mHandler.removeMessages(RTM_ENTER_ROOM_FAILED);
                    Message msg = mHandler.obtainMessage();
                    msg.what = RTM_ENTER_ROOM_FAILED;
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
                    mHandler.sendEmptyMessageDelayed(MSG_GIFT_ANIME, 50);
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
            mGifContainer.findViewById(R.id.gif_progress_bar).setVisibility(VISIBLE);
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

    /**
     * Requests the sticker list for the current game id and language, then fills the emoji tabs
     * and pager when the reply arrives. The four views are looked up once and captured by the
     * callback, and Retrofit's Android callbacks run on the main thread, so they are changed
     * directly.
     */
    void getGifs() {
        final TabLayout tabs = findViewById(R.id.emoji_tabs);
        final ViewPager viewPager = findViewById(R.id.emoji_viewpager);
        final TextView title = findViewById(R.id.emoji_title);
        final TextView stickerName = findViewById(R.id.emoji_title_label);
        DataApi api = RequestClient.getApi(DataApi.class, mContext);
        Call<BaseModel<StickerBean>> call = api.getGifs(GSSLib.DATA_URL, GSSLib.getGameId(), LanguageUtils.getInstance().getLanguageStr());
        call.enqueue(new retrofit2.Callback<BaseModel<StickerBean>>() {
            @Override
            public void onResponse(Call<BaseModel<StickerBean>> call, Response<BaseModel<StickerBean>> response) {
                LogHelper.i("sticker_dev", response.message());
                final BaseModel<StickerBean> result = response.body();
                // The progress bar is hidden first on every response path, and also in onFailure,
                // so the spinner never outlives the request; mGifContainer must be assigned before
                // the reply arrives.
                FrameLayout progressBar = mGifContainer.findViewById(R.id.gif_progress_bar);
                progressBar.setVisibility(GONE);
                // An HTTP error, a missing body or null data all get an empty StickerViewPager, so
                // the tabs are still bound to a valid adapter.
                if (!(response.isSuccessful() && result != null && result.getData() != null)) {
                    viewPager.setAdapter(new StickerViewPager(mContext, null, null));
                    tabs.setupWithViewPager(viewPager);
                    return;
                }

                // The stickers are serialized back to JSON and re-read through
                // CheckTypeDeserializer, which turns each entry into a TypeInterface; a malformed
                // entry throws JsonParseException, which is handled below with the same empty
                // fallback.
                GsonBuilder builder = new GsonBuilder();
                try {
                    builder.registerTypeAdapter(TypeInterface.class, new CheckTypeDeserializer());
                    Gson gson = builder.create();
                    String jsonStr = gson.toJson(result.getData().getStickers());
                    final TypeInterface[] stickers = gson.fromJson(jsonStr, TypeInterface[].class);
                    if (stickers != null && stickers.length != 0) {
                        // Added before the tabs exist; it reads the Integer tag set in the loop
                        // below, so a tab with no tag or an out-of-range index leaves both labels
                        // unchanged.
                        tabs.clearOnTabSelectedListeners();
                        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                            @Override
                            public void onTabSelected(TabLayout.Tab tab) {
                                Object tag = tab.getTag();
                                if (tag != null) {
                                    int position = (Integer) tag;
                                    if (position >= 0 && position < stickers.length) {
                                        title.setText(stickers[position].getCreator_name());
                                        stickerName.setText(stickers[position].getSticker_name().getString());
                                    }
                                }
                            }

                            @Override
                            public void onTabUnselected(TabLayout.Tab tab) {

                            }

                            @Override
                            public void onTabReselected(TabLayout.Tab tab) {

                            }

                        });
                        // setupWithViewPager rebuilds one tab per adapter page, so the custom icon
                        // views must be attached after this call, or they would be replaced.
                        viewPager.setAdapter(new StickerViewPager(mContext, stickers, mStickerClickListener));
                        tabs.setupWithViewPager(viewPager);
                        // index advances only when a tab exists at that position. With three
                        // stickers and three tabs the tags become 0, 1 and 2, and each matches its
                        // sticker's array slot for the selection listener.
                        int index = 0;
                        for (TypeInterface sticker : stickers) {
                            TabIconLayout tabIconLayout = new TabIconLayout(mContext);
                            ImageView imageView = tabIconLayout.findViewById(R.id.tab_icon_img);
                            Glide.with(mContext)
                                    .load(sticker.getCover())
                                    .placeholder(R.drawable.gss_resicon_gift_lift_item_default)
                                    .error(R.drawable.gss_resicon_gift_lift_item_error)
                                    .fitCenter()
                                    .into(imageView);
                            TabLayout.Tab tabAt = tabs.getTabAt(index);
                            if (tabAt != null) {
                                tabAt.setTag(index);
                                tabAt.setCustomView(tabIconLayout);
                                index++;
                            }
                        }
                        // Fills the header with the first sticker's creator and name directly, so
                        // it is set before any selection event arrives.
                        title.setText(stickers[0].getCreator_name());
                        stickerName.setText(stickers[0].getSticker_name().getString());
                    } else {
                        viewPager.setAdapter(new StickerViewPager(mContext, null, null));
                        tabs.setupWithViewPager(viewPager);
                    }
                } catch (JsonParseException e) {
                    viewPager.setAdapter(new StickerViewPager(mContext, null, null));
                    tabs.setupWithViewPager(viewPager);
                    LogHelper.i(TAG, "Gif parse error: " + e.getMessage());
                }
            }

            @Override
            public void onFailure(Call<BaseModel<StickerBean>> call, Throwable t) {
                FrameLayout progressBar = mGifContainer.findViewById(R.id.gif_progress_bar);
                progressBar.setVisibility(GONE);
                viewPager.setAdapter(new StickerViewPager(mContext, null, null));
                tabs.setupWithViewPager(viewPager);
            }
        });

    }

    /**
     * Stops the player, clears animation and greeting state and hides whatever dialog
     * DialogManager holds. exitLiveFloatMode only restarts the player, so the cleared UI is not
     * restored on return.
     */
    public void enterLiveFloatMode() {
        if (null != mPlayerView) {
            mPlayerView.stopLivePlayer();
        }

        cleanAnime();
        clearGreetMessage();

        //不论是什么弹窗，都关闭
        DialogManager.getInstance().hide();
    }

    public void exitLiveFloatMode() {
        if (null != mPlayerView) {
            mPlayerView.startLivePlayer();
        }
    }

    /**
     * Allowed only from Video or Auth_Fail status; any other status logs an error, calls
     * LoganHelper.f() and returns. Only Video is switched to Audio; from Auth_Fail the status
     * stays as it is, but the player still enters audio mode and the UI is cleared.
     * LoganHelper.f() is called on both exits.
     */
    public void enterAudioMode() {

        LoganHelper.IXPlayerModuleReport("AudioBtnClick", "SwitchToAudioMode");
        if (GSSLib.sCurrentStreamingStatus != GSSLib.StreamingStatus.GSS_StreamingStatus_Video &&
                GSSLib.sCurrentStreamingStatus != GSSLib.StreamingStatus.GSS_StreamingStatus_Auth_Fail
        ) {
            LoganHelper.IXPlayerModuleReport("AudioBtnClick", " ERROR - not in video mode");
            LoganHelper.f();
            return;
        }

        //只有处于直播状态的时候（非授权状态）才切换状态
        if (GSSLib.sCurrentStreamingStatus == GSSLib.StreamingStatus.GSS_StreamingStatus_Video) {
            GSSLib.setStreamingStatus(GSSLib.StreamingStatus.GSS_StreamingStatus_Audio);
        }

        if (null != mPlayerView) {
            mPlayerView.setAudioMode(true);
        }
        mPlayerControlLayout.functionalDismiss();

        cleanAnime();
        clearGreetMessage();

        //不论是什么弹窗，都关闭
        DialogManager.getInstance().hide();

        LoganHelper.f();
    }

    /**
     * Does nothing unless the shared status already reads Video, so the status must be changed
     * before this call. It then optionally shows the exit notice, takes the player out of audio
     * mode with pause(false), adds a follow guide for the default stream and rejoins the default
     * channel with true as the second argument.
     */
    public void exitAudioMode() {

        if (GSSLib.sCurrentStreamingStatus == GSSLib.StreamingStatus.GSS_StreamingStatus_Video) {

            if (hasDialogInAudioMode) {
                mExitNoticeDialog.show();
            }

            if (null != mPlayerView) {
                mPlayerView.setAudioMode(false);
                mPlayerView.pause(false);
            }

            // The follow guide is added only when the default channel has a non-empty stream id.
            if (null != mDefautlChannel && !TextUtils.isEmpty(mDefautlChannel.getStreamID()) && liveViewHelper != null) {
                liveViewHelper.addGuideFollow(mDefautlChannel.getStreamID());
            }
            Log.e("aaa", "playerConnectionStatus2");
            joinChannel(mDefautlChannel.getChannelID(), true);

        }
    }

    /**
     * Order of checks: maintenance mode blocks everything; otherwise a switched-off tip function
     * gives a localized toast, and only an enabled one opens the gift list.
     */
    private void sendGiftClick() {
        if (mIsMaintenanceMode) {
            return;
        }
        if (!AuthCheckConfig.getInstance(mContext).getTipFuncSwitch()) {
            toastShort(getString("gss_res_send_gift_module"));
        } else {
            popupGiftListDialog();
        }
    }

    /**
     * Wires the side gift button, full-screen gift button, chat input and report button. Both gift
     * buttons run sendGiftClick and then dismiss the control layout's open function.
     * mRightInputBtn, mPlayerControlLayout, mReportMenu and mControllerPanel must already be set,
     * since the listeners and this method use them.
     */
    private void initListener() {
        mRightPartGift = findViewById(R.id.right_part_gift);
        mRightPartGift.setOnClickListener(view -> {
            LoganHelper.w("IX_RightPartGiftBtn_Click");
            sendGiftClick();
            mPlayerControlLayout.functionalDismiss();
        });

        String url = AuthCheckConfig.getInstance(mContext).getGiftEntranceWebpImg();
        // With an empty URL no request is made, and the image from the layout stays in place.
        if (!TextUtils.isEmpty(url)) {
            // FitCenter is applied to ordinary bitmaps and, through WebpDrawableTransformation, to
            // animated WebP drawables, so both formats scale the same way; optionalTransform skips
            // resource types without a matching transformation.
            FitCenter fitCenter = new FitCenter();
            Glide.with(mContext)
                    .load(url)
                    .placeholder(R.drawable.gss_resicon_gift)
                    .optionalTransform(fitCenter)
                    .optionalTransform(WebpDrawable.class, new WebpDrawableTransformation(fitCenter))
                    .into(mRightPartGift);
        }

        mFullScreenGift = findViewById(R.id.full_screen_gift_btn);
        mFullScreenGift.setOnClickListener(view -> {
            LoganHelper.w("IX_FullScreenGiftBtn_Click");
            sendGiftClick();
            mPlayerControlLayout.functionalDismiss();
        });
        fullScrIcon = findViewById(R.id.full_screen_gift_icon);
        if (!TextUtils.isEmpty(url)) {
            FitCenter fitCenter = new FitCenter();
            Glide.with(mContext)
                    .load(url)
                    .placeholder(R.drawable.gss_resicon_gift)
                    .optionalTransform(fitCenter)
                    .optionalTransform(WebpDrawable.class, new WebpDrawableTransformation(fitCenter))
                    .into(fullScrIcon);
        }
        // The side button follows the tip switch at once, but the full-screen button always starts
        // hidden; refreshFullScreenGift shows it only when full screen is also active.
        showOrHideRightPartGift();
        hideFullScreenGift();

        mRightInputBtn.setOnClickListener(view -> {

            LoganHelper.IXPlayerModuleReport("ChatRoomInputTap", "PopUpKeyboard");
            popupKeyboard();
            mPlayerControlLayout.functionalDismiss();
        });



        // Toggles the report menu; it opens only while the controller panel is visible, so a tap
        // with hidden controls only dismisses the control layout's open function.
        findViewById(R.id.report_btn).setOnClickListener(view -> {
            mPlayerControlLayout.functionalDismiss();
            if (mReportMenu.isShow()) {
                reportMenuDismiss();
            } else {
                if (mControllerPanel.getVisibility() == VISIBLE) {
                    showReportMenu(mContext, view);
                    LoganHelper.IXPlayerModuleReport("ToolBtnClick", "ShowSettingsAndReport");
                }
            }
        });

    }

    private void showOrHideRightPartGift() {
        refreshRightPartGift(AuthCheckConfig.getInstance(mContext).getTipFuncSwitch());
    }

    private void showOrHideFullScreenGift() {
        refreshFullScreenGift(AuthCheckConfig.getInstance(mContext).getTipFuncSwitch());
    }

    private void refreshRightPartGift(boolean visible) {
        mRightPartGift.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * Needs both conditions: with the tip switch on but mIsFullScreen false, the button is hidden.
     */
    private void refreshFullScreenGift(boolean visible) {
        if (visible && mIsFullScreen) {
            mFullScreenGift.setVisibility(VISIBLE);
        } else {
            hideFullScreenGift();
        }
    }

    private void hideFullScreenGift() {
        mFullScreenGift.setVisibility(GONE);
    }

    /**
     * Lazy and idempotent: only the first call binds the dialog view and its listener, and later
     * calls do nothing. The listener opens the task page at H5_BASE_URL plus "/gameLive/task" in
     * the right-part dialog.
     */
    private void initGiftDialog() {
        if (mGiftListDialog == null) {
            mGiftListDialog = findViewById(R.id.gift_list_dialog);
            mGiftListDialog.setOnRefreshListener(new GiftListDialog.OnRefreshListenr() {
                @Override
                public void showSliverTaskDialog() {
                    final String url = GSSLib.H5_BASE_URL + "/gameLive/task";
                    GSSLiveView.this.showRightPartDialog(url, R.id.web_view_sliver_task_dialog_id);
                }
            });

        }

    }

    /**
     * Gets the view model once from GSSLib.globalViewModelStore, so every holder of that store
     * shares one gift cache. It returns cached data only after a successful response; otherwise it
     * starts a request, using streamer id 0L when channelInfoBean is null, and returns null, so
     * callers must accept null and try again later.
     */
    private GiftListEntity giftListEntity() {
        if (giftDialogViewModel == null) {
            ViewModelProvider.NewInstanceFactory factory = new ViewModelProvider.NewInstanceFactory();
            giftDialogViewModel = new ViewModelProvider(GSSLib.globalViewModelStore, factory).get(GiftDialogViewModel.class);
        }
        // Raw cast of the LiveData value; a null value, meaning nothing cached yet, falls through
        // to the request branch.
        BaseModel<GiftListEntity> data = giftDialogViewModel.getGiftListLiveDataCache().getValue();
        if (data != null && data.isSuccess()) {
            return data.getData();
        } else {
            giftDialogViewModel.requestGiftList(getContext(), channelInfoBean != null ? channelInfoBean.getStreamerID() : 0L);
            return null;
        }
    }

    /**
     * Builds the chat page around a barrage RecyclerView, adds the schedule and ranking pages,
     * then attaches a pager adapter over mTabViews and links the tab buttons to page indexes. The
     * button row is shown in tab mode only when more than the chat page ended up in mTabViews.
     */
    private void initTabLayout() {

        mTabViews = new ArrayList<>();
        mBarrageMsgList = new ArrayList<>();
        mChatView = new CompatChatView(mContext);
        mChatView.setFadeOutListener(new CompatChatView.LabelOutListener() {
            @Override
            public void onShowFollowGuide(String guideMsg) {
                if (liveViewHelper != null) {
                    liveViewHelper.setGuideFollowStatus(guideMsg);
                }
            }
        });
        mLinearLayoutManager = new LinearLayoutManager(mContext);
        // The barrage list comes from the chat view and starts hidden.
        mBarrageRecycler = mChatView.getLiveView();
        mBarrageRecycler.setLayoutManager(mLinearLayoutManager);
        mBarrageRecycler.setOverScrollMode(OVER_SCROLL_NEVER);
        mBarrageRecycler.setVerticalFadingEdgeEnabled(false);
        mBarrageAdapter = new BarrageAdapter(mContext, mBarrageMsgList);
        mBarrageAdapter.setBarrageOnclickListener(this);
        mBarrageRecycler.setAdapter(mBarrageAdapter);
        mBarrageRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                if (mIsRankingTabBtnClicked) {
                    mIsRankingTabBtnClicked = false;
                    if (mLastVisibleItemPosition >= 0 && mLastVisibleItemPosition <= mLinearLayoutManager.getItemCount() - 1) {
                        mBarrageRecycler.smoothScrollToPosition(mLastVisibleItemPosition);
                    }
                }

                int lastVisibleItemPosition = mLinearLayoutManager.findLastVisibleItemPosition();
                final int itemCount = mLinearLayoutManager.getItemCount();
                LogHelper.e(TAG, "onScrolled: lastVisibleItemPosition = " + lastVisibleItemPosition);
                LogHelper.e(TAG, "onScrolled: itemCount = " + itemCount);

                mLastVisibleItemPosition = lastVisibleItemPosition;

                // Example: with 20 messages and item 17 last visible, 17 < 19 shows the scroll
                // button; at item 19 it hides. An empty list gives NO_POSITION (-1) against a
                // count of 0, so -1 < -1 is false and the button hides.
                if (lastVisibleItemPosition < itemCount - 1) {
                    // 还有消息没有看，展示滚动按钮
                    showChatScrollBtn();
                } else {
                    hideChatScrollBtn();
                }

            }
        });
        initChatScrollBtn();
        mBarrageRecycler.setVisibility(GONE);
        mTabViews.add(mChatView);

        initScheduleView();  //赛程
        initRankView();     // 积分榜

        // Reuses the same View objects from mTabViews instead of inflating pages: instantiateItem
        // attaches the stored view and destroyItem detaches it. With three pages and an offscreen
        // limit of 2, every page stays attached during normal paging.
        mPagerAdapter = new PagerAdapter() {
            @Override
            public int getCount() {
                return mTabViews.size();
            }

            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                View itemView = mTabViews.get(position);
                container.addView(itemView);
                return itemView;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }
        };

        mTabViewPager.setAdapter(mPagerAdapter);
        mTabViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // ignored
            }

            @Override
            public void onPageSelected(int position) {

                // Any index other than 0 or 1 is treated as the ranking page.
                if (position == 0) {
                    updateLiveTabContainer();
                } else if (position == 1) {
                    updateScheduleTabContainer();
                } else {
                    updateRankingTabContainer();
                }

                // 不是聊天页面时清除欢迎消息
                if (position != 0) {
                    clearGreetMessage();
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // ignored
            }
        });
        mTabViewPager.setOffscreenPageLimit(2);
        mLiveTabBtn.setText(getString("gss_res_tag_live"));
        mLiveTabBtn.setOnClickListener(view -> setTabViewPagerCurrentItem(0));
        mScheduleTabBtn.setOnClickListener(view -> setTabViewPagerCurrentItem(1));
        mRankingTabBtn.setOnClickListener(view -> setTabViewPagerCurrentItem(2));

        refreshTabBtn(mTabViews.size() > 1);
    }

    /**
     * The dialog reports web-view information back to this view through WebViewInfoInterface. On
     * dismissal it schedules nothing when the queue is empty or mHandler is null; otherwise it
     * posts message 6074 after 200 ms instead of reopening inside the dismiss callback.
     */
    private void initCommonH5Dialg(Context context) {
        mH5Pages = new ArrayDeque<>();
        mCommonH5Dialog = new CommonH5Dialog(context);
        mCommonH5Dialog.setWebViewInfoInterface(this);
        mCommonH5Dialog.setWebViewId(R.id.web_view_rtm_dialog);
        // Reopen the dialog for the next queued H5 page once this one is dismissed
        mCommonH5Dialog.setOnDismissListener(dialog -> {
            if (!mH5Pages.isEmpty()) {
                if (mHandler != null) {
                    mHandler.sendEmptyMessageDelayed(MSG_RTM_73_H5_SHOW_PAGE, 200L);
                }
            }
        });
    }

    /**
     * Delegates the shutdown to GSSLib.closeGameStreaming; no view state is cleared here.
     */
    private void shutDownLive() {
        GSSLib.closeGameStreaming();
    }

    /**
     * Sets the localized schedule and ranking labels; the live-tab label is set separately in
     * initTabLayout.
     */
    private void initTextView() {
        mRankingTabBtn.setText(getString("gss_res_tag_ranking"));
        mScheduleTabBtn.setText(getString("gss_res_tag_schedule"));
    }

    

    /**
     * Each target is null-checked, so this can run before the chat view, helper or gift box exist.
     */
    private void clearGreetMessage() {
        if (mChatView != null) {
            mChatView.clearLabelAnimation();
        }
        if (null != liveViewHelper) {
            liveViewHelper.clearGreetView();
        }
        if (null != giftBoxAnimationView) {
            giftBoxAnimationView.clearViewData();
        }
    }

    /**
     * 初始化赛程View
     */
    private void initScheduleView() {
        // With the switch off, no page is added and the tab button is hidden, so the pager holds
        // one page fewer.
        if (AuthCheckConfig.getInstance(mContext).getSchedulePageSwitch()) {
            CompatWebView mScheduleView = new CompatWebView(this.getContext());
            mScheduleView.setId(R.id.web_view_schedule_id);
            mScheduleView.setTag("aaaa");

            mScheduleView.setWebViewInfoInterface(this);
            mScheduleView.loadPage(GSSLib.H5_BASE_URL + "/gameLive/schedule");


            // Appended last, so its pager index depends on which pages were added before it.
            mTabViews.add(mScheduleView);
            mScheduleTabBtn.setVisibility(View.VISIBLE);
        } else {
            mScheduleTabBtn.setVisibility(View.GONE);
        }
    }

    /**
     * Asks the schedule page to refresh its data.
     */
    private void refreshScheduleView() {
        // The loop is skipped when there is at most one page; otherwise the schedule page is found
        // by view id rather than by position, because the rank page may or may not be present.
        if (mTabViews.size() > 1) {
            for (View view : mTabViews) {
                if (view.getId() == R.id.web_view_schedule_id) {
                    ((CompatWebView) view).getParameterCallback();
                }
            }
        }
    }

    /**
     * 初始化排行榜View
     */
    private void initRankView() {
        // Called from refreshRankList as well, so a rank view missing at startup is created on a
        // later ranking-tab visit if the tip switch has since turned on.
        if (AuthCheckConfig.getInstance(mContext).getTipFuncSwitch()) {
            mRankView = new CompatWebView(mContext);
            mRankView.setId(R.id.web_view_rank_id);
            mRankView.setWebViewInfoInterface(this);

            String rankUrl = GSSLib.H5_BASE_URL + "/gameLive/ranklist";
            mRankView.loadPage(rankUrl);

            // Inserting at index size() is the same as appending to the end.
            mTabViews.add(mTabViews.size(), mRankView);
            mRankingTabBtn.setVisibility(View.VISIBLE);
        } else {
            mRankingTabBtn.setVisibility(View.GONE);
        }
    }

    /**
     * Update the live tab button.
     */
    private void refreshTabBtn(boolean clickable) {
        // True gives a centered, selected, bold, clickable label with no icon; false gives an
        // unselected, unclickable label with the chat icon on the left and left-aligned text.
        if (clickable) {
            updateLiveTabBtn(true);
            mLiveTabBtn.setClickable(true);

            // Clearing the drawables and padding undoes what the false branch sets.
            mLiveTabBtn.setCompoundDrawablesWithIntrinsicBounds(null, null, null,
                    null);
            mLiveTabBtn.setCompoundDrawablePadding(0);
            mLiveTabBtn.setGravity(Gravity.CENTER);
        } else {
            mLiveTabBtn.setSelected(false);
            mLiveTabBtn.setClickable(false);

            Drawable leftDrawable = ResourcesCompat.getDrawable(mResources,
                    R.drawable.gss_resicon_live_chat, null);
            mLiveTabBtn.setCompoundDrawablesWithIntrinsicBounds(leftDrawable,
                    null, null, null);
            mLiveTabBtn.setCompoundDrawablePadding(Utils.dp2px(getContext(), 2.0F));
            mLiveTabBtn.setPadding(Utils.dp2px(getContext(), 7.0F), 0, 0, 0);
            mLiveTabBtn.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        }
    }

    /**
     * Mutual transformation of three TABS.
     * <p>
     * 三个tab的互相切换
     */
    private void setTabViewPagerCurrentItem(int currentItem) {
        // Open control popups are dismissed before paging; the true argument makes the page change
        // scroll smoothly.
        mPlayerControlLayout.functionalDismiss();
        if (mTabViewPager != null) {
            mTabViewPager.setCurrentItem(currentItem, true);
        }
    }

    /**
     * Update the state of the live tab button.
     * 对于直播流tab的UI操作
     */
    private void updateLiveTabBtn(boolean isLiveTabBtnSelected) {
        if (mLiveTabBtn != null) {
            mLiveTabBtn.setSelected(isLiveTabBtnSelected);
            mLiveTabBtn.setTypeface(isLiveTabBtnSelected ? Typeface.DEFAULT_BOLD
                    : Typeface.DEFAULT);
        }
    }

    /**
     * Update the state of the charts tab button.
     */
    private void updateRankingTabBtn(boolean isRankingTabBtnElected) {
        if (mRankingTabBtn != null) {
            mRankingTabBtn.setSelected(isRankingTabBtnElected);
            mRankingTabBtn.setTypeface(isRankingTabBtnElected ? Typeface.DEFAULT_BOLD
                    : Typeface.DEFAULT);
        }
    }

    /**
     * Update the state of the schedule tab button.
     */
    private void updateScheduleTabBtn(boolean isScheduleTabBtnSelected) {
        if (mScheduleTabBtn != null) {
            mScheduleTabBtn.setSelected(isScheduleTabBtnSelected);
            mScheduleTabBtn.setTypeface(isScheduleTabBtnSelected ? Typeface.DEFAULT_BOLD
                    : Typeface.DEFAULT);
        }
    }

    /**
     * LiveTab
     */
    private void updateLiveTabContainer() {
        // INVISIBLE rather than GONE keeps the scroll button's layout space while it is hidden on
        // the live tab.
        LoganHelper.w("IX_LiveTagBtn_Click");
        mRightPartContainer.setVisibility(View.VISIBLE);
        if (mIsChatScrollBtnLastShow) {
            mChatScrollBtn.setVisibility(View.VISIBLE);
        } else {
            mChatScrollBtn.setVisibility(View.INVISIBLE);
        }
        // The chat list is refreshed each time the live tab comes back, since its container was
        // GONE while another tab was active.
        mChatView.refreshView();
        updateLiveTabBtn(true); //更新直播流tab按钮
        updateRankingTabBtn(false);
        updateScheduleTabBtn(false);
    }

    /**
     * RankingTab
     */
    private void updateRankingTabContainer() {
        // Runs first so the rank page exists, or is created, and is asked for fresh data before
        // the buttons change.
        refreshRankList();
        LoganHelper.w("IX_RankingTagBtn_Click");
        updateLiveTabBtn(false);
        updateRankingTabBtn(true);//点击了排行榜
        updateScheduleTabBtn(false);

        // The side panel is removed from layout, and the scroll button is hidden without touching
        // mIsChatScrollBtnLastShow, so the live tab can restore it later.
        mRightPartContainer.setVisibility(View.GONE);
        mChatScrollBtn.setVisibility(View.INVISIBLE);

        mIsRankingTabBtnClicked = true;
    }

    /**
     * ScheduleTab
     */
    private void updateScheduleTabContainer() {
        LoganHelper.w("IX_ScheduleTagBtn_Click");
        updateLiveTabBtn(false);
        updateRankingTabBtn(false);
        updateScheduleTabBtn(true);//点击了排程
        mRightPartContainer.setVisibility(View.GONE);
        mChatScrollBtn.setVisibility(View.INVISIBLE);
        mIsRankingTabBtnClicked = true;
        // Same as the ranking container, except the schedule page is refreshed last, after the
        // buttons and panels are set.
        refreshScheduleView();
    }



    /**
     * General failure: the same error string fills both the chat list and the input button.
     */
    private void setChatPanelError() {
        setChatPanelError(getString("gss_res_error"), getString("gss_res_error"));
        mPlayerControlLayout.danmakusHide();
    }

    /**
     * Empty list text with the comment hint in the input: the chat shows no error line, but input
     * is still disabled.
     */
    private void setChatPanelNullError() {
        String error = getString("gss_res_write_a_comment");
        setChatPanelError("", error);
    }


    /**
     * Marks the chat as failed, shows listError in the list, hides danmakus, then shows the right
     * input button disabled and grey with rightInputText, and puts the same text in the control
     * layout's edit box.
     */
    private void setChatPanelError(String listError, String rightInputText) {
        mIsChatError = true;
        mChatView.setError(listError);
        mPlayerControlLayout.danmakusHide();

        mRightInputBtn.setVisibility(VISIBLE);
        updateRightInputBtnTextWhenNotAvailable(rightInputText);
        mPlayerControlLayout.updateEditBoxTextWhenNotAvailable(rightInputText);
    }

    /**
     * Creates the rank view if needed and asks it to refresh its data.
     */
    private void refreshRankList() {
        // The second null check is needed because initRankView leaves mRankView null when the tip
        // switch is off.
        if (mRankView == null) {
            this.initRankView();
            if (mRankView != null && mPagerAdapter != null) {
                mPagerAdapter.notifyDataSetChanged();
            }
        }
        if (mRankView != null) {
            mRankView.getParameterCallback();
        }
    }

    private void initChatScrollBtn() {
        // The button is obtained from the chat view instead of being built here.
        mChatScrollBtn = mChatView.getSmoothBar();
        mChatScrollBtn.setText(getString("gss_res_back_to_the_latest"));
        // The click closes popups, scrolls the barrage list to its last item, for example position
        // 19 when there are 20 items, and hides the button 100 ms later so the hide follows the
        // start of the scroll.
        mChatScrollBtn.setOnClickListener(view -> {
            mPlayerControlLayout.functionalDismiss();
            // With no handler the click only dismisses popups, and neither the scroll nor the hide
            // happens.
            if (mHandler == null) {
                return;
            }
            mBarrageRecycler.smoothScrollToPosition(mLinearLayoutManager.getItemCount() - 1);
            mHandler.postDelayed(this::hideChatScrollBtn, 100);
        });
    }

    /**
     * 显示回到最新消息按钮
     */
    private void showChatScrollBtn() {
        // Lazy init lets the show and hide methods run before the button is wired up; both also
        // record the state for later tab switches.
        if (mChatScrollBtn == null) {
            initChatScrollBtn();
        }
        mChatScrollBtn.setVisibility(VISIBLE);
        mIsChatScrollBtnLastShow = true;
    }

    /**
     * 隐藏回到最新消息按钮
     */
    private void hideChatScrollBtn() {
        if (mChatScrollBtn == null) {
            initChatScrollBtn();
        }
        mChatScrollBtn.setVisibility(GONE);
        mIsChatScrollBtnLastShow = false;
    }




    private void popupSettingsDialog() {
        // A call while the dialog is showing does nothing, and listeners are attached only when
        // the dialog is first built, so repeated calls never stack them.
        if ((mSettingsDialog != null) && mSettingsDialog.isShowing()) {
            return;
        }
        if (mSettingsDialog == null) {
            mSettingsDialog = new SettingsDialog(mContext);
            mSettingsDialog.setOnCancelListener(dialog -> hideSettingsDialog());
            mSettingsDialog.setOnDismissListener(dialog -> hideSettingsDialog());
            mSettingsDialog.setOnKeyListener((dialog, keyCode, event) -> {
                // Acting only on ACTION_UP means one back press closes the dialog once; returning
                // true consumes the key.
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                        && event.getAction() == KeyEvent.ACTION_UP) {
                    hideSettingsDialog();
                    return true;
                }
                return false;
            });
            mSettingsDialog.setOnContainerClickListener(view -> hideSettingsDialog());
        }
        LoganHelper.IXPlayerModuleReport("SettingsMenuClick", "ShowSettingsMenu");
        mSettingsDialog.show();
    }

    /**
     * The dismiss is posted, and the dismiss listener calls back into this method; the isShowing
     * check then makes that second pass a no-op, although the report is logged again.
     */
    private void hideSettingsDialog() {
        LoganHelper.IXPlayerModuleReport("SettingsMenuClick", "HideSettingsMenu");
        post(() -> {
            if ((mSettingsDialog != null) && mSettingsDialog.isShowing()) {
                mSettingsDialog.dismiss();
            }
        });
    }


    private void popupGiftListDialog() {
        // Default: not full screen, gifts only, with top-fans info shown.
        this.popupGiftListDialog(false, true, true);
    }

    private void popupGiftListDialog(boolean isFullScreen, boolean onlyGift, boolean showTopFansInfo) {
        // If the dialog was never created, nothing is shown and no Z order is changed.
        if (mGiftListDialog == null) return;

        // In full screen the gift dialog gets Z 1 so it draws above the animation view and the top
        // web layout at 0; otherwise all three share Z 0 and child order decides.
        if (isFullScreen) {
            mAnimView.setZ(0);
            mTopWebLayout.setZ(0);
            mGiftListDialog.setZ(1); // gift dialog above the other layers
        } else {
            mAnimView.setZ(0);
            mTopWebLayout.setZ(0);
            mGiftListDialog.setZ(0);
        }

        mGiftListDialog.show(isFullScreen, onlyGift, showTopFansInfo);
    }

    private void showInputBoxDialog() {
        if ((mInputBoxDialog != null) && mInputBoxDialog.isShowing()) {
            return;
        }
        // Cancel and dismiss share one rule: empty text resets the edit box and right button to
        // the hint, and a non-empty draft is copied into both.
        if (mInputBoxDialog == null) {
            mInputBoxDialog = new InputBoxDialog(mContext);
            mInputBoxDialog.setOnCancelListener(dialog -> {
                if (mInputBoxDialog != null) {
                    String inputText = mInputBoxDialog.getInputText();
                    if (TextUtils.isEmpty(inputText)) {
                        resetEditContainer();
                    } else {
                        updateEditContainer(inputText);
                    }

                }
            });
            mInputBoxDialog.setOnDismissListener(dialog -> {
                if (mInputBoxDialog != null) {
                    String inputText = mInputBoxDialog.getInputText();
                    if (TextUtils.isEmpty(inputText)) {
                        resetEditContainer();
                    } else {
                        updateEditContainer(inputText);
                    }

                }
            });
            mInputBoxDialog.setOnSendClickListener(v -> {
                // Without a network connection the message is not sent; a toast appears, the
                // dialog is dismissed and the draft text is kept.
                if (!NetworkUtils.isNetworkAvaialble(mContext, false)) {
                    toastShort(getString("gss_res_network_error"));
                    hideKeyboard();
                    return;
                }
                LoganHelper.IXPlayerModuleReport("BottomSendBtnClick",
                        "SendMessageSuccessfully");
                // The typed text is passed along with two empty strings.
                sendChatMessage(mInputBoxDialog.getInputText(), "", "");
            });
            mInputBoxDialog.setOnKeyListener((dialog, keyCode, event) -> {
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                        && event.getAction() == KeyEvent.ACTION_UP) {
                    if (mInputBoxDialog != null && mInputBoxDialog.isShowing()) {
                        mInputBoxDialog.dismiss();
                        return true;
                    }
                }

                return false;
            });
        }

        // Runs on every call, including the first one that just created the dialog.
        mInputBoxDialog.showBarrageSetting();
    }


    @Override
    public void popupKeyboard() {
        // Both the chat switch and the chat function switch must be on; the dialog is opened
        // through post so it runs on the view's queue after the current event.
        if (mIsReceivedWelcomeInfo) {
            if (AuthCheckConfig.getInstance(mContext).getChatSwitch() &&
                    AuthCheckConfig.getInstance(mContext).getChatFuncSwitch()) {
                post(this::showInputBoxDialog);
            } else {
                toastShort(getString("gss_res_coming_soon"));
            }
        }
    }

    @Override
    public void giftEffectSwitch(boolean isEnable) {
        // Enabling replays what is left in the queue after 50 ms; disabling goes through
        // cleanAnime and drops everything.
        if (isEnable) {
            //开关：true
            if (!mAnimFiles.isEmpty()) {
                //播放队列中剩余的动画
                if (mHandler != null) {
                    mHandler.sendEmptyMessageDelayed(MSG_GIFT_ANIME, 50); // play next animation
                }
            }
        } else {
            //开关：false
            cleanAnime();
        }

    }

    /**
     * The pending 6005 message is removed before stopping the player, so a queued message cannot
     * start the next animation after the stop.
     */
    private void cleanAnime() {
        giftRootLayout.clearDate();
        //清动画队列
        mAnimFiles.clear();
        if (mHandler != null) {
            mHandler.removeMessages(MSG_GIFT_ANIME);
        }
        if (mAnimView.isRunning()) {
            //关闭
            mAnimView.stopPlay();
        }
        mAnimView.setVisibility(GONE);
    }

    @Override
    public boolean onSinglePlayerClick(boolean showController) {
        // While the popup menu is showing, this returns false and does nothing; outside full
        // screen it returns true without animating.
        if (isPopupMenuShow()) {
            return false;
        }

        if (!mIsFullScreen) {
            return true;
        }

        if (showController) {
            startControllerPanelAnimationIn();
        } else {
            startControllerPanelAnimationOut();
        }

        return true;
    }

    private void startControllerPanelAnimationIn() {
        // The in-animation makes the panel visible as it starts, so the slide-in can be seen even
        // if the panel was GONE.
        if (mControllerPanelAnimationIn == null) {
            mControllerPanelAnimationIn = AnimationUtils.loadAnimation(getContext(), R.anim.gss_res_in_from_top);
            mControllerPanelAnimationIn.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    mControllerPanel.setVisibility(VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {

                }
                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
        mControllerPanel.startAnimation(mControllerPanelAnimationIn);
    }

    private void startControllerPanelAnimationOut() {
        if (mControllerPanelAnimationOut == null) {
            mControllerPanelAnimationOut = AnimationUtils.loadAnimation(getContext(), R.anim.gss_res_out_to_top);
            mControllerPanelAnimationOut.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    // The panel is made visible at the start so the slide-out can be seen, and it
                    // is set to GONE only when the animation ends.
                    mControllerPanel.setVisibility(VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    mControllerPanel.setVisibility(GONE);
                }
                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
        mControllerPanel.startAnimation(mControllerPanelAnimationOut);
    }

    @Override
    public void hideKeyboard() {
        // Posted, like the other dismiss paths, so it runs after the current callback returns.
        post(() -> {
            if ((mInputBoxDialog != null) && mInputBoxDialog.isShowing()) {
                mInputBoxDialog.dismiss();
            }
        });
    }

    /**
     * Posted so the edit box and right button change together after the dialog callbacks.
     */
    private void resetEditContainer() {
        post(() -> {
            mPlayerControlLayout.resetEditBoxText();
            resetRightInputBtnText();
        });
    }

    private void updateEditContainer(String text) {
        post(() -> {
            mPlayerControlLayout.updateEditBoxText(text);
            updateRightInputBtnText(text);
        });
    }

    private void resetRightInputBtnText() {
        // Tip choice: with no channel, the write-a-comment hint; when live and streaming, the
        // default interaction string if chatRecordMap holds true for the stream ID, otherwise the
        // channel's own comment tips; when not live, the common interaction string.
        mRightInputBtn.setTextColor(mResources.getColor(R.color.gss_rescolor_ff7b7b7b));
        mRightInputBtn.setEnabled(true);
        String tip = getString("gss_res_write_a_comment");
        if (mDefautlChannel != null) {
            if (mDefautlChannel.isLive() && mDefautlChannel.getStreamStatus()) {
                Boolean commentTipShowed = chatRecordMap.get(mDefautlChannel.getStreamID());
                tip = (commentTipShowed != null && commentTipShowed) ? getString("gss_res_chat_interaction_default_string") : mDefautlChannel.getCommentTips();
            } else {
                tip = getString("gss_res_chat_interaction_common_string");
            }
        }
        mRightInputBtn.setText(tip);
    }

    /**
     * Same live test as the one resetRightInputBtnText uses to choose its tip.
     */
    private boolean isLiveOn() {
        return mDefautlChannel != null && mDefautlChannel.isLive() && mDefautlChannel.getStreamStatus();
    }

    /**
     * Shows a draft in white and keeps the button enabled, unlike the grey, disabled not-available
     * state.
     */
    private void updateRightInputBtnText(String text) {
        mRightInputBtn.setText(text);
        mRightInputBtn.setTextColor(mResources.getColor(android.R.color.white));

        mRightInputBtn.setEnabled(true);
    }

    private void updateRightInputBtnTextWhenNotAvailable(String text) {
        mRightInputBtn.setText(text);
        mRightInputBtn.setTextColor(mResources.getColor(R.color.gss_rescolor_ff7b7b7b));

        mRightInputBtn.setEnabled(false);
    }

    /**
     * Live clears the edit box back to its hint; otherwise it shows the error text in the
     * not-available state.
     */
    private void refreshEditBoxText(boolean isLive) {
        if (isLive) {
            mPlayerControlLayout.resetEditBoxText();
        } else {
            mPlayerControlLayout.updateEditBoxTextWhenNotAvailable(getString("gss_res_error"));
        }
    }

    /**
     * The right-button counterpart of refreshEditBoxText, so both switch on the same live flag.
     */
    private void refreshRightInputBtnText(boolean isLive) {
        if (isLive) {
            resetRightInputBtnText();
        } else {
            updateRightInputBtnTextWhenNotAvailable(getString("gss_res_error"));
        }
    }


    private void resetLivePage() {
        if (mReportMenu != null) {
            mReportMenu.dismiss();
        }

        if (mGiftListDialog != null && mGiftListDialog.isShowing()) {
            mGiftListDialog.dismiss();
        }
        if (mInputBoxDialog != null) {
            mInputBoxDialog.dismiss();
        }
        if (mSettingsDialog != null) {
            mSettingsDialog.dismiss();
        }
        if (mTreasureBoxDialog != null) {
            mTreasureBoxDialog.dismiss();
        }
        if (mExitNoticeDialog != null) {
            mExitNoticeDialog.dismiss();
        }
        if (mReportDialog != null) {
            mReportDialog.dismiss();
        }
        if (mDealHistoryDialog != null) {
            mDealHistoryDialog.dismiss();
        }
        DialogHelperInstance.getInstance().dialogDismiss();
    }

    private void clearResolutionList() {
        mResolutionListSelectedPosition = 0;
        if (mResolutions != null) {
            mResolutions.clear();
        }
        if (mExoPlayerMaxBitrates != null) {
            mExoPlayerMaxBitrates.clear();
        }
    }

    private void stopPlayer() {
        mPlayerView.leaveChannel();
    }

    private void preparePlayerDataSource() {
        String agoraUid = mDefautlChannel.getAgoraUid();
        mPlayerView.preparePlayerDataSource(agoraUid, mDefautlChannel.getAgoraStreamerID(),
                mDefautlChannel.getAgoraToken(), mDefautlChannel.getAgoraChannelName());
    }

    private boolean isPopupMenuShow() {
        return (mReportMenu != null && mReportMenu.isShow())
                || (mSettingsDialog != null && mSettingsDialog.isShowing());
    }

    // Prefers the rich name of the current channel type, then the nickname, then the uid.
    private String getUserNameString(UserInfoBean userInfoBean) {
        String userName;
        if (mDefautlChannel.isWorldChannel()) {
            userName = userInfoBean.getWorldRichName();
        } else {
            userName = userInfoBean.getRichName();
        }
        if (TextUtils.isEmpty(userName)) {
            userName = userInfoBean.getNickname();
        }
        if (userName != null && !userName.isEmpty()) {
            return userName;
        }
        return String.valueOf(userInfoBean.getUid());
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        LoganHelper.f();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        LoganHelper.w("FE_onDetachedFromWindow");
        LogHelper.w(TAG, "onDetachedFromWindow");
    }


    private void showReportMenu(Context context, View anchor) {
        mReportMenu.setBackgroundDrawable(ResourcesCompat.getDrawable(mResources, R.drawable.gss_reslist_pop_window_bg, null));

        List<SettingPopupBean> settingPopupBeans = new ArrayList<>();
        settingPopupBeans.add(new SettingPopupBean(getString("gss_res_live_setting_title"), ""));
        if (LiveCheckConfig.getInstance().isPrivilegeSettingsFunctionOnoff()) {
            settingPopupBeans.add(new SettingPopupBean(getString("gss_res_perk_settings_string"), "user_privilege_red_dot"));
        }
        if (LiveCheckConfig.getInstance().isMiniStreamerFunctionOnoff()) {
            settingPopupBeans.add(new SettingPopupBean(getString("gss_res_Mini_streamer"), "user_mini_streamer_red_dot"));
        } else {
            HashMap<String, Boolean> stringBooleanHashMap = getLiveViewModel().getRedDotDataCache().getValue();
            if (stringBooleanHashMap != null) {
                Boolean value = stringBooleanHashMap.get("user_mini_streamer_red_dot");
                if (value != null && value) {
                    stringBooleanHashMap.put("user_mini_streamer_red_dot", false);
                    getLiveViewModel().getRedDotDataCache().setValue(stringBooleanHashMap);
                    liveViewHelper.saveRedDotStatus(stringBooleanHashMap);
                }
            }
        }
        if (AuthCheckConfig.getInstance(getContext()).getTagGssSerialsOnStatus()) {
            settingPopupBeans.add(new SettingPopupBean(getString("gss_res_deal_history"), ""));
        }
        settingPopupBeans.add(new SettingPopupBean(getString("gss_res_profile"), "user_profile_red_dot"));
        settingPopupBeans.add(new SettingPopupBean(getString("gss_res_report_label"), ""));

        ListPopupWindowAdapter adapter = new ListPopupWindowAdapter(context, settingPopupBeans);
        adapter.updateSelectedPosition(-1);
        adapter.setOnItemClickListener((value, position) -> {
            reportMenuDismiss();
            if (TextUtils.equals(value, getString("gss_res_report_label"))) {
                if (mReportDialog != null && mReportDialog.isShowing()) {
                    reportMenuDismiss();
                    return;
                }
                if (mReportDialog == null) {
                    mReportDialog = new ReportDialog(this, mContext);
                }
                mReportDialog.show(String.valueOf(mDefautlChannel.getChannelID()), ReportDialog.ReportType.LIVE);
                LoganHelper.ixReportLoganMessage("Setting_Menu", "IX_Report_Dialog_show");
                return;
            } else if (TextUtils.equals(value, getString("gss_res_live_setting_title"))) {
                popupSettingsDialog();
                LoganHelper.ixReportLoganMessage("Setting_Menu", "IX_setting_show");
                return;
            } else if (TextUtils.equals(value, getString("gss_res_deal_history"))) {
                showDealHistory(GSSLib.H5_BASE_URL + "/gameLive/flowList");
                return;
            } else if (TextUtils.equals(value, "About")) {
                SimpleRtmDialog simpleRtmDialog = new SimpleRtmDialog(mContext);
                simpleRtmDialog.initDialog("CreekLib Code Name is - ", "Close");
                simpleRtmDialog.show();
                return;
            } else {
                if (TextUtils.equals(value, getString("gss_res_profile"))) {
                    openUserCentreWeb("gss://user/profile");
                    HashMap<String, Boolean> stringBooleanHashMap = getLiveViewModel().getRedDotDataCache().getValue();
                    if (stringBooleanHashMap != null) {
                        Boolean aBoolean = stringBooleanHashMap.get("user_profile_red_dot");
                        if (aBoolean != null && aBoolean) {
                            stringBooleanHashMap.put("user_profile_red_dot", false);
                            getLiveViewModel().getRedDotDataCache().setValue(stringBooleanHashMap);
                            liveViewHelper.saveRedDotStatus(stringBooleanHashMap);
                        }
                    }
                } else if (TextUtils.equals(value, getString("gss_res_perk_settings_string"))) {
                    HashMap<String, Boolean> stringBooleanHashMap = getLiveViewModel().getRedDotDataCache().getValue();
                    if (stringBooleanHashMap != null) {
                        stringBooleanHashMap.put("user_privilege_red_dot", false);
                        getLiveViewModel().getRedDotDataCache().setValue(stringBooleanHashMap);
                    }
                    DialogHelperInstance.getInstance().showPerkSettingDialog(getContext());
                } else if (TextUtils.equals(value, getString("gss_res_Mini_streamer"))) {
                    HashMap<String, Boolean> stringBooleanHashMap = getLiveViewModel().getRedDotDataCache().getValue();
                    if (stringBooleanHashMap != null) {
                        Boolean value1 = stringBooleanHashMap.get("user_mini_streamer_red_dot");
                        if (value1 != null && value1) {
                            stringBooleanHashMap.put("user_mini_streamer_red_dot", false);
                            getLiveViewModel().getRedDotDataCache().setValue(stringBooleanHashMap);
                            liveViewHelper.saveRedDotStatus(stringBooleanHashMap);
                        }
                    }
                    if (miniStreamerDialog == null) {
                        miniStreamerDialog = new LiveMiniStreamerDialog(getContext());
                        miniStreamerDialog.setWebViewInfoInterface(this);
                        miniStreamerDialog.setFrameLayoutClickListener(view -> {
                            if (miniStreamerDialog != null) {
                                miniStreamerDialog.dismiss();
                            }
                        });
                    }
                    miniStreamerDialog.show(GSSLib.H5_BASE_URL + "/gameLive/ministreamer?token=" + GSSLib.getAccessToken());
                }
            }
        });
        int itemContentWidth = adapter.getMeasureView();
        mReportMenu.setAdapter(adapter);
        if (liveViewModel.getRedDotDataCache().getValue() != null) {
            Set<String> strings = liveViewModel.getRedDotDataCache().getValue().keySet();
            for (String s : strings) {
                Log.e("aaa", "k" + s + "-" + liveViewModel.getRedDotDataCache().getValue().get(s));
            }
        }
        mReportMenu.setWidth(itemContentWidth);
        mReportMenu.setAnchorView(anchor);
        int xOffset = -(itemContentWidth - anchor.getWidth()) / 2;
        mReportMenu.setHorizontalOffset(xOffset);
        mReportMenu.setModal(false);
        mReportMenu.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        mReportMenu.setOnDismissListener(() -> reportMenuDismiss());
        mReportMenu.show();
        LoganHelper.IXPlayerModuleReport("ReportMenuClick", "ShowReportMenu");
    }

    private void showDealHistory(String url) {
        if (mDealHistoryDialog == null) {
            mDealHistoryDialog = new CommonH5Dialog(getContext());
            mDealHistoryDialog.setWebViewId(R.id.web_view_deal_history_dialog);
            mDealHistoryDialog.setWebViewInfoInterface(this);
        }
        mDealHistoryDialog.loadPage(url);

        if (!mDealHistoryDialog.isShowing()) {
            mDealHistoryDialog.show();
        }
    }

    private void reportMenuDismiss() {
        postDelayed(() -> {
            if (mReportMenu != null) {
                mReportMenu.dismiss();
            }
        }, 150);
    }

    private boolean matchFilterVersionCode(RTMGameBoxBean rtmGameBoxBean) {
        boolean isLow = false;
        boolean isHigh = false;
        if (rtmGameBoxBean==null) return false;
        int oVersionCode = DeviceUtils.getSDKversionCode();
        int minVersionCode = 0;
        int maxVersionCode = 0;

        //获取并转换最小的VersionCode
        if (rtmGameBoxBean.getMinVersion()!=null&&!TextUtils.isEmpty(rtmGameBoxBean.getMinVersion().getAndroid())){
            try{
                minVersionCode = Integer.parseInt(rtmGameBoxBean.getMinVersion().getAndroid());
            }catch (NumberFormatException e){
                e.printStackTrace();
            }
            isLow = minVersionCode>oVersionCode;
        }

        //获取并转换最大的VersionCode
        if (rtmGameBoxBean.getMaxVersion()!=null&&!TextUtils.isEmpty(rtmGameBoxBean.getMaxVersion().getAndroid())){
            try{
                maxVersionCode = Integer.parseInt(rtmGameBoxBean.getMaxVersion().getAndroid());
            }catch (NumberFormatException e){
                e.printStackTrace();
            }
            isHigh = maxVersionCode < oVersionCode;
        }

        return isLow || isHigh;
    }

    private void gameBoxMs(RTMStruct.RTMMessage message) {
        //游戏盒子始终保存一条游戏盒子消息
        if (message.messageType == 52) {
            currentMessage = GsonUtils.json2Bean(message.attrs, RTMGameBoxBean.class);
        }
        if (!gameLiveIsPlay) {
            Log.e("aaa", "message::" + gameLiveIsPlay + "-" + (int) message.messageType + "---" + message.attrs);
            return;
        }

        RTMGameBoxBean rtmGameBoxBean = GsonUtils.json2Bean(message.attrs, RTMGameBoxBean.class);
        if (rtmGameBoxBean == null || rtmGameBoxBean.getCreateTime() == 0 || rtmGameBoxBean.getCreateTime() >= curTime) {
            if (rtmGameBoxBean != null) {
                curTime = rtmGameBoxBean.getCreateTime();
            }
        } else {
            return;
        }
        if (matchFilterVersionCode(rtmGameBoxBean)) {
            return;
        }

        //游戏盒子
        if (message.messageType == 53 || message.messageType == 56) {
            Message message1 = new Message();
            message1.what = GAME_BOX_MESSAGE_SEND;
            message1.obj = message.getInfo();
            if (mHandler != null) {
                mHandler.sendMessage(message1);
            }
        }

        if (message.messageType == 57) {
            RTMGameAttrBean rtmGameAttrBean = GsonUtils.json2Bean(message.attrs, RTMGameAttrBean.class);
            if (rtmGameAttrBean != null) {
                Log.e("aaa", "MESSAGE_GAME_BUTTON_SUB_CACHE1");
                String businessMessage = rtmGameAttrBean.getM();
                if (TextUtils.isEmpty(businessMessage)) return;
                try {
                    switch (rtmGameAttrBean.getSubtype()) {
                        case 1: {
                            Log.e("aaa", "MESSAGE_GAME_BUTTON_SUB_CACHE");
                            RTMGameCacheBean rtmGameCacheBean = GsonUtils.json2Bean(businessMessage, RTMGameCacheBean.class);
                            if ((rtmGameCacheBean.channelId == 0 || mDefautlChannel.getChannelID() == rtmGameCacheBean.channelId) && rtmGameCacheBean.openUrl != null && !"".equals(rtmGameCacheBean.openUrl)) {
                                if (mGameBoxManager != null) {
                                    Log.e("aaa", "MESSAGE_GAME_BUTTON_SUB_CACHE:" + rtmGameCacheBean.openUrl);
                                    post(() -> mGameBoxManager.cacheH5(rtmGameCacheBean.openUrl));
                                }
                            }
                            break;
                        }
                        case 4: {
                            Log.e("aaa", "MESSAGE_GAME_BUTTON_SUB_WEB");
                            RTMGameCacheBean rtmGameCacheBean = GsonUtils.json2Bean(businessMessage, RTMGameCacheBean.class);
                            if ((rtmGameCacheBean.channelId == 0 || mDefautlChannel.getChannelID() == rtmGameCacheBean.channelId) && rtmGameCacheBean.openUrl != null && !"".equals(rtmGameCacheBean.openUrl)) {
                                if (mGameBoxManager != null && mGameBoxManager.getGameButton() != null) {
                                    Log.e("aaa", "MESSAGE_GAME_BUTTON_SUB_CACHE:" + rtmGameCacheBean.openUrl);
                                    post(() -> mGameBoxManager.getGameButton().showH5(rtmGameCacheBean.openUrl, null, true));
                                }
                            }
                            break;
                        }
                        case 3: {
                            if (TextUtils.isEmpty(businessMessage)) return;
                            if (rtmGameAttrBean.getChannelId() == mDefautlChannel.getChannelID().longValue()) {
                                List<GameTipBean> gameTipBeanList = GsonUtils.json2Bean(businessMessage, new TypeToken<List<GameTipBean>>() {
                                }.getType());
                                post(() -> {
                                    if (gameTipView == null) {
                                        gameTipView = new GameTipView(mGameButtonGroup);
                                    }
                                    if (mGameBoxManager != null) {
                                        gameTipView.setGameButton(mGameBoxManager.getGameButton());

                                    }
                                    gameTipView.showInfo(gameTipBeanList);
                                });

                            }
                            break;
                        }
                        case 2: {
                            RTMGameClearCacheBean rtmGameClearCacheBean = GsonUtils.json2Bean(businessMessage, RTMGameClearCacheBean.class);
                            if ((rtmGameClearCacheBean.channelId == 0 || mDefautlChannel.getChannelID() == rtmGameClearCacheBean.channelId) && "clearwebview".equals(rtmGameClearCacheBean.action)) {
                                if (mGameBoxManager != null) {
                                    post(() -> mGameBoxManager.clearViews2());
                                }
                            }
                            break;
                        }
                        case 5: {
                            if (giftDialogViewModel != null) {
                                giftDialogViewModel.requestGiftList(getContext(), channelInfoBean != null ? channelInfoBean.getStreamerID() : 0L,
                                        mGiftListDialog != null && mGiftListDialog.isGameUser() ? 1L : 0L);
                            }
                            break;
                        }
                        default:
                            LogHelper.i("", "");
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }

        if (message.messageType == 52) {
            RTMGameBoxBean rtmGameBoxBean1 = GsonUtils.json2Bean(message.attrs, RTMGameBoxBean.class);
            if (rtmGameBoxBean1 != null) {
                currentMessage = rtmGameBoxBean1;
                currentMessage.setRTM(true);
                Message message1 = new Message();
                message1.what = GAME_BOX_MESSAGE;
                message1.obj = rtmGameBoxBean1;
                if (mHandler != null) {
                    mHandler.sendMessage(message1);
                }
            }
        } else if (message.messageType == 54) {
            try {
                JSONObject jsonObject = new JSONObject(message.attrs).optJSONObject("data");
                 if(jsonObject!=null){
                     gameStatus =  jsonObject.optInt("status");
                 }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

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
                    message.what = RTM_OTHER_VIEWER_ENTER_MSG;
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
                if ("ON".equals(rtmmStateShiftBean.getStreamState()) && currentMessage != null) {
                    Log.e("aaa", "stateShiftBean2::" + rtmmStateShiftBean.getStreamState());
                    currentMessage.setRTM(true);
                    Message message = new Message();
                    message.what = GAME_BOX_MESSAGE;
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
                message.what = MSG_RTM_71_DIALOG_REQ;
                mHandler.sendMessage(message);
            } else if (rtmAttrBean.getSubtype() == 72) {
                if (mHandler == null) {
                    return;
                }
                // toast消息
                RTMToastBean toastBean = GsonUtils.json2Bean(rtmAttrBean.getM(), RTMToastBean.class);
                // Subtype 72 forwards a toast bean with code 6072.
                Message message = mHandler.obtainMessage();
                message.obj = toastBean;
                message.what = MSG_RTM_72_TOAST_REQ;
                mHandler.sendMessage(message);
            } else if (rtmAttrBean.getSubtype() == 73) {
                if (mHandler == null) {
                    return;
                }
                // 打开新页面webview
                RTMH5PageBean rtmH5PageBean = GsonUtils.json2Bean(rtmAttrBean.getM(), RTMH5PageBean.class);
                // Subtype 73 forwards a web-page bean with code 6073.
                Message message = mHandler.obtainMessage();
                message.obj = rtmH5PageBean;
                message.what = MSG_RTM_73_H5_REQ;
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
                message.what = MSG_RTM_75_SUBSCRIBE_NOTIFICATION;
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
                message.what = MSG_RTM_70_PM_REQ;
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
        return spannableStringBuilder.replace(index, index + joinSuccess.length(), nickName);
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

    /**
     * Blocks on Glide loads here and in getUserInfoSpannable, which Glide rejects on the main
     * thread, so it must be called from a background thread; only the adapter update moves to the
     * UI thread. The user prefix ends in a colon unless entity.type is 6 or 7. Type 2 appends the
     * chat text, type 6 builds a send line with an optional icon and combo badge, and type 7
     * appends plain text; other types keep only the prefix.
     */
    private void setAnchorMsgBarrageList(List<JsonElement> user, String userName, BarrageEntity entity) {
        SpannableStringBuilder spannable = getUserInfoSpannable(user, userName, entity.type != 6 && entity.type != 7);
        if (entity.type == 2) {
            String text = entity.chatText;
            if (entity.style != null) {
                RTMChatAttrBean.BubbleStyleBean style = entity.style.getBubble();
                if (style == null) {
                    //No bubble, plain colored text
                    spannable.append(text);
                    // The span covers only the appended text. With prefix 'abc: ' (5 chars) and
                    // text 'hi', it runs from 5 to 7, leaving the name's own color intact.
                    spannable.setSpan(new ForegroundColorSpan(ColorUtils.parseColor(entity.style.getColor())),
                            spannable.length() - text.length(), spannable.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    // Copies the bubble's type, color and image and adds the style's text color,
                    // then replaces the bubble and switches the entity to type 5. The text is not
                    // appended on this path, so entity.text holds only the user prefix.
                    RTMChatAttrBean.BubbleStyleBean nbs = new RTMChatAttrBean.BubbleStyleBean(style.getType(),
                            style.getColor(), style.getImage(), entity.style.getColor());
                    entity.style.setBubble(nbs);
                    entity.type = 5;
                }
            } else {
                spannable.append(text);
            }
        } else if (entity.type == 6) {
            // Puts two spaces on each side of the string; the last trailing space becomes the
            // character the gift icon span covers below.
            spannable.append("  ").append(getString("gss_res_send_out_string")).append("  ");//Send out
            if (!TextUtils.isEmpty(entity.url)) {
                try {
                    // The icon is requested at 16dp square, and get() blocks until Glide delivers
                    // it. A failed or interrupted load only prints the stack trace, and the line
                    // is built without an icon.
                    int size = Utils.dp2px(getContext(), 16);
                    Bitmap bitmap = Glide.with(GSSLiveView.this)
                            .asBitmap()
                            .load(entity.url).
                                    submit(size, size).get();
                    // The ImageSpan replaces the single last space, then a fresh space separates
                    // the icon from the chat text appended next.
                    spannable.setSpan(new ImageSpan(getContext(), bitmap), spannable.length() - " ".length(), spannable.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spannable.append(' ');
                } catch (ExecutionException | InterruptedException e) {
                    e.printStackTrace();
                }
            }
            spannable.append(entity.chatText);
            spannable.setSpan(new ForegroundColorSpan(mResources.getColor(R.color.gss_resbarrage_regular_self_author_text_color)),
                    spannable.length() - entity.chatText.length(), spannable.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Only giftStage 3 adds the combo image. The '*' appended with it is the character the
            // ImageSpan covers, sized 34dp by 14dp and aligned to the text bottom.
            if (entity.giftStage == 3) {
                Drawable draw = ContextCompat.getDrawable(getContext(), R.drawable.gss_res_pic_chat_combo);
                if (draw != null) {
                    spannable.append(" *");
                    draw.setBounds(0, 0, Utils.dp2px(getContext(), 34), Utils.dp2px(getContext(), 14));
                    ImageSpan span = new ImageSpan(draw, ImageSpan.ALIGN_BOTTOM);
                    spannable.setSpan(span, spannable.length() - 1, spannable.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        } else if (entity.type == 7 || entity.type == 9) {
            spannable.append(entity.chatText);
        }

        // The text is stored on the entity before the UI post, so the runnable and the adapter see
        // the finished span.
        entity.text = spannable;
        // Adapter changes happen on the UI thread. removeExtraMessage runs before the new entity
        // is added by refreshBarrageRecyclerView.
        ThreadPool.runOnUi(() -> {
            removeExtraMessage();

            if(mBarrageAdapter != null){
                // Only types 2 and 5 go through repetitionChatMsg, and that includes a type 2
                // entity converted to type 5 above.
                if(entity.type == 2 || entity.type == 5){
                    mBarrageAdapter.repetitionChatMsg(entity);
                }
            }

            refreshBarrageRecyclerView(entity, false);//Normal
        });
    }

    /**
     * Builds the prefix from badge elements in list order, then adds the user name in the author
     * color. Each element is read as a JSON object by its type string: '2' is a clickable icon,
     * '1' is colored text and '3' is a score name with an image span; other types add nothing.
     * Like its caller, it blocks on Glide. A null or empty list gives just the name.
     */
    private SpannableStringBuilder getUserInfoSpannable(List<JsonElement> userInfo, String userName, boolean maohao) {
        // All badge images are requested at this height, with the width passed as 0.
        int targetSize = Utils.dp2px(getContext(), 14);
        SpannableStringBuilder spannable = new SpannableStringBuilder();
        if (userInfo != null && !userInfo.isEmpty()) {
            for (JsonElement element : userInfo) {
                JsonObject object = element.getAsJsonObject();
                String type = object.get("type").getAsString();
                if (TextUtils.equals(type, "2")) {
                    String icon = "";
                    if (object.has("value")) {
                        icon = object.get("value").getAsString();
                    }
                    //Load the icon
                    if (!TextUtils.isEmpty(icon)) {
                        try {
                            // The placeholder space is appended before the load so the ImageSpan
                            // has a character to cover. If the load fails, the space stays as
                            // plain text.
                            spannable.append(" ");
                            Bitmap bitmap = Glide.with(GSSLiveView.this)
                                    .asBitmap()
                                    .load(icon)
                                    .submit(0, targetSize).get();
                            // A null or recycled bitmap leaves the placeholder without an image
                            // and skips the click span and the trailing space.
                            if (bitmap != null && !bitmap.isRecycled()) {
                                LogHelper.i(TAG, "flag bitmap size ,with =" + bitmap.getWidth() + ",height =" + bitmap.getHeight() + ", target height =" + targetSize);
                                spannable.setSpan(new ImageSpan(getContext(), bitmap), spannable.length() - " ".length(), spannable.length(),
                                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                                String click = "";
                                if (object.has("click")) {
                                    click = object.get("click").getAsString();
                                }
                                //return url
                                if (!TextUtils.isEmpty(click)) {
                                    String finalClick = click;
                                    // The click span covers the same placeholder character as the
                                    // image, so tapping the icon passes the click value to
                                    // openUserCentreWeb.
                                    spannable.setSpan(new ClickableSpan() {
                                        @Override
                                        public void onClick(@NonNull View view) {
                                            openUserCentreWeb(finalClick);
                                        }

                                        @Override
                                        public void updateDrawState(@NonNull TextPaint ds) {
                                            // Text under the span uses the paint's link color with
                                            // underlining switched off.
                                            ds.setColor(ds.linkColor);
                                            ds.setUnderlineText(false);
                                        }
                                    }, spannable.length() - " ".length(), spannable.length(),
                                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                }

                                spannable.append(' ');// Add some blanks here to change the style
                            }

                        } catch (ExecutionException | InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                } else if (TextUtils.equals(type, "1")) {//Colored text
                    String color = "";
                    String value = "";
                    if (object.has("color")) {
                        color = object.get("color").getAsString();
                    }
                    if (object.has("value")) {
                        value = object.get("value").getAsString();
                    }
                    // Both color and value must be non-empty, otherwise the element adds nothing,
                    // not even a space.
                    if (!TextUtils.isEmpty(color) && !TextUtils.isEmpty(value)) {
                        spannable.append(value);
                        int textColor = ColorUtils.parseColor(color);
                        spannable.setSpan(new ForegroundColorSpan(textColor),
                                spannable.length() - value.length(), spannable.length(),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        spannable.append(' ');// Add some blanks here to change the style
                    }
                } else if (TextUtils.equals(type, "3")) {
                    String scoreIcon = "";
                    if (object.has("scoreIcon")) {
                        scoreIcon = object.get("scoreIcon").getAsString();
                    }
                    String scoreName = "";
                    if (object.has("scoreName")) {
                        scoreName = object.get("scoreName").getAsString();
                    }
                    if (!TextUtils.isEmpty(scoreIcon) && !TextUtils.isEmpty(scoreName)) {
                        try {
                            // The score name is appended first and becomes the range of the
                            // ImageBackgroundSpan, instead of a placeholder space. If the load
                            // fails, the name stays as plain text.
                            spannable.append(scoreName);
                            Bitmap bitmap = Glide.with(GSSLiveView.this)
                                    .asBitmap()
                                    .load(scoreIcon)
                                    .submit(0, targetSize).get();
                            if (bitmap != null && !bitmap.isRecycled()) {
                                spannable.setSpan(new ImageBackgroundSpan(getContext(), bitmap), spannable.length() - scoreName.length(), spannable.length(),
                                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                spannable.append(' ');// Add some blanks here to change the style
                            }
                        } catch (ExecutionException | InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

        }
        // When maohao is true, 'abc' becomes 'abc: ', and the color span below covers all five
        // characters.
        if (maohao) {
            userName = userName + ": ";//Colon is the default
        }
        spannable.append(userName);
        spannable.setSpan(new ForegroundColorSpan(mResources.getColor(R.color.gss_resbarrage_regular_self_author_text_color)),
                spannable.length() - userName.length(), spannable.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    /**
     * Posted to the view's queue so network callbacks on any thread can call it.
     */
    private void clearInput(){
        post(()-> {
            if (mInputBoxDialog != null) {
                //used to clear input
                mInputBoxDialog.clearInput();
            }
        });
    }

    /**
     * Shows the toast centered over videoPlayLayout, posted so callers on other threads can use
     * it.
     */
    private void toastShort(String message){
        post(()-> ToastUtils.toastVideoCenter(getContext(),videoPlayLayout,message));
    }

    /**
     * Unlike the helpers above, this is not posted and does not check mPlayerView for null.
     */
    private void setAuthError(String message){
        mPlayerView.updatePlayerEndStatus(message);
    }

    /**
     * Stores the owner first, then calls getLiveViewModel and passes the owner to whichever of the
     * chat and player views exist.
     */
    public void initData(LifecycleOwner owner) {
        this.owner = owner;
        getLiveViewModel();
        if (this.mChatView != null) {
            this.mChatView.initData(owner);
        }
        if (this.mPlayerView != null) {
            this.mPlayerView.initData(owner);
        }
    }

    /**
     * The Agora engine is created from the auth bean's app ID and reaches the player only when
     * both are non-null. If GSSLib has no auth bean, the player gets no engine. The remaining
     * steps still run in order: streaming status set to video, gift data and dialog prepared,
     * message 13 sent, red-dot data loaded, RTM callback registered.
     */
    public void setAuthed(ChannelInfoBean channelInfoBean) {
        this.channelInfoBean = channelInfoBean;
        //init agora sdk
        AuthBean authBean = GSSLib.getAuthBean();
        if (authBean != null) {
            RtcEngine mInstance = AgoraVideoInstance.getInstance().initStreamComponent(getContext(),  authBean.getAgoraAppID());
            if (mInstance != null) {
                mPlayerView.init(mInstance);
            }
        }
        GSSLib.setStreamingStatus(GSSLib.StreamingStatus.GSS_StreamingStatus_Video);

        giftListEntity();
        initGiftDialog();
        if (mHandler != null) {
            Message msg = mHandler.obtainMessage();
            msg.what = REQ_TASK_SUCCESS;
            mHandler.sendMessage(msg);
        }
        if (liveViewHelper != null) {
            liveViewHelper.initRedDotData();
        }

        if (GssRTMClient.getInstance().getRTMQuestProcessor() != null) {
            GssRTMClient.getInstance().getRTMQuestProcessor().addCallback(mRtmMessageCallback);
        }
    }

    /**
     * join channel
     */
    private void joinChannel(Long channelID, boolean fromAudio2Video) {
        // A null ID returns before any state changes, leaving selectChannelId and any earlier
        // request untouched.
        if (channelID == null) {
            return;
        }
        this.selectChannelId = channelID;
        mIsChatError = false;
        JoinChannelBody body = new JoinChannelBody();
        body.channelID = channelID;
        // Only the most recent request is kept in joinChannelRequst; an earlier one is
        // overwritten.
        joinChannelRequst = RequestClient.getApi(AuthApi.class, mContext).joinChannel(body);
        if (!fromAudio2Video) {
            // Clear channel information first
            post(() -> getLiveViewModel().getChannelInfoMutableLiveData().setValue(null));

            // A normal join goes to channelInitCallback. The audio-to-video path skips clearing
            // the channel info and uses fromAudio2VideoCallback.
            joinChannelRequst.enqueue(channelInitCallback);
        } else {
            joinChannelRequst.enqueue(fromAudio2VideoCallback);
        }
    }

    /**
     * Puts the video view and its related widgets into the offline state
     */
    private void liveVideoOfflineStatue() {
        // All resets run together on the UI thread in this order, each behind a null check, so
        // callbacks on other threads may call this.
        post(()->{
            if (mPlayerView != null) {
                mPlayerView.updatePlayerOfflineStatus();
            }
            if (mGameBoxManager != null) {
                mGameBoxManager.clearViews();
            }
            if (mBarrageAdapter != null) {
                mBarrageAdapter.clearSteamerId();
                mBarrageAdapter.notifyDataSetChanged();
            }
            refreshRankList();
            resetRightInputBtnText();
            if (gameTipView != null) {
                gameTipView.clearInfoData();
            }
        });
    }

    /**
     * The error message is parsed as JSON with button and content strings. If parsing fails or
     * either key is missing, only the stack trace is printed and no dialog appears.
     */
    private void joinChannelError(ChannelBean info) {
        String message = info.getMessage();
        String button, content;
        try {
            JSONObject object = new JSONObject(message);
            button = object.getString("button");
            content = object.getString("content");
            post(()-> showWarningDialog(content,button));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * exit channel
     */
    private void leaveChannel(Long channelID) {
        // Game views are cleared and mJoinChannelResult is reset before the request is sent, so
        // local state reads as not joined even if the leave call fails.
        if (mGameBoxManager != null) {
            mGameBoxManager.clearViews();
        }
        JoinChannelBody body = new JoinChannelBody();
        body.channelID = channelID;
        mJoinChannelResult = false;
        // The stream ID in GSSLib is cleared only when the server reports success. Every failure
        // is logged and reported; HTTP and network failures also go to toastShortDebugMode.
        RequestClient.getApi(AuthApi.class, mContext).leaveChannel(GSSLib.getAccessToken(), body).enqueue(new retrofit2.Callback<BaseModel<Object>>() {
            @Override
            public void onResponse(Call<BaseModel<Object>> call, Response<BaseModel<Object>> response) {
                if (response.isSuccessful() && response.body() != null) {
                    BaseModel<Object> content = response.body();
                    if (content.isSuccess()) {
                        // clear stream ID
                        GSSLib.setStreamId("");
                        LoganHelper.DataStoreModuleReport("LeaveChannel", "SUCCESS: " + response.toString());
                    } else {
                        LogHelper.e(TAG, content.getMessage());
                        LoganHelper.DataStoreModuleReport("LeaveChannel", "ERROR: message =" + content.getMessage());
                    }
                } else {
                    LogHelper.e(TAG, response.message());
                    LoganHelper.DataStoreModuleReport("LeaveChannel", "ERROR: message =" + response.message());
                    toastShortDebugMode(response.message());
                }
            }

            @Override
            public void onFailure(Call<BaseModel<Object>> call, Throwable t) {
                LogHelper.e(TAG, t.getMessage());
                LoganHelper.DataStoreModuleReport("LeaveChannel", "NetworkError: message =" + t.getMessage());
                toastShortDebugMode(t.getMessage());
            }
        });
    }

    /**
     * Refreshes mDefautlChannel's ID, not selectChannelId.
     */
    private void getMaintenanceMessage() {
        JoinChannelBody body = new JoinChannelBody();
        body.channelID = mDefautlChannel.getChannelID();
        RequestClient.getApi(AuthApi.class, mContext).refreshChannel(GSSLib.getAccessToken(), body).enqueue(new retrofit2.Callback<ChannelBean>() {
            @Override
            public void onResponse(Call<ChannelBean> call, Response<ChannelBean> response) {
                if (response.isSuccessful() && response.body() != null) {
                    ChannelBean info = response.body();
                    // channel maintenance: show the maintenance message
                    if (info.getCode().intValue() == 20022) {
                        if (mHandler == null) return;
                        // Pending what-17 messages are removed first, so repeated refresh
                        // responses leave only the latest message text queued.
                        mHandler.removeMessages(REQ_MAINTENANCE_MODE);
                        Message message = mHandler.obtainMessage();
                        message.what = REQ_MAINTENANCE_MODE;
                        message.obj = info.getMessage();
                        mHandler.sendMessage(message);
                    }
                }
            }

            // Network failures are ignored, and no message is sent.
            @Override
            public void onFailure(Call<ChannelBean> call, Throwable t) {

            }
        });
    }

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

                            String mAgoraToken = data.getAgoraToken();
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
                            sendUpdatePlayerMsg(UPDATE_PLAYER_REFRESHCHANNEL);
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
                        mHandler.removeMessages(REQ_MAINTENANCE_MODE);
                        Message msg = mHandler.obtainMessage();
                        msg.what = REQ_MAINTENANCE_MODE;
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

        mHandler.removeMessages(SHOW_EXIT_NOTICE_DIALOG_MSG);
        Message message = mHandler.obtainMessage();
        message.what = SHOW_EXIT_NOTICE_DIALOG_MSG;
        message.obj = msg;
        mHandler.sendMessage(message);
    }

    private void sendJoinChannelSuccess() {
        // The RTT request is sent before the handler check, so it still goes out after closeLive.
        GssRTMClient.getInstance().requestRTT(5);

        if (mHandler == null) return;
        // Message 4097 carries no payload.
        mHandler.removeMessages(JOIN_CHANNEL_MSG_SUCCESS);
        mHandler.sendEmptyMessage(JOIN_CHANNEL_MSG_SUCCESS);
    }

    private void sendJoinChannelErrorMsg(String msg) {
        if (mHandler == null) return;
        mHandler.removeMessages(JOIN_CHANNEL_MSG_ERROR_VIEW);
        Message message = mHandler.obtainMessage();
        message.what = JOIN_CHANNEL_MSG_ERROR_VIEW;
        message.obj = msg;
        mHandler.sendMessage(message);
    }

    private void sendJoinChannelAnchorLeave() {
        if (mHandler == null) return;
        mHandler.removeMessages(JOIN_CHANNEL_MSG_ANOCHOR_LEAVE);
        Message message = mHandler.obtainMessage();
        message.what = JOIN_CHANNEL_MSG_ANOCHOR_LEAVE;
        mHandler.sendMessage(message);
    }

    private void sendUpdatePlayerMsg(int target) {
        if (mHandler == null) return;
        mHandler.removeMessages(UPDATE_PLAYER);
        Message message = mHandler.obtainMessage();
        message.what = UPDATE_PLAYER;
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

    /**
     * A null bean is ignored. For code "5" with msg "Declined", the gift list is dismissed,
     * "Declined(5)" is shown, the failure is logged and the bean is still passed to the gift list.
     * Code "-10000" is only logged.
     */
    public void setBillResult(BillBean billBeanMutableLiveData) {
        if (billBeanMutableLiveData != null) {
            String code = billBeanMutableLiveData.getCode();
            String msg = billBeanMutableLiveData.getMsg();
            // Non-zero code: payment failed
            if (!TextUtils.equals(code, "0")) {
                // Code "-10000" or an empty message skips the error dialog, but the failure is
                // still logged below.
                if (!TextUtils.equals(code, "-10000")) {
                    if (!TextUtils.isEmpty(msg)) {
                        if (mGiftListDialog != null) {
                            mGiftListDialog.dismiss();
                        }
                        // A single error dialog is created lazily and reused for later failures.
                        if (mPayerrorDialog == null) {
                            mPayerrorDialog = new PayerrorDialog(getContext());
                        }
                        mPayerrorDialog.show(msg + "(" + code + ")");
                    }
                }
                LoganHelper.DataStoreModuleReport("rechargeList", "pay for " + billBeanMutableLiveData.getProductId() + " failure for " + code + " error");
            }
            // Success and ordinary failures both reach the gift list; only "-10000" is withheld.
            if (!TextUtils.equals(code, "-10000")) {
                if (mGiftListDialog != null) {
                    mGiftListDialog.setBillResult(billBeanMutableLiveData);
                }
            }
        }
    }

    /**
     * The shutDownLive listener is attached only when the dialog is first created. A warning
     * arriving while one is already visible is dropped, not queued.
     */
    private void showWarningDialog(String title, String msg) {
        if (warningDialog == null) {
            warningDialog = new WarningDialog(getContext());
            warningDialog.setWarningListener(this::shutDownLive);
        }
        if (!warningDialog.isShowing()) {
            warningDialog.showDialog(title, msg);
        }
    }

    /**
     * Caching liveViewModel means the observers are registered only once per view.
     * ViewModelProvider returns the same LiveViewModel for every caller that uses the global
     * store.
     */
    private LiveViewModel getLiveViewModel() {
        if (liveViewModel == null) {
            ViewModelProvider.NewInstanceFactory factory = new ViewModelProvider.NewInstanceFactory();
            liveViewModel = new ViewModelProvider(GSSLib.globalViewModelStore, factory).get(LiveViewModel.class);
            liveViewModel.getSubsLiveDataCache().observe(owner, this::subscribeState);
            liveViewModel.getRedDotDataCache().observe(owner, this::redDotData);
            liveViewModel.getPrivilegeDataCache().observe(owner, this::privilegeData);
            liveViewModel.getBillBeanMutableLiveData().observe(owner, this::setBillResult);
        }
        return liveViewModel;
    }

    /**
     * The dialog's animation is ended only when the result succeeded and a dialog exists.
     */
    private void privilegeData(BaseModel<PrivilegeBean> liveBean) {
        if (liveBean != null && liveBean.isSuccess() && privilegeDialogView != null) {
            privilegeDialogView.onAnimationEnd();
        }
    }

    /**
     * Any true value shows the dot. For {"a":false,"b":true} the loop stops at "b" and sets
     * VISIBLE. An empty map, or one holding only false or null values, sets GONE.
     */
    private void redDotData(HashMap<String, Boolean> liveData) {
        if (liveData == null) return;
        boolean isShowRedDot = false;
        Iterator<Map.Entry<String, Boolean>> iterator = liveData.entrySet().iterator();
        while (iterator.hasNext()) {
            Boolean itemShow = iterator.next().getValue();
            if (itemShow != null && itemShow) {
                isShowRedDot = true;
                break;
            }
        }
        reportRedDotView.setVisibility(isShowRedDot ? View.VISIBLE : View.GONE);
    }

    /**
     * Barrage items whose streamer appears as subscribed are updated first; then the default
     * channel's status is broadcast to the web tabs.
     */
    private void subscribeState(HashMap<Long, Boolean> liveData) {
        if (liveData == null) return;
        if (mBarrageAdapter != null) {
            List<BarrageEntity> barrageEntities = mBarrageAdapter.getDataList();
            boolean isChanged = false;
            for (BarrageEntity item : barrageEntities) {
                if (!TextUtils.isEmpty(item.streamerId)) {
                    // A non-numeric streamerId makes Long.parseLong throw NumberFormatException.
                    long streamerIdLong = Long.parseLong(item.streamerId);
                    if (liveData.containsKey(streamerIdLong)) {
                        Boolean itemSubscribe = liveData.get(streamerIdLong);
                        if (itemSubscribe != null && itemSubscribe) {
                            // Clearing streamerId marks the item as handled, so the isEmpty check
                            // skips it on later updates.
                            item.streamerId = null;
                            isChanged = true;
                        }
                    }
                }
            }
            // The adapter is refreshed only when at least one item changed, which avoids redundant
            // redraws.
            if (isChanged) {
                mBarrageAdapter.notifyDataSetChanged();
            }
        }

        // The broadcast runs even when mBarrageAdapter is null, as long as the default channel has
        // a stream ID.
        if (this.mDefautlChannel != null && !TextUtils.isEmpty(this.mDefautlChannel.getStreamID())) {
            long streamerIdLong = Long.parseLong(this.mDefautlChannel.getStreamID());
            Boolean itemSubscribe = liveData.get(streamerIdLong);
            JSONObject data = null;
            JSONObject json = new JSONObject();
            try {
                json.put("streamerId", streamerIdLong);
                // A stream ID missing from the map reports false. For stream ID "42" and map
                // {42:true}, the payload is {"streamerId":42,"status":true}.
                json.put("status", itemSubscribe != null ? itemSubscribe : false);
                data = json;
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Only CompatWebView tabs receive the event. If building the JSON failed, data stays
            // null and null is sent.
            for (View view : mTabViews) {
                if (view instanceof CompatWebView) {
                    ((CompatWebView) view).eventExecute("Subscribe_Status_Change", data);
                }
            }
        }
    }

    @Override
    public void closeLoading(CompatWebView webView, String url) {
    }

    @Override
    public void rtm(CompatWebView webView, String type, String data) {
    }

    @Override
    public void switchScreenStatus() {
        // The flag is toggled before either zoom call, so both the view and the control layout
        // receive the new state. Starting from false, the first call sends true.
        mIsFullScreen = !mIsFullScreen;
        zoomPlayer(mIsFullScreen);
        if (mPlayerControlLayout != null) {
            mPlayerControlLayout.zoomPlayer(mIsFullScreen);
        }
    }

    private void toastShortDebugMode(String msg) {
    }


}
