/*
 * Shows a prompt that slides in from above and asks the viewer to follow the current channel's
 * streamer, then hides it on a timer. show fills in the owner's name, avatar and follower count
 * and returns the stream ID. It returns null when the channel lacks an ID or an owner name, or is
 * already subscribed. Tapping the button shows a loading child and sends a subscribe request. The
 * followed state appears only when the LiveData map registered in initData marks the stream as
 * subscribed, and the prompt then hides 5 s later.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.LifecycleOwner;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.evnerio.mobmedia.creeksdk.creeklibrary.GSSLib;
import com.evnerio.mobmedia.creeksdk.creeklibrary.R;
import com.evnerio.mobmedia.creeksdk.creeklibrary.channel.ChannelInfo;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.RequestClient;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.api.AuthApi;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.BaseModel;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LanguageUtils;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LoganHelper;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.RequestUtils;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.ToastUtils;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.Utils;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GuideFollowLayout extends FrameLayout {


    private TextView userNameText;
    private ImageView userImageView;
    private TextView followNumText;
    private TextView subscribeBtn;
    private View subscribeImage;

    private View subscribeLayout;

    private ViewAnimator viewAnimation;
    private LifecycleOwner owner;

    /**
     * Child indices in viewAnimation: 0 is the loading state and 1 is the follow button.
     */
    private final int SUBSCRIBE_LOADING = 0;

    private final int SUBSCRIBE_FOLLOW  = 1;

    /**
     * Auto-hide delays in ms: 8 s while the prompt invites following, and 5 s once the stream is
     * reported subscribed.
     */
    private static final int GUIDE_SHOW_TIME = 8000;

    private static final int GUIDE_FOLLOWED_SHOW_TIME = 5000;

    public GuideFollowLayout(Context context) {
        super(context);
        initView();
    }

    public GuideFollowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public GuideFollowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.gss_res_guide_follow_layout, this);
        subscribeLayout  = findViewById(R.id.ll_subscribe_layout);
        subscribeImage = findViewById(R.id.view_subscribe_image);
        userNameText = findViewById(R.id.iv_guid_live_user_name);
        userImageView = findViewById(R.id.iv_guid_live_user_image);
        followNumText = findViewById(R.id.iv_guid_live_follow_num);
        ((TextView)findViewById(R.id.tv_guide_warning_text)).setText(LanguageUtils.getInstance().getString("gss_res_guide_warning_text"));
        findViewById(R.id.view_guide_btn_image).setOnClickListener(v -> hide());
        subscribeBtn = findViewById(R.id.view_subscribe_btn);
        // Cancels the auto-hide while the request runs, so the prompt stays up until a result
        // arrives. With no stream, or one already subscribed, there is nothing to request and the
        // prompt just closes.
        subscribeBtn.setOnClickListener(v -> {
            removeCallbacks(runnable);
            viewAnimation.setDisplayedChild(SUBSCRIBE_LOADING);
            ChannelInfo channelInfo = GSSLib.getCurrentChannelInfo();
            if (channelInfo == null || TextUtils.isEmpty(channelInfo.getStreamID()) || isSubscribed(channelInfo.getStreamID())){
                hide();
                return;
            }
            // The request passes owner, which only initData sets, so initData has to run before a
            // tap.
            RequestUtils.requestSubscribeApi(getContext(), owner, channelInfo.getStreamID(), 1, new RequestUtils.StateInterface() {
                @Override
                public void onSuccess() {
                    ToastUtils.toastShort(getContext(), LanguageUtils.getInstance().getString("gss_res_toast_schedule_success"));
                }

                @Override
                public void onFailure(String errMsg) {
                    postDelayed(runnable, GUIDE_SHOW_TIME);
                    subscribeChange(false);
                    ToastUtils.toastShort(getContext(),LanguageUtils.getInstance().getString("gss_res_toast_schedule_fail"));
                    viewAnimation.setDisplayedChild(SUBSCRIBE_FOLLOW);
                }
            });
        });
        viewAnimation = findViewById(R.id.va_guid_subscribe_layout);
        setVisibility(GONE);

        // The animation fields are declared further down, but instance initializers run before any
        // constructor body, so both exist here.
        mShowAction.setDuration(300);
        mHiddenAction.setDuration(300);
    }

    /**
     * Keeps the owner for subscribe requests and ties the map observer to its lifecycle. Each map
     * update goes to subscribeChange(HashMap).
     */
    public void initData(LifecycleOwner owner){
        this.owner = owner;
        RequestUtils.getLiveViewModel().getSubsLiveDataCache().observe(owner, this::subscribeChange);
    }

    /**
     * Acts only while the prompt is visible and the map has an entry for the current stream. A
     * false entry changes nothing.
     */
    private void subscribeChange(HashMap<Long, Boolean> followListData){
        if (getVisibility() != VISIBLE){
            return;
        }

        ChannelInfo channelInfo = GSSLib.getCurrentChannelInfo();
        if (channelInfo == null){
            return;
        }
        String streamID = channelInfo.getStreamID();
        if (TextUtils.isEmpty(streamID)){
            return;
        }
        // 判断是否已经订阅
        Boolean isSubscribe = followListData.get(Long.valueOf(streamID));
        if (isSubscribe == null) {
            return;
        }

        if (isSubscribe) {
            removeCallbacks(runnable);
            viewAnimation.setDisplayedChild(SUBSCRIBE_FOLLOW);
            // Resolves to the boolean overload, which switches the button to its followed look.
            subscribeChange(true);
            postDelayed(runnable, GUIDE_FOLLOWED_SHOW_TIME);
        }
    }

    /**
     * Everything is set up before the view becomes visible. The returned stream ID tells the
     * caller which stream the prompt is for.
     */
    public String show(){
        ChannelInfo channelInfo = GSSLib.getCurrentChannelInfo();
        if (channelInfo == null || TextUtils.isEmpty(channelInfo.getStreamID()) || TextUtils.isEmpty(channelInfo.getOwnerName())){
            return null;
        }

        if (isSubscribed(channelInfo.getStreamID())){
            return null;
        }

        String streamId = channelInfo.getStreamID();
        // The follower count loads asynchronously and fills followNumText later. Until then, and
        // when the request fails, the text stays empty.
        requestFollowNum(Long.parseLong(streamId));
        userNameText.setText(channelInfo.getOwnerName());
        Glide.with(this)
                .load(channelInfo.getOwnerAvatar())
                .apply(RequestOptions.bitmapTransform(new RoundedCorners(Utils.dp2px(getContext(), 1))))
                .placeholder(R.drawable.gss_res_head_default_image)
                .error(R.drawable.gss_res_head_default_image)
                .into(userImageView);
        // Slides in from one full own height above its place (-1.0 to 0) over 300 ms.
        startAnimation(mShowAction);
        subscribeChange(false);
        viewAnimation.setDisplayedChild(SUBSCRIBE_FOLLOW);
        setVisibility(VISIBLE);
        removeCallbacks(runnable);
        postDelayed(runnable, GUIDE_SHOW_TIME);
        return streamId;
    }

    private final Runnable runnable  = this::hide;


    /**
     * Removing the runnable here also covers the close button and the subscribe click, so no stale
     * auto-hide fires later. The exit slides from 0 to -1.0 of its own height.
     */
    private void hide(){
        removeCallbacks(runnable);
        startAnimation(mHiddenAction);
        setVisibility(GONE);
    }

    private final TranslateAnimation mShowAction = new TranslateAnimation(
            TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF,
            0.0f, TranslateAnimation.RELATIVE_TO_SELF, -1.0f,
            TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
    private final TranslateAnimation mHiddenAction = new TranslateAnimation(
            TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF,
            0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
            TranslateAnimation.RELATIVE_TO_SELF, -1.0f);


    /**
     * Restyles the icon, background, label and text color between the followed (true) and follow
     * (false) states.
     */
    private void subscribeChange(boolean isFollow){
        if (subscribeBtn == null){
            return;
        }
        if (isFollow) {
            subscribeImage.setBackgroundResource(R.drawable.gss_res_schedule_subscribed_icon);
            subscribeLayout.setBackgroundResource(R.drawable.gss_res_follow_guide_btn_select_bg);
            subscribeBtn.setText(LanguageUtils.getInstance().getString("gss_res_guide_followed_string"));
            subscribeBtn.setTextColor(ContextCompat.getColor(getContext(), R.color.gss_rescolor_ffffff));
        }else {
            subscribeImage.setBackgroundResource(R.drawable.gss_res_guide_subscribed_icon);
            subscribeLayout.setBackgroundResource(R.drawable.gss_res_follow_guide_btn_bg);
            subscribeBtn.setText(LanguageUtils.getInstance().getString("gss_res_follow_tv"));
            subscribeBtn.setTextColor(ContextCompat.getColor(getContext(), R.color.gss_res_follow_tv_color));
        }
    }

    /**
     * Sends {"streamers": [streamId]} and reads back a map from stream ID to the follower count as
     * display text.
     */
    private void requestFollowNum(long streamId){
        HashMap<String, Object> requestParamData = new HashMap<>();
        long[] streamers = {streamId};
        requestParamData.put("streamers", streamers);
        followNumText.setText("");
        Call<BaseModel<HashMap<Long, String>>> getFollowers = RequestClient.getApi(AuthApi.class, getContext()).getFollowers(requestParamData);
        getFollowers.enqueue(new Callback<BaseModel<HashMap<Long, String>>>() {
            @Override
            public void onResponse(Call<BaseModel<HashMap<Long, String>>> call, Response<BaseModel<HashMap<Long, String>>> response) {
                // Logs round-trip time from the raw response's send and receive timestamps, plus
                // the x-cost header (default "0") and the x-logid header (default empty).
                LoganHelper.DataStoreModuleReport("follow_api", " TotalCost = " + (response.raw().receivedResponseAtMillis() - response.raw().sentRequestAtMillis()) + 
                        ", x-cost = " + response.raw().header("x-cost", "0") + ", x-logid = " + response.raw().header("x-logid", ""));
                if (response.isSuccessful() && response.body() != null) {
                    BaseModel<HashMap<Long, String>> body = response.body();
                    if (body.isSuccess() && body.getData() != null) {
                        // streamId autoboxes to Long, which matches the map's key type.
                        String s = body.getData().get(streamId);
                        followNumText.setText(String.format("%s %s", s , LanguageUtils.getInstance().getString("gss_res_follow_num")));
                    }
                }
            }

            @Override
            public void onFailure(Call<BaseModel<HashMap<Long, String>>> call, Throwable t) {

            }
        });
    }


    /**
     * Reads the cached subscription state from the live view model. parseLong needs a numeric ID.
     */
    private boolean isSubscribed(String streamId){
        return RequestUtils.getLiveViewModel().getSubscribeData(Long.parseLong(streamId));
    }

}
