/*
 * Builds the rich chat-barrage lines and runs the channel lifecycle for a FrameLayout that holds
 * the video player, chat, game buttons and input box. Barrage text is assembled from per-user JSON
 * badges plus the message body. Remote images come from blocking Glide loads, and the finished
 * entity is handed to the UI thread for the adapter. Channel join, leave and refresh go through
 * Retrofit calls on AuthApi, whose callbacks either post UI work with post() or send what-codes to
 * mHandler. initData passes the lifecycle owner to the child views, and setAuthed wires the Agora
 * engine into the player and subscribes mRtmMessageCallback to the RTM processor.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.LifecycleOwner;

import com.bumptech.glide.Glide;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.evnerio.mobmedia.creeksdk.creeklibrary.adapter.BarrageAdapter;
import com.evnerio.mobmedia.creeksdk.creeklibrary.bean.BarrageEntity;
import com.evnerio.mobmedia.creeksdk.creeklibrary.bean.ChannelInfoBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.channel.ChannelInfo;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.RequestClient;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.api.AuthApi;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.AuthBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.BaseModel;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.ChannelBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.JoinChannelBody;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.rtmbean.RTMChatAttrBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.listener.WebViewInfoInterface;
import com.evnerio.mobmedia.creeksdk.creeklibrary.rtm.GssRTMClient;
import com.evnerio.mobmedia.creeksdk.creeklibrary.rtm.RTMQuestProcessor;
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.CompatChatView;
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.GameTipView;
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.InputBoxDialog;
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.agora.AgoraVideoInstance;
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.agora.AgoraVideoView;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.ColorUtils;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LiveViewHelper;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LogHelper;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LoganHelper;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.ToastUtils;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.Utils;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.threadpool.ThreadPool;
import com.evnerio.mobmedia.creeksdk.creeklibrary.widget.ImageBackgroundSpan;
import com.evnerio.mobmedia.creeksdk.creeklibrary.widget.LotteryView;
import com.evnerio.mobmedia.creeksdk.creeklibrary.widget.gamebutton.GameBoxManager;

import io.agora.rtc.RtcEngine;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 视频直播 相关封装
 */
public class GSSLiveView extends FrameLayout implements PlayerControlListener, WebViewInfoInterface, LotteryView.LotteryListener,
        BarrageAdapter.BarrageOnclickListener, AgoraVideoView.PlayerViewInterface{
    private final String TAG;
    private final Context mContext;
    private final LiveViewHelper liveViewHelper;
    private final Resources mResources;
    /**
     * Receives what 13 from setAuthed, and what 17 from getMaintenanceMessage carrying the refresh
     * response text. setAuthed checks it for null, but getMaintenanceMessage uses it directly, so
     * it must be set before that refresh response arrives.
     */
    private Handler mHandler;

    // chat room view
    private CompatChatView mChatView;
    // game button manager
    private GameBoxManager mGameBoxManager;
    private GameTipView gameTipView;

    private FrameLayout videoPlayLayout;
    // video playback
    private AgoraVideoView mPlayerView;
    private BarrageAdapter mBarrageAdapter;
    // channel currently being joined
    private long selectChannelId;
    /**
     * Only its channel ID is read, by getMaintenanceMessage, for the refresh request.
     */
    private final ChannelInfo mDefautlChannel;
    /**
     * Reset to false at the start of every joinChannel call.
     */
    private boolean mIsChatError;
    /**
     * clearInput checks it on the UI thread, so it may stay null.
     */
    private InputBoxDialog mInputBoxDialog;
    // pending join channel request
    Call<ChannelBean> joinChannelRequst;
    //join channel result
    boolean mJoinChannelResult;


    /**
     * Set by initData and passed on to the chat and player views there.
     */
    private LifecycleOwner owner;
    /**
     * Holds the last value passed to setAuthed.
     */
    private ChannelInfoBean channelInfoBean;


    // callback for joining a channel when switching from audio to video
    private final retrofit2.Callback<ChannelBean> fromAudio2VideoCallback;

    // callback for the initial channel join
    private final retrofit2.Callback<ChannelBean> channelInitCallback;

    /**
     * Registered with the RTM processor in setAuthed, and only when GssRTMClient already has a
     * processor.
     */
    private final RTMQuestProcessor.Callback mRtmMessageCallback;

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
        } else if (entity.type == 7) {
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
            msg.what = 13;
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
                        // Pending what-17 messages are removed first, so repeated refresh
                        // responses leave only the latest message text queued.
                        mHandler.removeMessages(17);
                        Message message = mHandler.obtainMessage();
                        message.what = 17;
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

}
