/*
 * Drives the home screen of the streaming SDK: it authenticates if needed, loads the channel list,
 * previews the selected channel in an embedded Agora player, and can resume a channel in a
 * floating player when the all-channels list is open. Control starts in onStartView, which either
 * reuses an existing auth bean or logs in, then calls getChannelList, which fills the list and
 * calls getChannelInfo for the first channel. Channel details arrive through the HomeViewModel
 * LiveData observed in initData, and channelInfoChange starts the preview. Server error codes and
 * RTM login failure are posted to mHandler, which shows one dialog and then blocks further
 * navigation through isNext. RTM push messages of type 99 are parsed to update feature switches,
 * user info and red-dot state.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.ui.page;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import com.bumptech.glide.Glide;
import com.bumptech.glide.integration.webp.decoder.WebpDrawable;
import com.bumptech.glide.integration.webp.decoder.WebpDrawableTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.fpnn.sdk.ErrorCode;
import com.google.gson.JsonSyntaxException;
import com.rtmsdk.RTMStruct;
import com.evnerio.mobmedia.creeksdk.creeklibrary.GSSLib;
import com.evnerio.mobmedia.creeksdk.creeklibrary.R;
import com.evnerio.mobmedia.creeksdk.creeklibrary.bean.ChannelInfoBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.bean.ChannelInfoList;
import com.evnerio.mobmedia.creeksdk.creeklibrary.bean.OpenVideoBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.bean.PlayerStatus;
import com.evnerio.mobmedia.creeksdk.creeklibrary.channel.ChannelInfo;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.AuthBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.BaseModel;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.ChannelBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.rtmbean.RTMAttrBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.rtmbean.RTMMEnterMsgBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.rtmbean.RTMMStreamConfBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.rtmbean.RTMMaintenanceBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.live.LiveRecListAdapter;
import com.evnerio.mobmedia.creeksdk.creeklibrary.rtm.GssRTMClient;
import com.evnerio.mobmedia.creeksdk.creeklibrary.rtm.RTMQuestProcessor;
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.LiveListAllView;
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.LiveListRecommendView;
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.agora.AgoraVideoInstance;
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.agora.AgoraVideoView;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.AuthCheckConfig;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.BehaviorControllerConfig;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.DialogHelperInstance;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.GsonUtils;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LoganHelper;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.NetworkUtils;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.RequestUtils;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.ToastUtils;
import com.evnerio.mobmedia.creeksdk.creeklibrary.viewmodel.HomeViewModel;

import io.agora.rtc.RtcEngine;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HomePage extends BasePage implements LiveRecListAdapter.ChannelSelectListener, View.OnClickListener, LiveListAllView.LiveListInterface, AgoraVideoView.PlayerViewInterface {

    /**
     * The message "what" used for every init error; arg1 carries one of the three codes below to
     * pick the dialog.
     */
    private static final int MSG_ERROR_INIT_WHAT = 0x100;
    private static final int ERROR_GET_JOIN_CHANNEL_20022 = 0x10001;
    private static final int ERROR_GET_JOIN_CHANNEL_20023 = 0x10002;
    private static final int ERROR_RTM_INIT = 0x10003;

    private LiveListRecommendView channelListView;
    private TextView  subtitleText;
    private HomeViewModel homeViewModel;
    private LiveListAllView mLiveListAllView;
    private View goLiveLayout;
    private View moreLayout;
    /**
     * The channel last passed to getChannelInfo or clicked in the full list; goLivePage, the
     * refresh listener and maintenance pushes all reuse it.
     */
    private ChannelInfoBean channelInfoBean;
    private AgoraVideoView mAgoraPlayerView, floatAgoraPlayer;
    /**
     * Set once by mHandler on the first init error; nothing in this class clears it, so after that
     * isNext always returns false.
     */
    private boolean isInitFailed = false;
    private View mFloatLayout;
    private TextView mFloatContinueText;
    private View mFloatVideoBar, mFloatContinueImage;

    protected HomePage(Context context) {
        super(context);
    }

    @Override
    protected void onCreateView() {
        super.onCreateView();
        setContentView(R.layout.gss_res_home_page_layout);
        initView();
        initData();
    }

    // Shows the first initialization error only; later errors are ignored.
    private final Handler mHandler = new Handler(Looper.getMainLooper()){
        @Override
        public void dispatchMessage(Message msg) {
            // The super call runs first, so any callback attached to the message still runs before
            // the dialog logic.
            super.dispatchMessage(msg);
            if (!isInitFailed && msg.what == MSG_ERROR_INIT_WHAT){
                isInitFailed = true;
                if (msg.arg1 == ERROR_GET_JOIN_CHANNEL_20022){
                    if (msg.obj instanceof String) {
                        // The message text of server code 20022 is shown as the maintenance
                        // dialog body.
                        DialogHelperInstance.getInstance().showMaintenanceDialog(context, (String) msg.obj);
                    }
                } else if (msg.arg1 == ERROR_GET_JOIN_CHANNEL_20023){
                    if (msg.obj instanceof String){
                        JSONObject jsonObject;
                        try {
                            // For code 20023 the message is JSON; both "button" and "content" are
                            // required, and a missing key throws and shows no dialog, though
                            // isInitFailed stays set.
                            jsonObject = new JSONObject((String) msg.obj);
                            String btn = jsonObject.getString("button");
                            String content = jsonObject.getString("content");
                            DialogHelperInstance.getInstance().showWarningDialog(context, content, btn);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else if (msg.arg1 == ERROR_RTM_INIT){
                    // RTM login failure shows the same text both as a dialog offering exit and as
                    // a toast.
                    final String errorStr = getString("gss_res_rtm_login_error");
                    DialogHelperInstance.getInstance().showExitNoticeDialog(context, errorStr);
                    ToastUtils.toastShort(context, errorStr);
                }
            }
        }
    };

    private void initView() {
        TextView goLiveText = findViewById(R.id.tv_go_live_text);
        goLiveText.setText(getString("gss_res_watch_home_live_string"));
        goLiveLayout = findViewById(R.id.ll_go_live_layout);
        goLiveLayout.setOnClickListener(this);
        View closeView = findViewById(R.id.view_home_close_button);
        mLiveListAllView = findViewById(R.id.gss_id_live_all);
        mLiveListAllView.setOwner(this);
        mLiveListAllView.setLiveListInterface(this);
        // Hides the surface before closing streaming so the preview does not stay drawn during
        // teardown.
        closeView.setOnClickListener(view -> {
            LoganHelper.IXPlayerModuleReport("CloseBtnClick", "ShutDownLive");
            if (mAgoraPlayerView != null) {
                mAgoraPlayerView.hideSurfaceView();
            }
            GSSLib.closeGameStreaming();
        });
        moreLayout = findViewById(R.id.fl_channels_more_layout);
        TextView liveText = findViewById(R.id.live_tab);
        liveText.setText(getString("gss_res_live_tab"));
        TextView videoText = findViewById(R.id.video_tab);
        videoText.setText(getString("gss_res_video_tab"));

        boolean isVideoVisible = AuthCheckConfig.getInstance(context).isVideoFunctionOnoff();
        View videoModuleLayout = findViewById(R.id.ll_video_module_layout);
        videoModuleLayout.setVisibility(isVideoVisible ? View.VISIBLE : View.GONE);
        videoModuleLayout.setOnClickListener(this);

        channelListView = findViewById(R.id.fl_channel_list_layout);
        subtitleText = findViewById(R.id.text_sub_title);
        subtitleText.setText(getString("gss_res_watch_all_live_string"));
        mAgoraPlayerView = findViewById(R.id.agora_player_view);
        // Tapping the preview opens the live page for the current channel; the refresh listener
        // re-requests that same channel rather than the whole list.
        mAgoraPlayerView.setOnClickListener(view -> goLivePage());
        mAgoraPlayerView.setRefreshListener(view -> {
            if (channelInfoBean != null) {
                getChannelInfo(channelInfoBean);
            }
        });

        mFloatLayout = findViewById(R.id.fl_agora_float_layout);
        floatAgoraPlayer = findViewById(R.id.avv_agora_video_layout);
        floatAgoraPlayer.setPlayerStatusVisible(false);
        // Both the float player and its close icon route through onClick, which opens the live
        // page or hides the float.
        floatAgoraPlayer.setOnClickListener(this);
        findViewById(R.id.iv_float_close_view).setOnClickListener(this);
        mFloatContinueText = findViewById(R.id.tv_float_continue_text);
        mFloatContinueText.setText(getString("gss_res_float_video_warning_string"));
        mFloatVideoBar = findViewById(R.id.progress_bar_float_video);
        mFloatContinueImage = findViewById(R.id.iv_float_player_continue);

        ImageView allLiveListButton = findViewById(R.id.iv_all_live_list_btn_image);
        allLiveListButton.setOnClickListener(view11 -> {
            // Clearing isOnStartView marks that the main preview may be replaced by the float
            // while the list is open; close() checks it before re-initializing the main player.
            if (isNext()) {
                isOnStartView = false;
                mLiveListAllView.setVisibility(View.VISIBLE);
                // Loads only when there is no adapter or it has no items, so reopening the list
                // keeps the rows already fetched.
                if (mLiveListAllView.getLiveAllListAdapter() == null
                        || mLiveListAllView.getLiveAllListAdapter().getItemCount() <= 0) {
                    mLiveListAllView.load();
                }
            }
        });

        CenterCrop centerCrop = new CenterCrop();
        // The center-crop transform is registered for both bitmap and animated WebP drawables, so
        // the button background is cropped the same way whichever decoder loads it.
        Glide.with(context).load(R.drawable.gss_res_all_live_btn_bg)
                .placeholder(R.drawable.gss_res_bg_video_list_subtitle)
                .optionalTransform(centerCrop)
                .optionalTransform(WebpDrawable.class, new WebpDrawableTransformation(centerCrop))
                .into(allLiveListButton);
    }

    private void initData() {
        mAgoraPlayerView.initData(this);
        mAgoraPlayerView.setPlayerViewInterface(this);
        floatAgoraPlayer.setPlayerViewInterface(this);
        // Channel detail results reach channelInfoChange through this observer, tied to this page
        // as lifecycle owner.
        getHomeViewModel().getChannelInfoData().observe(this, this::channelInfoChange);
    }

    private void initRtm() {
        GssRTMClient client = GssRTMClient.getInstance();
        client.init(context.getApplicationContext(), answer -> {
            // A null answer counts as a failure; only FPNN_EC_OK registers the push callback.
            if (answer != null && answer.errorCode == ErrorCode.FPNN_EC_OK.value()) {
                LoganHelper.RTMModuleReport("Login", "SUCCESS");
                RTMQuestProcessor rtmQuestProcessor = GssRTMClient.getInstance().getRTMQuestProcessor();
                if (rtmQuestProcessor != null){
                    rtmQuestProcessor.addCallback(callback);
                }
            } else {
                // RTM failure goes through the same one-shot handler as channel errors, so only
                // the first error of either kind is shown.
                Message message = mHandler.obtainMessage(MSG_ERROR_INIT_WHAT);
                message.arg1 = ERROR_RTM_INIT;
                mHandler.sendMessage(message);
            }
        });
    }

    /**
     * True from onStartView until the all-channels list is opened; close() uses it to decide
     * whether the main player must be set up again.
     */
    private boolean isOnStartView = false;
    @Override
    protected void onStartView(int pageId) {
        super.onStartView(pageId);
        // Scroll position is reset on every start so the list opens at the top.
        isOnStartView = true;
        channelListView.clearListPosition();
        // With an auth bean already present the login request is skipped; RTM is not initialized
        // here, only the callback is attached if a processor exists.
        AuthBean authBean = GSSLib.getAuthBean();
        if (authBean != null){
            GssRTMClient client = GssRTMClient.getInstance();
            RTMQuestProcessor rtmQuestProcessor = client.getRTMQuestProcessor();
            if (rtmQuestProcessor != null){
                rtmQuestProcessor.addCallback(callback);
            }
            AgoraVideoInstance instance = AgoraVideoInstance.getInstance();
            RtcEngine mRtcEngine = instance.initStreamComponent(context,authBean.getAgoraAppID());
            if (mRtcEngine != null){
                // When returning with the full list still visible, the float player is used
                // instead of the main preview and the channel list is not reloaded.
                if (mLiveListAllView.getVisibility() == View.VISIBLE){
                    startFloatVideo(mRtcEngine, pageId);
                }else {
                    mAgoraPlayerView.init(mRtcEngine);
                    getChannelList(false);
                }
            }
            // Skips the login request below, which runs only when no auth bean exists yet.
            return;
        }
        RequestUtils.requestLogin(context, this, GSSLib.getGameAccessToken(), new RequestUtils.StateInterface() {
            @Override
            public void onSuccess() {
                GSSLib.setStreamingStatus(GSSLib.StreamingStatus.GSS_StreamingStatus_Authed);
                // The login result is read from the view model's LiveData rather than passed to
                // the callback; a missing value is handled as a failure with an empty message.
                BaseModel<AuthBean> liveData = getHomeViewModel().getLoginAuthLiveData().getValue();
                if (liveData == null){
                    onFailure("");
                    return;
                }
                AuthBean value = liveData.getData();
                AgoraVideoInstance instance = AgoraVideoInstance.getInstance();
                // If the engine cannot be created the player is not initialized, yet RTM init and
                // the channel list request still run.
                RtcEngine mRtcEngine = instance.initStreamComponent(context,value.getAgoraAppID());
                if (mRtcEngine != null){
                    mAgoraPlayerView.init(mRtcEngine);
                }
                initRtm();
                getChannelList(false);
                LoganHelper.GssModuleReport("OpenGameStreaming", "Auth Success.");
            }

            @Override
            public void onFailure(String errorMessage) {
                // Hides the list and go-live controls before showing the auth error dialog
                // offering exit.
                showError();
                LoganHelper.GssModuleReport("OpenGameStreaming", "Auth Fail");
                GSSLib.setStreamingStatus(GSSLib.StreamingStatus.GSS_StreamingStatus_Auth_Fail);
                DialogHelperInstance.getInstance().showExitNoticeDialog(context, getString("gss_res_authentication_error"));
            }
        });
    }

    // Resumes the live channel in the floating player when returning from the live page.
    private void startFloatVideo(RtcEngine mRtcEngine, int pageId) {
        // Only a return from page 257, the id goLivePage opens, starts the float player.
        if (mRtcEngine == null || pageId != 257){return;}
        boolean isPlayerPause = false;
        if (backObject instanceof PlayerStatus){
            PlayerStatus status = (PlayerStatus) backObject;
            // The status the live page left in backObject decides the outcome: loading, ended or
            // errored streams show no float, and a paused one shows the float in its end state
            // without joining.
            if (status == PlayerStatus.LOADING || status == PlayerStatus.END || status == PlayerStatus.ERROR){return;}
            if (status == PlayerStatus.PAUSING){
                isPlayerPause = true;
            }
        }
        ChannelInfo info = RequestUtils.getLiveViewModel().getChannelInfoMutableLiveData().getValue();
        // The channel comes from the live view model, not channelInfoBean, and must still be live.
        if (info != null && info.isLive()){
            mFloatLayout.setVisibility(View.VISIBLE);
            floatAgoraPlayer.init(mRtcEngine);
            if (isPlayerPause){
                floatAgoraPlayer.updatePlayerEndStatus("");
                return;
            }
            // The tag stores the channel so onActivityResumed can rejoin it after a pause.
            floatAgoraPlayer.setTag(info);
            floatAgoraPlayer.preparePlayerDataSource(info.getAgoraUid(), info.getAgoraStreamerID()
                    , info.getAgoraToken(), info.getAgoraChannelName());
            // Reports the channel with the "Layer" tag, unlike the "Preview" tag used for the main
            // player.
            GSSLib.sendTickChannel(info.getChannelID(), "Layer");
        }
    }

    @Override
    protected void onActivityPaused() {
        super.onActivityPaused();
        // Exactly one player is active: the main one when the list is hidden, otherwise the float
        // if shown.
        if (mLiveListAllView.getVisibility() != View.VISIBLE) {
            mAgoraPlayerView.leaveChannel();
            return;
        }
        if (mFloatLayout.getVisibility() == View.VISIBLE){
            if (floatAgoraPlayer != null){
                floatAgoraPlayer.leaveChannel();
            }
        }
    }

    @Override
    protected void onActivityResumed() {
        super.onActivityResumed();
        if (mLiveListAllView.getVisibility() != View.VISIBLE) {
            // Resuming with the list hidden reloads the whole channel list instead of rejoining
            // the previous channel.
            getChannelList(false);
            return;
        }
        if (mFloatLayout.getVisibility() == View.VISIBLE){
            if (floatAgoraPlayer != null){
                // The float rejoins from the channel saved in its tag; with no saved channel it is
                // hidden instead.
                Object tag = floatAgoraPlayer.getTag();
                if (tag instanceof ChannelInfo){
                    ChannelInfo info = (ChannelInfo) tag;
                    floatAgoraPlayer.preparePlayerDataSource(info.getAgoraUid(), info.getAgoraStreamerID()
                            , info.getAgoraToken(), info.getAgoraChannelName());
                    return;
                }
                hideFloatView();
            }
        }
    }

    @Override
    protected void onStopView() {
        super.onStopView();
        // Clears the status handed back by the live page so a later start does not reuse it, and
        // clears the float tag so resume cannot rejoin a stale channel.
        setBackObject(null);
        floatAgoraPlayer.setTag(null);
        mAgoraPlayerView.leaveChannel();
        mAgoraPlayerView.release();
        hideFloatView();
        GssRTMClient client = GssRTMClient.getInstance();
        RTMQuestProcessor rtmQuestProcessor = client.getRTMQuestProcessor();
        if (rtmQuestProcessor != null){
            // Removes the push callback added in onStartView or initRtm so messages stop reaching
            // this page while it is stopped.
            rtmQuestProcessor.removeCallback(callback);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void updateChannelList(List<ChannelInfoBean> beans) {
        channelListView.setData(beans);
        // Passing this page as listener routes row taps to onSelectChannel.
        channelListView.onSelectChannel(this);
    }

    private void channelInfoChange(ChannelBean.DataBean bean) {
        // A null value means no channel detail yet and is ignored.
        if (bean == null) {
            return;
        }
        showContent();
        mAgoraPlayerView.preparePlayerDataSource(bean.getAgoraUid(), bean.getAgoraStreamerID(), bean.getAgoraToken(), bean.getAgoraChannelName());
        // Reports the previewed channel with the "Preview" tag; hideFloatView sends the same tag
        // with a null channel.
        GSSLib.sendTickChannel(bean.getChannelID(), "Preview");
    }

    private HomeViewModel getHomeViewModel() {
        // Created lazily from GSSLib.globalViewModelStore, so the instance lives in that shared
        // store rather than with this page; NewInstanceFactory requires a no-argument constructor.
        if (homeViewModel == null) {
            ViewModelProvider.NewInstanceFactory factory = new ViewModelProvider.NewInstanceFactory();
            ViewModelProvider provider = new ViewModelProvider(GSSLib.globalViewModelStore, factory);
            homeViewModel = provider.get(HomeViewModel.class);
        }
        return homeViewModel;
    }

    private void getChannelList(boolean isRefresh) {
        // isRefresh is true only when the main player reports END or ERROR, and false for start,
        // resume and close.
        RequestUtils.synChannels(context, "", isRefresh, this, new RequestUtils.DataStateInterface() {
            @Override
            public void onSuccess(BaseModel model) {
                Object obj = model.getData();
                // Data of any other type leaves the screen as it was, with neither content nor
                // error shown.
                if (obj instanceof ChannelInfoList){
                    ChannelInfoList channelInfoList = (ChannelInfoList)obj;
                    List<ChannelInfoBean> beans = channelInfoList.getChannelInfoBeans();
                    // An empty or null list shows the offline state and hides the list controls,
                    // like a request failure but with a different player state.
                    if (beans == null || beans.size() <= 0) {
                        if (mAgoraPlayerView != null) {
                            mAgoraPlayerView.updatePlayerOfflineStatus();
                        }
                        showError();
                        return;
                    }
                    GSSLib.setStreamingStatus(GSSLib.StreamingStatus.GSS_StreamingStatus_Video);
                    updateChannelList(beans);
                    // The first channel is previewed automatically, for example the top row of a
                    // three-channel list.
                    getChannelInfo(beans.get(0));
                    if (channelListView != null) {
                        // Scroll is reset after setData so the list shows the auto-selected first
                        // row.
                        channelListView.clearListPosition();
                    }
                    showContent();
                }
            }

            @Override
            public void onFailure(String errMsg) {
                if (mAgoraPlayerView != null) {
                    mAgoraPlayerView.updatePlayerEndStatus(getString("gss_res_channel_no_content"));
                }
                showError();
            }
        });
    }

    private void getChannelInfo(ChannelInfoBean infoBean) {
        if (infoBean == null) {
            return;
        }
        // Stored before the request, so a failed request still leaves this channel for refresh and
        // for goLivePage.
        channelInfoBean = infoBean;
        RequestUtils.getChannel(context, infoBean.getChannelID(), this, new RequestUtils.DataStateInterface() {
            @Override
            public void onSuccess(BaseModel model) {
                // Nothing is done here on success; playback starts from channelInfoChange through
                // the observed view model data.
                if (model.isSuccess()) {
                    return;
                }
                int code = model.getCode();
                // These three codes are logged and shown with the server message, the same
                // handling as the final else branch.
                if (code == 20001 || code == 20005 || code == 20012) {
                    LoganHelper.DataStoreModuleReport("UpdateChannel",
                            "ERROR code: " + code + ", msg : " + model.getMessage());
                    onFailure(model.getMessage());
                } else if (code == 20013) {
                    LoganHelper.DataStoreModuleReport("UpdateChannel",
                            "ERROR: NOT IN A CHANNEL code. -- " + code + ", msg : " + model.getMessage());
                    // Code 20013 shows a fixed message instead of the server text.
                    onFailure("NOT IN A CHANNEL");
                } else if (code == 20022) {
                    // The maintenance dialog appears and navigation is then blocked.
                    Message message = mHandler.obtainMessage(MSG_ERROR_INIT_WHAT);
                    message.arg1 = ERROR_GET_JOIN_CHANNEL_20022;
                    message.obj = model.getMessage();
                    mHandler.sendMessage(message);
                } else if (code == 20023) {
                    // Code 20023 passes the raw message, which mHandler parses as JSON for the
                    // warning dialog.
                    Message message = mHandler.obtainMessage(MSG_ERROR_INIT_WHAT);
                    message.arg1 = ERROR_GET_JOIN_CHANNEL_20023;
                    message.obj = model.getMessage();
                    mHandler.sendMessage(message);
                } else {
                    LoganHelper.DataStoreModuleReport("UpdateChannel",
                            "ERROR code: " + code + ", msg : " + model.getMessage());
                    onFailure(model.getMessage());
                }
            }

            @Override
            public void onFailure(String errMsg) {
                if (mAgoraPlayerView == null) {
                    return;
                }
                // An empty message falls back to the localized join-channel error text.
                if (TextUtils.isEmpty(errMsg)) {
                    mAgoraPlayerView.updatePlayerErrorStatus(getString("gss_res_join_channel_error"));
                    return;
                }
                mAgoraPlayerView.updatePlayerErrorStatus(errMsg);
            }
        });
    }

    @Override
    public void onSelectChannel(ChannelInfoBean bean, int position) {
        // Leaves the current channel first so the old stream stops before the new channel's data
        // arrives.
        mAgoraPlayerView.leaveChannel();
        getChannelInfo(bean);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.ll_go_live_layout){
            goLivePage();
        }else if (id == R.id.ll_video_module_layout){
            // Page 258 is opened with the source "home_live_stream"; isNext blocks it when
            // offline, unauthenticated or after an init error.
            if (isNext()){
                LoganHelper.IXPlayerModuleReport("VideoModuleOpen", " click to show.");
                GSSLib.openPage(258, new OpenVideoBean(null, null, "home_live_stream", false));
            }
        }else if (id == R.id.iv_float_close_view){
            hideFloatView();
        } else if (id == R.id.avv_agora_video_layout){
            goLivePage();
        }
    }

    private void goLivePage(){
        // Both the preview tap and the float tap go here, so nothing opens until a channel has
        // been chosen.
        if (isNext() && channelInfoBean != null){
            GSSLib.openPage(257, channelInfoBean);
        }
    }

    private boolean isNext(){
        // Only the network check shows a toast; missing auth and a prior init error return false
        // silently.
        if (!NetworkUtils.isNetworkAvaialble(context)){
            ToastUtils.toastShort(context, getString("gss_res_network_error"));
            return false;
        }
        if (GSSLib.getAuthBean() == null){
            return false;
        }
        return !isInitFailed;
    }

    private void parseRTMComplexMessage(RTMStruct.RTMMessage message) {
        RTMAttrBean attrs = null;
        try {
            // Malformed JSON in attrs or in any nested payload throws JsonSyntaxException, which
            // the catch at the end only logs.
            attrs = GsonUtils.json2Bean(message.attrs, RTMAttrBean.class);
            if (attrs == null || attrs.getSubtype() == null) {
                LoganHelper.w("IX_RTM_PUSH_MESSAGE_99_ERROR: MALFORM_MSG messageId: " + message.messageId
                        + ", mType: " + message.messageType +", message: " + message.stringMessage);
                return;
            }
            if (attrs.getM() == null) {
                LoganHelper.w("IX_RTM_PUSH_MESSAGE_99_ERROR: MISSING_M messageId: " + message.messageId
                        + ", mType: " + message.messageType +", message: " + message.stringMessage);
                return;
            }
            // Subtype 40 updates the three feature switches only when all are present; one missing
            // field logs and leaves every switch unchanged.
            if (attrs.getSubtype() == 40) {
                RTMMStreamConfBean streamConf = GsonUtils.json2Bean(attrs.getM(), RTMMStreamConfBean.class);
                if (streamConf.getGameID() == null) {
                    LoganHelper.RTMModuleReport("RecieveBroadcastMsg", "99_SUB40_ERROR: GAMEID messageId: " + message.messageId
                            + ", mType: " + message.messageType +", message: " + message.stringMessage);
                    return;
                }
                if (streamConf.getAllFunctionOnoff() == null) {
                    LoganHelper.RTMModuleReport("RecieveBroadcastMsg", "99_SUB40_ERROR: ALL FUNCTION ON OFF messageId: " + message.messageId
                            + ", mType: " + message.messageType +", message: " + message.stringMessage);
                    return;
                }
                if (streamConf.getChatFunctionOnoff() == null) {
                    LoganHelper.RTMModuleReport("RecieveBroadcastMsg", "99_SUB40_ERROR: CHAT FUNCTION ON OFF messageId: " + message.messageId
                            + ", mType: " + message.messageType +", message: " + message.stringMessage);
                    return;
                }
                if (streamConf.getTipsFunctionOnoff() == null) {
                    LoganHelper.RTMModuleReport("RecieveBroadcastMsg", "99_SUB40_ERROR: TIPS FUNCTION ON OFF messageId: " + message.messageId
                            + ", mType: " + message.messageType +", message: " + message.stringMessage);
                    return;
                }
                Boolean allFunctionOnoff = streamConf.getAllFunctionOnoff();
                Boolean chatFunctionOnoff = streamConf.getChatFunctionOnoff();
                Boolean tipsFunctionOnoff = streamConf.getTipsFunctionOnoff();
                AuthCheckConfig config = AuthCheckConfig.getInstance(context);
                config.setAllFuncSwitch(allFunctionOnoff);
                config.setChatFuncSwitch(chatFunctionOnoff);
                config.setTipFuncSwitch(tipsFunctionOnoff);
            } else if (attrs.getSubtype() == 42) {
                // A maintenance push re-requests the current channel, so a maintenance code
                // reaches mHandler; with no channel selected getChannelInfo returns at once.
                RTMMaintenanceBean maintenanceBean = GsonUtils.json2Bean(attrs.getM(), RTMMaintenanceBean.class);
                if (maintenanceBean != null){
                    getChannelInfo(channelInfoBean);
                }
            } else if (attrs.getSubtype() == 80){
                RTMMEnterMsgBean enterMsgBean = GsonUtils.json2Bean(attrs.getM(), RTMMEnterMsgBean.class);
                if (enterMsgBean != null && enterMsgBean.getUserInfo() != null){
                    HomeViewModel homeViewModel = RequestUtils.getHomeViewModel();
                    BaseModel<AuthBean> model = homeViewModel.getLoginAuthLiveData().getValue();
                    // The user info is written into the existing auth bean and the same model is
                    // set again so LiveData observers are notified.
                    if (model != null && model.isSuccess() && model.getData() != null){
                        AuthBean bean = model.getData();
                        bean.setUserInfo(enterMsgBean.getUserInfo());
                        homeViewModel.getLoginAuthLiveData().setValue(model);
                    }
                }
            } else if (attrs.getSubtype() == 90){
                String str = BehaviorControllerConfig.getInstance(context).getRedDotData();
                HashMap<String, Boolean> map;
                // The red-dot map starts from the persisted JSON or an empty map, gets
                // "user_mini_streamer_red_dot" set to true, then is pushed to the live view model
                // and saved back.
                if (TextUtils.isEmpty(str)){
                    map = new HashMap<>();
                }else {
                    map = GsonUtils.json2Bean(str, HashMap.class);
                }
                map.put("user_mini_streamer_red_dot", true);
                RequestUtils.getLiveViewModel().getRedDotDataCache().setValue(map);
                BehaviorControllerConfig.getInstance(rootView.getContext()).saveRedDotData(GsonUtils.bean2Json(map));
            }
        } catch (JsonSyntaxException e) {
            LoganHelper.w("IX_RTM_MESSAGE_PARSE_ERROR: " + e.getMessage() + ", mtype: " + message.messageType +", attr: " + message.attrs);
        }
    }

    /**
     * All three push channels are handled the same way: only messageType 99 is parsed, and every
     * other type is dropped.
     */
    private final RTMQuestProcessor.Callback callback = new RTMQuestProcessor.Callback() {
        @Override
        public void setPushRoomMessage(RTMStruct.RTMMessage message) {
            if (message.messageType == 99){
                parseRTMComplexMessage(message);
            }
        }

        @Override
        public void setPushBroadcastMessage(RTMStruct.RTMMessage message) {
            if (message.messageType == 99){
                parseRTMComplexMessage(message);
            }
        }

        @Override
        public void setPushP2PMessage(RTMStruct.RTMMessage message) {
            if (message.messageType == 99){
                parseRTMComplexMessage(message);
            }
        }
    };

    /**
     * 256 is this page's id; goLivePage opens 257 and the video module opens 258.
     */
    @Override
    int getPageId() {
        return 256;
    }

    @Override
    public void onItemClick(ChannelInfoBean bean, int position) {
        channelInfoBean = bean;
        goLivePage();
    }

    @Override
    public void close() {
        // Closing the full list always drops the float; the main player is rebuilt only when
        // onStartView ran again while the list was open, because that start set up the float
        // instead of the main preview.
        hideFloatView();
        if (isOnStartView){
            AuthBean authBean = GSSLib.getAuthBean();
            if (authBean != null){
                RtcEngine mRtcEngine = AgoraVideoInstance.getInstance().initStreamComponent(context,authBean.getAgoraAppID());
                mAgoraPlayerView.init(mRtcEngine);
                getChannelList(false);
            }
        }
    }

    private void showError(){
        // Hides the list, the more and go-live controls and the subtitle; the player view itself
        // stays visible to show its own status.
        moreLayout.setVisibility(View.GONE);
        channelListView.setVisibility(View.GONE);
        goLiveLayout.setVisibility(View.GONE);
        subtitleText.setVisibility(View.GONE);
    }

    private void showContent(){
        moreLayout.setVisibility(View.VISIBLE);
        channelListView.setVisibility(View.VISIBLE);
        goLiveLayout.setVisibility(View.VISIBLE);
        subtitleText.setVisibility(View.VISIBLE);
    }

    private void hideFloatView(){
        mFloatLayout.setVisibility(View.GONE);
        // The float is released each time it is hidden, so startFloatVideo must call init again
        // before the next use.
        floatAgoraPlayer.leaveChannel();
        floatAgoraPlayer.release();
        // Sends a null channel with the "Preview" tag once the float stops.
        GSSLib.sendTickChannel(null, "Preview");
    }

    @Override
    public void playerStatusChange(AgoraVideoView view, PlayerStatus status, int errorType, String errorMsg) {
        int viewId = view.getId();
        // Status changes are routed by view id because both players share this listener.
        if (viewId == R.id.agora_player_view){
            if (mFloatLayout != null && mFloatLayout.getVisibility() == View.VISIBLE){
                return;
            }
            // An ended or failed main stream reloads the list and previews the first channel
            // again, but not while the activity is paused.
            if ((status == PlayerStatus.END || status == PlayerStatus.ERROR)
                    && mActivityState != GameLiveView.ActivityStatus.PAUSED) {
                getChannelList(true);
            }
        }else if (viewId == R.id.avv_agora_video_layout){
            // Statuses from the hidden float are ignored, such as those raised by leaveChannel in
            // hideFloatView.
            if (mFloatLayout != null && mFloatLayout.getVisibility() == View.GONE){
                return;
            }
            // The float overlay shows a spinner while loading, the continue text while playing,
            // and the continue icon when paused, ended or failed.
            switch (status){
                case LOADING:
                    mFloatContinueImage.setVisibility(View.GONE);
                    mFloatContinueText.setVisibility(View.GONE);
                    mFloatVideoBar.setVisibility(View.VISIBLE);
                    break;
                case PLAYING:
                    mFloatContinueImage.setVisibility(View.GONE);
                    mFloatContinueText.setVisibility(View.VISIBLE);
                    mFloatVideoBar.setVisibility(View.GONE);
                    break;
                case PAUSING:
                case END:
                case ERROR:
                    mFloatContinueImage.setVisibility(View.VISIBLE);
                    mFloatContinueText.setVisibility(View.GONE);
                    mFloatVideoBar.setVisibility(View.GONE);
                    break;
            }
        }
    }
}
