/*
 * Builds the live-stream overlay: a FrameLayout holding the video player, a three-page pager (chat
 * barrage, schedule, ranking), gift buttons, a sticker panel and a queue of H5 pages shown one at
 * a time in a dialog. Float mode and audio mode stop or reconfigure the player, clear animations
 * and greeting messages, and close every dialog through DialogManager. Audio mode reads and writes
 * the shared GSSLib streaming status, so callers must keep that status in step with the player.
 * Sticker data arrives asynchronously and falls back to an empty StickerViewPager on any failure.
 * Gift visibility follows AuthCheckConfig's tip switch.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.integration.webp.decoder.WebpDrawable;
import com.bumptech.glide.integration.webp.decoder.WebpDrawableTransformation;
import com.bumptech.glide.load.resource.bitmap.FitCenter;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.evnerio.mobmedia.creeksdk.creeklibrary.adapter.BarrageAdapter;
import com.evnerio.mobmedia.creeksdk.creeklibrary.adapter.StickerListAdapter;
import com.evnerio.mobmedia.creeksdk.creeklibrary.bean.BarrageEntity;
import com.evnerio.mobmedia.creeksdk.creeklibrary.bean.ChannelInfoBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.channel.ChannelInfo;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.CheckTypeDeserializer;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.RequestClient;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.TypeInterface;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.api.DataApi;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.BaseModel;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.StickerBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.listener.WebViewInfoInterface;
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.CommonH5Dialog;
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.CompatChatView;
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.ExitNoticeDialog;
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.GSSListPopupWindow;
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.GiftListDialog;
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.StickerViewPager;
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.TabIconLayout;
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.agora.AgoraVideoView;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.AuthCheckConfig;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.DialogManager;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LanguageUtils;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LiveViewHelper;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LogHelper;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LoganHelper;
import com.evnerio.mobmedia.creeksdk.creeklibrary.viewmodel.GiftDialogViewModel;
import com.evnerio.mobmedia.creeksdk.creeklibrary.viewmodel.GiftListEntity;
import com.evnerio.mobmedia.creeksdk.creeklibrary.widget.LotteryView;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Implements the player-control, web-view, lottery, barrage-click and Agora player callbacks
 * itself, so those components report straight back to this view instead of to separate listener
 * objects.
 */
public class GSSLiveView extends FrameLayout implements
        PlayerControlListener,
        WebViewInfoInterface,
        LotteryView.LotteryListener,
        BarrageAdapter.BarrageOnclickListener,
        AgoraVideoView.PlayerViewInterface {


    /**
     * Final log tag used by the barrage scroll logging and by the sticker parse-error message.
     */
    private final String TAG;

    private final Context mContext;
    /**
     * Package-private flag; while true, sendGiftClick returns before showing any toast or gift
     * dialog.
     */
    boolean mIsMaintenanceMode;
    /**
     * One-shot request: the next onScrolled call resets it to false and smooth-scrolls back to
     * mLastVisibleItemPosition if that index is still inside the list.
     */
    private boolean mIsRankingTabBtnClicked;
    /**
     * Updated on every barrage scroll event and starts at 0, so a restore before any scroll
     * targets the first message.
     */
    private int mLastVisibleItemPosition;
    private ViewPager mTabViewPager;

    private TextView mLiveTabBtn;
    private TextView mScheduleTabBtn;
    private TextView mRankingTabBtn;

    private PagerAdapter mPagerAdapter;
    /**
     * Pager pages in fixed order: chat at 0, schedule at 1, ranking at 2; onPageSelected and the
     * three tab buttons rely on these indexes.
     */
    private List<View> mTabViews;

    private ViewGroup mControllerPanel;
    private TextView mRightInputBtn;

    private RecyclerView mBarrageRecycler;
    private BarrageAdapter mBarrageAdapter;
    /**
     * Shared by reference with BarrageAdapter, which is built from this same list instance in
     * initTabLayout.
     */
    private List<BarrageEntity> mBarrageMsgList;
    private LinearLayoutManager mLinearLayoutManager;

    private CompatChatView mChatView;

    private ImageView mRightPartGift;

    private GSSPlayerControlLayout mPlayerControlLayout;
    private AgoraVideoView mPlayerView;
    private GSSListPopupWindow mReportMenu;
    private ExitNoticeDialog mExitNoticeDialog;
    private Handler mHandler;
    /**
     * Final, yet every use checks it for null before calling it.
     */
    private final LiveViewHelper liveViewHelper;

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
                FrameLayout progressBar = (FrameLayout) mGifContainer.findViewById(R.id.gif_progress_bar);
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
                FrameLayout progressBar = (FrameLayout) mGifContainer.findViewById(R.id.gif_progress_bar);
                progressBar.setVisibility(GONE);
                viewPager.setAdapter(new StickerViewPager(mContext, null, null));
                tabs.setupWithViewPager(viewPager);
            }
        });

    }

    /**
     * Passed to StickerViewPager only when stickers were parsed; every empty fallback passes null
     * instead.
     */
    private final StickerListAdapter.OnItemClickListener mStickerClickListener;


    /**
     * Holds the gif_progress_bar that both getGifs callbacks look up and hide.
     */
    FrameLayout mGifContainer;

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
     * When true, exitAudioMode shows the exit-notice dialog on its way back to video; these
     * methods never change it.
     */
    boolean hasDialogInAudioMode;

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

    private GiftDialogViewModel giftDialogViewModel;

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
        BaseModel<GiftListEntity> data = (BaseModel) giftDialogViewModel.getGiftListLiveDataCache().getValue();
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

    private CommonH5Dialog mCommonH5Dialog;
    private GiftListDialog mGiftListDialog;
    /**
     * Queue of H5 pages waiting for the shared dialog; the dismiss listener checks it to decide
     * whether to continue.
     */
    private ArrayDeque<String> mH5Pages;
    private FrameLayout mFullScreenGift;
    private ImageView fullScrIcon;
    private boolean mIsFullScreen;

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
                    mHandler.sendEmptyMessageDelayed(6074, 200L);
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
     * Final default channel; exitAudioMode reads its stream id for the follow guide and its
     * channel id when rejoining.
     */
    private final ChannelInfo mDefautlChannel;
    /**
     * Source of the streamer id for the gift-list request; when null, 0L is sent.
     */
    private ChannelInfoBean channelInfoBean;

    /**
     * Sets the localized schedule and ranking labels; the live-tab label is set separately in
     * initTabLayout.
     */
    private void initTextView() {
        mRankingTabBtn.setText(getString("gss_res_tag_ranking"));
        mScheduleTabBtn.setText(getString("gss_res_tag_schedule"));
    }



}
