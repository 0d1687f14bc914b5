/*
 * Holds the state of a live-stream screen built as a FrameLayout: the video player view and its
 * control layout, the barrage chat list, a tabbed ViewPager, web views, game box widgets, many
 * dialogs and queues for gift animations and H5 pages. Because the class implements the player,
 * web view, lottery, barrage click and player-view callback interfaces, those components call back
 * into this one object and can read and change the flags and views held here. Integer message
 * codes are kept next to a Handler field, so work that arrives as messages shares the same fields.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import com.evnerio.mobmedia.creeksdk.creeklibrary.adapter.BarrageAdapter;
import com.evnerio.mobmedia.creeksdk.creeklibrary.adapter.StickerListAdapter;
import com.evnerio.mobmedia.creeksdk.creeklibrary.bean.BarrageEntity;
import com.evnerio.mobmedia.creeksdk.creeklibrary.bean.ChannelInfoBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.channel.ChannelInfo;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.ChannelBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.rtmbean.RTMGameBoxBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.rtmbean.RTMLotteryBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.listener.WebViewInfoInterface;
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
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.TreasureBoxDialog;
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.agora.AgoraVideoView;
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.dialog.WarningDialog;
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.gift.GiftRootLayout;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.DoubleClickListener;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LiveViewHelper;
import com.evnerio.mobmedia.creeksdk.creeklibrary.viewmodel.GiftDialogViewModel;
import com.evnerio.mobmedia.creeksdk.creeklibrary.viewmodel.LiveViewModel;
import com.evnerio.mobmedia.creeksdk.creeklibrary.widget.LotteryView;
import com.evnerio.mobmedia.creeksdk.creeklibrary.widget.gamebutton.GameBoxManager;
import com.evnerio.mobmedia.creeksdk.creeklibrary.widget.gamebutton.LinearGameBoxView;
import com.tencent.qgame.animplayer.AnimView;

import java.io.File;
import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;

/**
 * Each implemented interface lets a different child component hand events to this view, so any of
 * them may run against state set by the others.
 */
public class GSSLiveView extends FrameLayout implements PlayerControlListener, WebViewInfoInterface, LotteryView.LotteryListener, BarrageAdapter.BarrageOnclickListener, AgoraVideoView.PlayerViewInterface {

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
    /**
     * Final but not static, so each instance must assign it exactly once during construction.
     */
    private final String TAG;

    private final String H5_RANK_PATH;
    private final String H5_SCHEDULE_PATH;
    private final String H5_REWARD_PATH;
    private final String PAY_ACCOUNT_NOT_BUND_ERROR_MAGIC_CODE;
    private final String PAY_ACCOUNT_NOT_BUND_SUCCESS_MAGIC_CODE;

    /**
     * Blank finals: Java requires every constructor to assign each of these message codes exactly
     * once, and no later code can change them.
     */
    private final int UPDATE_PLAYER;
    private final int JOIN_CHANNEL_MSG_SUCCESS;
    private final int JOIN_LOTTERY_MESSAGE;
    private final int GAME_BOX_MESSAGE;
    private final int GAME_BOX_MESSAGE_SEND;
    private final int JOIN_CHANNEL_MSG_ERROR_VIEW;
    private final int JOIN_CHANNEL_MSG_ANOCHOR_LEAVE;

    /**
     * Also a blank final, so it is fixed once construction ends.
     */
    private final int SHOW_EXIT_NOTICE_DIALOG_MSG;
    /** RTM 登录成功 **/
    private final int RTM_ENTER_ROOM_SUCCESS;
    /** RTM 登录失败 **/
    private final int RTM_ENTER_ROOM_FAILED;

    /**
     * gift info
     */
    private final int RTM_GIFT_INFO;

    /**
     * 直播间其他用户变更广播
     */
    private final int RTM_OTHER_VIEWER_ENTER_MSG;
    /**
     * gift animation
     */
    private final int MSG_GIFT_ANIME;

    /**
     * 收到直播间70号消息
     */
    private final int MSG_RTM_70_PM_REQ;


    /**
     * 收到71号消息
     */
    private final int MSG_RTM_71_DIALOG_REQ;
    /**
     * 收到72号消息
     */
    private final int MSG_RTM_72_TOAST_REQ;
    /**
     * 收到73号消息
     */
    private final int MSG_RTM_73_H5_REQ;
    /** 收到73号消息处理后，显示h5对话框 */
    private final int MSG_RTM_73_H5_SHOW_PAGE;

    /**
     * Follows the numbered 70 to 73 message codes and is likewise set once per instance.
     */
    private final int MSG_RTM_75_SUBSCRIBE_NOTIFICATION;

    /**
     * Held per instance, so any limit on shown chat items is fixed once the view is built.
     */
    private final int CHAT_MESSAGE_DISPLAY_MAX_COUNT;


    private boolean mIsReceivedWelcomeInfo;
    /**
     * A long, so time values stored here do not overflow as an int would.
     */
    private long mSendBtnClickLastTime;
    /**
     * The map reference is final, but its entries can still change; a get on an absent key returns
     * null, so unboxing that result to boolean throws a NullPointerException.
     */
    private final HashMap<String, Boolean> chatRecordMap;
    /**
     * Declared without a modifier, like mJoinChannelResult and mLastChannelId, so other classes in
     * the same package can read and write it directly.
     */
    boolean mIsJoiningAgoraChannel;
    private int mAgoraStreamId;
    private boolean mIsPausedBeforeAcitivityPaused;
    boolean mJoinChannelResult;
    long mLastChannelId;
    private boolean mIsChangingRoom;
    private final StickerListAdapter.OnItemClickListener mStickerClickListener;
    private boolean mIsChatError;
    /**
     * Not final, so the handler can be replaced; messages it receives are told apart by the int
     * codes declared above.
     */
    private Handler mHandler;
    /** RTMQuestProcessor callbacks */
    private final RTMQuestProcessor.Callback mRtmMessageCallback;
    /**
     * Final callbacks are created once per view and can be handed to each new request.
     */
    private final retrofit2.Callback<ChannelBean> fromAudio2VideoCallback;
    private final retrofit2.Callback<ChannelBean> channelInitCallback;
    boolean hasDialogInAudioMode;
    private final DoubleClickListener doubleClickListener;
    private RelativeLayout mRightTabContainer;
    private TextView mRankingTabBtn;
    private TextView mScheduleTabBtn;
    private TextView mLiveTabBtn;
    private TextView mChatScrollBtn;
    private boolean mIsChatScrollBtnLastShow;
    private TextView mRightInputBtn;

    /**
     * The pager shows views from this list through mPagerAdapter, so changes to the list take
     * effect only once the adapter reflects them.
     */
    private List<View> mTabViews;
    private ViewPager mTabViewPager;
    private PagerAdapter mPagerAdapter;
    private boolean mIsRankingTabBtnClicked;
    /**
     * An index into mResolutions, so it must stay between zero and the list size minus one when
     * used to read it.
     */
    private int mResolutionListSelectedPosition;
    private List<String> mResolutions;
    private List<Integer> mExoPlayerMaxBitrates;

    private boolean mIsFullScreen;
    private RelativeLayout mRightPartContainer;
    private ImageView mRightPartGift;
    boolean mIsMaintenanceMode;
    private boolean isGameHost;
    /**
     * Not final, so it is replaced whenever new lottery data is stored, and may be null before any
     * arrives.
     */
    private RTMLotteryBean lotteryBean;
    private LotteryView lotteryView;
    private GameTipView gameTipView;
    private View reportRedDotView;
    PayerrorDialog mPayerrorDialog;

    private LifecycleOwner owner;
    private final ChannelInfo mDefautlChannel;
    private LiveViewModel liveViewModel;
    private GiftDialogViewModel giftDialogViewModel;
    private final LiveViewHelper liveViewHelper;
    /**
     * A retrofit Call runs only once, whether executed or enqueued, so each new join needs a new
     * Call stored here.
     */
    Call<ChannelBean> joinChannelRequst;
    private GiftListDialog mGiftListDialog;

    private final Context mContext;
    private final Resources mResources;
    private CommonH5Dialog mCommonH5Dialog;

    private long curTime;
    private final int UPDATE_PLAYER_JOINCHANNEL;
    private final int UPDATE_PLAYER_REFRESHCHANNEL;
    AnimView mAnimView;
    FrameLayout mGifContainer;
    /**
     * ArrayDeque allows no null elements, so only non-null AnimeBundle objects can be queued.
     */
    private ArrayDeque<AnimeBundle> mAnimFiles;

    /**
     * A non-static inner class, so each bundle keeps a reference to the GSSLiveView that created
     * it.
     */
    private class AnimeBundle {
        public boolean localSwitch;
        public File animeFile;
        public int loop;
    }

    /**
     * Package-private, so only code in this package can name these two states.
     */
    enum ActivityStatus {
        RESUMED,
        PAUSED
    }

    private ActivityStatus mActivityState;

    /**
     * These three panel containers are final, so they are assigned once while the view is built
     * and never swapped afterwards.
     */
    private final LinearLayout mFunPanelSmallScreenContainer;
    private final LinearLayout mFunPanel;
    private final LinearLayout mFunPanelFullScreenContainer;

    private BarrageAdapter mBarrageAdapter;
    private List<BarrageEntity> mBarrageMsgList;
    private RecyclerView mBarrageRecycler;
    private LinearLayoutManager mLinearLayoutManager;
    /**
     * Stores a position taken from the barrage list, valid only while mBarrageMsgList still has
     * that many items.
     */
    private int mLastVisibleItemPosition;
    private CompatChatView mChatView;
    private CompatWebView mRankView;
    private InputBoxDialog mInputBoxDialog;

    private View mControlChannelLayout;
    private ViewGroup mControllerPanel;
    private Animation mControllerPanelAnimationIn;
    private Animation mControllerPanelAnimationOut;
    private View mControllerPanelBg;
    private View mControllerTitleLayout;
    private ImageView mPauseBtn;
    private GSSPlayerControlLayout mPlayerControlLayout;
    private AgoraVideoView mPlayerView;
    private FrameLayout videoPlayLayout;
    private LinearLayout mLiveContextLayout;

    private GameBoxManager mGameBoxManager;
    private FrameLayout mGameButtonGroup;
    private LinearGameBoxView mLinearGameBoxView;
    private GiftGrabPageView mGiftGrabContainer;
    private GiftBoxAnimationView giftBoxAnimationView;

    private MaintenanceDialog mMaintenanceDialog;
    private ReportDialog mReportDialog;
    private GSSListPopupWindow mReportMenu;
    private SettingsDialog mSettingsDialog;
    private TreasureBoxDialog mTreasureBoxDialog;
    private long selectChannelId;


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
     * Compile-time constants, unlike the per-instance message codes above; 13 to 17 are
     * consecutive, one value for each outcome the names list.
     */
    private static final int REQ_TASK_SUCCESS = 13;
    private static final int REQ_TASK_RTM_FAILED = 14;
    private static final int REQ_TASK_FETCHCHANNEL_FAILED = 15;
    private static final int REQ_TASK_BOTH_FAILED = 16;
    private static final int REQ_MAINTENANCE_MODE = 17;
    private ChannelInfoBean channelInfoBean;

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
    /**
     * Public and mutable like currentMessage, so outside code can set this flag directly.
     */
    public boolean gameLiveIsPlay;
    private GiftRootLayout giftRootLayout;
    /**
     * A second ArrayDeque, so it also rejects null page strings and keeps them in insertion order.
     */
    private ArrayDeque<String> mH5Pages;
    private CommonH5Dialog mDealHistoryDialog;

    private View userCentreLayout;
    /**
     * A separate web view from mRankView, so each keeps its own page content.
     */
    private CompatWebView userCentreWebLayout;
}
