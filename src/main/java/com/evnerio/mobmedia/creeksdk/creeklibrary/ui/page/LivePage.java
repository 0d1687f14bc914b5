/*
 * Runs a live-stream room page. onCreateView wires the header, follow, float and audio-only
 * controls to onClick and observes two LiveData streams from a shared LiveViewModel, so
 * subscription changes and channel-info updates redraw the header. onStartView seeds the title
 * from a ChannelInfoBean extra and prepares the float player. Resume and pause are forwarded to
 * the live view and, in float mode, to the Agora video. Entering float mode saves the current
 * streaming status in oldStatus, and callBackLiveRoom restores it, so a float entry must come
 * before any return.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.ui.page;

import android.content.Context;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewAnimator;

import androidx.lifecycle.ViewModelProvider;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.integration.webp.decoder.WebpDrawable;
import com.bumptech.glide.integration.webp.decoder.WebpDrawableTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.evnerio.mobmedia.creeksdk.creeklibrary.GSSLib;
import com.evnerio.mobmedia.creeksdk.creeklibrary.GSSLiveView;
import com.evnerio.mobmedia.creeksdk.creeklibrary.R;
import com.evnerio.mobmedia.creeksdk.creeklibrary.bean.ChannelInfoBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.channel.ChannelInfo;
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.agora.AgoraVideoInstance;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.DialogHelperInstance;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LiveCheckConfig;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.RequestUtils;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.ToastUtils;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.Utils;
import com.evnerio.mobmedia.creeksdk.creeklibrary.viewmodel.LiveViewModel;
import com.evnerio.mobmedia.creeksdk.creeklibrary.widget.LiveFloatWarnView;

import java.util.HashMap;

public class LivePage extends BasePage implements View.OnClickListener, LiveFloatView.LiveFloatViewInterface {
    private ViewAnimator rootLayout;
    private GSSLiveView liveLayout;
    private LinearLayout mLiveInfoLayout;
    private TextView mLiveTitle;
    private TextView mLiveName;
    private TextView mLiveViewerCounts;
    private ImageView mLiveHeadImage;
    private LiveFloatView mFloatLiveView;
    private TextView mFollowTv;
    private ViewAnimator subscribeLayout;

    private LiveViewModel liveViewModel;
    /**
     * Streaming status saved just before entering float mode and restored by callBackLiveRoom; it
     * stays null until the float button has succeeded once.
     */
    private GSSLib.StreamingStatus oldStatus;

    /**
     * These are child indexes for subscribeLayout's ViewAnimator, passed straight to
     * setDisplayedChild: 0 is loading, 1 the follow button, 2 the subscribed mark.
     * showSubscribeStatus also resizes the container for 1 and 2.
     */
    private final int SUBSCRIBE_LOADING = 0;
    private final int SUBSCRIBE_FOLLOW = 1;
    private final int SUBSCRIBE_SUCCESS = 2;

    private LiveFloatWarnView mFloatWarnView;


    protected LivePage(Context context) {
        super(context);
    }


    @Override
    protected void onCreateView() {
        super.onCreateView();
        setContentView(R.layout.gss_res_live_page_layout);
        rootLayout = findViewById(R.id.va_root_layout);
        mFloatLiveView = findViewById(R.id.lfv_live_float_view);
        mFloatLiveView.setLiveFloatViewInterface(this);

        liveLayout = findViewById(R.id.glv_live_layout);
        liveLayout.setOnClickListener(this);
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.view_subscribe_btn).setOnClickListener(this);

        mLiveTitle = findViewById(R.id.tv_live_title);
        mLiveName = findViewById(R.id.iv_live_user_name);
        mLiveHeadImage = findViewById(R.id.iv_live_user_image);
        mFollowTv = findViewById(R.id.follow_tv);
        mFollowTv.setOnClickListener(this);
        mLiveViewerCounts = findViewById(R.id.tv_live_viewer_counts);
        mLiveInfoLayout = findViewById(R.id.ll_live_info_layout);
        subscribeLayout = findViewById(R.id.va_subscribe_layout);
        liveLayout.initData(this);

        ImageView floatBtnImage = findViewById(R.id.iv_float_btn_image);
        floatBtnImage.setOnClickListener(this);
        mFloatWarnView = findViewById(R.id.fl_float_warning);


        // The page is the lifecycle owner, so these callbacks fire while the page is active: the
        // subscription map drives subscribeChange and channel info drives updateTitleInfo.
        getLiveViewModel().getSubsLiveDataCache().observe(this, this::subscribeChange);
        getLiveViewModel().getChannelInfoMutableLiveData().observe(this, this::updateTitleInfo);

        // The float button exists only when the picture-in-picture live flag is on, so its onClick
        // branch is unreachable otherwise.
        floatBtnImage.setVisibility(LiveCheckConfig.getInstance().isPipLiveFunctionOnoff()? View.VISIBLE: View.GONE);

        ImageView audioOnlyBtn = findViewById(R.id.audio_only_btn);
        audioOnlyBtn.setOnClickListener(this);

        // One CenterCrop serves both the bitmap path and the animated WebP path, so each icon is
        // cropped the same whichever way Glide decodes it.
        CenterCrop centerCrop = new CenterCrop();
        Glide.with(context).load(R.drawable.gss_res_float_live_btn_icon).optionalTransform(centerCrop)
                .optionalTransform(WebpDrawable.class, new WebpDrawableTransformation(centerCrop))
                .into(floatBtnImage);

        Glide.with(context).load(R.drawable.gss_res_audio_mode_icon).optionalTransform(centerCrop)
                .optionalTransform(WebpDrawable.class, new WebpDrawableTransformation(centerCrop))
                .into(audioOnlyBtn);

    }

    @Override
    protected void onStartView(int from) {
        super.onStartView(from);
        // Only a ChannelInfoBean extra sets the initial title and authorizes the live view; a null
        // or other extra leaves the title to the later channel-info update.
        if (extentObject instanceof ChannelInfoBean) {
            ChannelInfoBean channelInfo = (ChannelInfoBean) extentObject;
            // 加载设置标题
            mLiveTitle.setText(channelInfo.getChannelName());
            liveLayout.setAuthed(channelInfo);
        }
        // The float player is prepared on every start, whether or not a channel bean arrived.
        mFloatLiveView.initPlayer();
    }

    @Override
    protected void onActivityResumed(){
        super.onActivityResumed();
        liveLayout.onActivityResumed();
        // In float mode the small Agora player follows the activity as well: resume passes false
        // here and pause passes true.
        if (GSSLib.sCurrentStreamingStatus == GSSLib.StreamingStatus.GSS_StreamingStatus_Float) {
            AgoraVideoInstance.getInstance().pause(false);
        }
    }

    @Override
    protected void enterAudioMode() {
        super.enterAudioMode();
        liveLayout.enterAudioMode();
    }

    @Override
    protected void exitAudioMode() {
        super.exitAudioMode();
        liveLayout.exitAudioMode();
    }

    @Override
    protected void onActivityPaused(){
        super.onActivityPaused();
        liveLayout.onActivityPaused();
        if (GSSLib.sCurrentStreamingStatus == GSSLib.StreamingStatus.GSS_StreamingStatus_Float) {
            AgoraVideoInstance.getInstance().pause(true);
        }
    }

    @Override
    protected void onStopView(){
        super.onStopView();
        // The live view status is read before stopView so that backObject holds the state from
        // before the view was stopped.
        backObject = liveLayout.getLiveViewStatus();
        liveLayout.stopView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        liveLayout.closeLive();
        getLiveViewModel().getSubsLiveDataCache().removeObservers(this);
        getLiveViewModel().getChannelInfoMutableLiveData().removeObservers(this);
        mFloatLiveView.releasePlayer();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_back) {
            onBack();
        } else if (id == R.id.view_subscribe_btn) {
            ChannelInfo info = getLiveViewModel().getChannelInfoMutableLiveData().getValue();
            // This button acts only when already subscribed. It asks for confirmation, and on yes
            // with a non-empty stream ID it calls the unsubscribe API. The callbacks only toast,
            // so the shown state changes solely through subscribeChange or updateTitleInfo.
            if (isSubscribed(info)) {
                DialogHelperInstance.getInstance().showWebDialog(context, getString("gss_res_un_follow_string"),
                        getString("gss_res_is_un_foloow_string") + " " + info.getOwnerName() + "?", getString("gss_res_no_string"), getString("gss_res_yes_string"), (b) -> {
                            if (b && info != null && !TextUtils.isEmpty(info.getStreamID())) {
                                RequestUtils.requestUnSubscribeApi(context, LivePage.this,
                                        info.getStreamID(), new RequestUtils.StateInterface() {
                                            @Override
                                            public void onSuccess() {
                                                ToastUtils.toastVideoCenter(context, rootView, getString("gss_res_toast_un_schedule_success"));
                                            }

                                            @Override
                                            public void onFailure(String e) {
                                                ToastUtils.toastVideoCenter(context, rootView, getString("gss_res_toast_un_schedule_fail"));
                                            }
                                        });
                            }
                        });
                return;
            }
        } else if (id == R.id.follow_tv) {
            ChannelInfo info = getLiveViewModel().getChannelInfoMutableLiveData().getValue();
            // Following shows the loading child first. On success loading stays until
            // subscribeChange reports the stream as subscribed; on failure the follow button is
            // restored and made visible.
            if (info != null && !isSubscribed(info)) {
                showSubscribeStatus(SUBSCRIBE_LOADING);
                RequestUtils.requestSubscribeApi(context, LivePage.this, info.getStreamID(), 1, new RequestUtils.StateInterface() {
                    @Override
                    public void onSuccess() {
                        ToastUtils.toastVideoCenter(context, rootView, getString("gss_res_toast_schedule_success"));
                    }

                    @Override
                    public void onFailure(String e) {
                        ToastUtils.toastVideoCenter(context, rootView, getString("gss_res_toast_schedule_fail"));
                        showSubscribeStatus(SUBSCRIBE_FOLLOW);
                        subscribeLayout.setVisibility(View.VISIBLE);
                    }
                });
                return;
            }
        } else if (id == R.id.iv_float_btn_image) {
            ChannelInfo info = getLiveViewModel().getChannelInfoMutableLiveData().getValue();
            // Float playback needs a positive streamer camera uid; a uid of 0 or less shows one
            // warning, and an unavailable float player shows another.
            if (info != null && info.getStreamerCameraUid() > 0) {
                if(mFloatLiveView.isShowFloatLive()) {
                    // The status is saved before it is overwritten with Float below, so
                    // callBackLiveRoom can put back what was active.
                    oldStatus = GSSLib.getCurrentStreamingStatus();
                    // Child 1 of rootLayout holds the float layout; child 0, the normal room, is
                    // shown again by callBackLiveRoom.
                    rootLayout.setDisplayedChild(1);
                    liveLayout.enterLiveFloatMode();
                    mFloatLiveView.startVideoPlayer(info.getStreamerCameraUid());
                    GSSLib.setStreamingStatus(GSSLib.StreamingStatus.GSS_StreamingStatus_Float);

                }else {
                    mFloatWarnView.showWarning(getString("gss_res_float_live_error_text"));
                }
            } else {
                mFloatWarnView.showWarning(getString("gss_res_not_float_live_warn_text"));
            }
        }else if(id == R.id.audio_only_btn) {
            // Audio-only mode is requested through GSSLib, not on liveLayout directly.
            GSSLib.enterAudioMode();
        }
    }



    /**
     * Map keys are numeric stream IDs, so the channel's string ID is parsed, for example "12345"
     * becomes 12345L. True shows the subscribed mark, and false or a missing key shows the follow
     * button. A null channel or empty ID leaves the view unchanged.
     */
    private void subscribeChange(HashMap<Long, Boolean> map) {
        ChannelInfo info = getLiveViewModel().getChannelInfoMutableLiveData().getValue();
        if (info != null) {
            String streamId = info.getStreamID();
            if (!TextUtils.isEmpty(streamId)) {
                Boolean data = map.get(Long.parseLong(streamId));
                if (data != null && data) {
                    showSubscribeStatus(SUBSCRIBE_SUCCESS);
                } else {
                    showSubscribeBtn();
                }
            }
        }
    }

    /**
     * Refreshes the header from channel info; an empty view count displays "1". The owner block is
     * shown only with a non-empty owner name. A null info or empty name falls through to the end,
     * which resets the count to "1" and hides the block, even if a count was just set.
     */
    public void updateTitleInfo(ChannelInfo info) {
        if (info != null) {
            mFloatLiveView.setUid(info.getStreamerCameraUid());
            String viewCnt = info.getView();
            mLiveTitle.setText(info.getChannelName());
            mLiveViewerCounts.setText(TextUtils.isEmpty(viewCnt) ? "1" : viewCnt);
            String ownerName = info.getOwnerName();
            if (!TextUtils.isEmpty(ownerName)) {
                mLiveName.setText(ownerName);
                mLiveInfoLayout.setVisibility(View.VISIBLE);

                if (isSubscribed(info)) {
                    showSubscribeStatus(SUBSCRIBE_SUCCESS);
                } else {
                    showSubscribeBtn();
                }
                // An empty avatar URL skips the load, leaving whatever image was there. Otherwise
                // the avatar is cropped to a circle, with the default head as placeholder and
                // error image.
                if (!TextUtils.isEmpty(info.getOwnerAvatar())) {
                    Glide.with(rootView).load(info.getOwnerAvatar())
                            .circleCrop()
                            .placeholder(R.drawable.gss_res_head_default_circle_image)
                            .error(R.drawable.gss_res_head_default_circle_image)

                            .into(mLiveHeadImage);
                }
                return;
            }
        }
        mLiveViewerCounts.setText("1");
        mLiveInfoLayout.setVisibility(View.GONE);
    }

    /**
     * Returns false for a null channel or empty stream ID; otherwise it asks the view model's
     * cache using the stream ID parsed to a long.
     */
    private boolean isSubscribed(ChannelInfo info) {
        if (info == null) return false;
        String streamId = info.getStreamID();
        if (TextUtils.isEmpty(streamId)) return false;
        return getLiveViewModel().getSubscribeData(Long.parseLong(streamId));
    }

    /**
     * Created lazily from GSSLib's global ViewModelStore, so every holder of that store shares one
     * LiveViewModel that outlives this page; NewInstanceFactory builds it with its no-argument
     * constructor.
     */
    private LiveViewModel getLiveViewModel() {
        if (liveViewModel == null) {
            ViewModelProvider.NewInstanceFactory factory = new ViewModelProvider.NewInstanceFactory();
            liveViewModel = new ViewModelProvider(GSSLib.globalViewModelStore, factory).get(LiveViewModel.class);
        }
        return liveViewModel;
    }

    private void showSubscribeBtn() {
        mFollowTv.setText(" + " + getString("gss_res_follow_tv"));
        showSubscribeStatus(SUBSCRIBE_FOLLOW);
    }

    /**
     * The subscribed mark gets an 18dp square; the follow button keeps an 18dp height with
     * wrap-content width. Loading keeps the current size.
     */
    private void showSubscribeStatus(int status) {
        subscribeLayout.setDisplayedChild(status);
        if (status == SUBSCRIBE_SUCCESS) {
            // New LinearLayout.LayoutParams replace the container's params outright, including any
            // margins or weight set before.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Utils.dp2px(context, 18.0f), Utils.dp2px(context, 18.0f));
            subscribeLayout.setLayoutParams(params);
        } else if (status == SUBSCRIBE_FOLLOW) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, Utils.dp2px(context, 18.0f));
            subscribeLayout.setLayoutParams(params);
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Returning false lets touches pass through unconsumed.
        return false;
    }

    @Override
    public void callBackLiveRoom() {
        // Reverses the float entry: shows the room child, takes the live view out of float mode
        // and restores the saved status.
        rootLayout.setDisplayedChild(0);
        liveLayout.exitLiveFloatMode();
        GSSLib.setStreamingStatus(oldStatus);
    }

    @Override
    public void exitLiveFloatMode() {
        // Leaving float mode from the float view is handled the same as returning to the room.
        callBackLiveRoom();
    }


    @Override
    int getPageId() {
        // VideoPage returns 258.
        return 257;
    }
}
