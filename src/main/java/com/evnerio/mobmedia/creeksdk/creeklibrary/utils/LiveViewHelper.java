package com.evnerio.mobmedia.creeksdk.creeklibrary.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.FrameLayout;

import com.evnerio.mobmedia.creeksdk.creeklibrary.bean.GreetMsgBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.FadingLabelView;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Helps the live room with what outlives a channel: the greeting banners of viewers entering
 * (FadingLabelView, over the chat or the full-screen player), the guide to follow a streamer
 * (message 4112 to the room's handler after a minute of watching, once a streamer, unless followed)
 * and the red dots of the settings menu (kept in the app's preferences).
 */
public class LiveViewHelper {
    static final int MSG_GUIDE_FOLLOW = 4112;
    static final long GUIDE_FOLLOW_DELAY = 60_000;

    private final Context context;
    private final Handler handler;
    private final FadingLabelView fadingLabelView;
    private final Set<String> guidedStreams = new HashSet<>();

    public LiveViewHelper(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
        fadingLabelView = new FadingLabelView(context);
    }

    public void showGreetView(GreetMsgBean bean) {
        fadingLabelView.addGreetView(bean);
    }

    /** Where the greeting banners show: "TOP" over the chat, "BOTTOM" over the full-screen player. */
    public void switchGreetRootView(FrameLayout rootView, String position) {
        fadingLabelView.setRootView(rootView, position);
    }

    public void clearGreetView() {
        fadingLabelView.clearViewData();
        handler.removeMessages(MSG_GUIDE_FOLLOW);
    }

    /** After a minute on the streamer's channel, the guide to follow (once a streamer, unless followed). */
    public void addGuideFollow(String streamId) {
        handler.removeMessages(MSG_GUIDE_FOLLOW);
        if (TextUtils.isEmpty(streamId) || guidedStreams.contains(streamId)) {
            return;
        }
        try {
            if (RequestUtils.getLiveViewModel().getSubscribeData(Long.parseLong(streamId))) {
                return;
            }
        } catch (NumberFormatException e) {
            return;
        }
        Message message = handler.obtainMessage(MSG_GUIDE_FOLLOW, streamId);
        handler.sendMessageDelayed(message, GUIDE_FOLLOW_DELAY);
    }

    /** The guide for the stream was shown: not again for it. */
    public void setGuideFollowStatus(String streamId) {
        if (!TextUtils.isEmpty(streamId)) {
            guidedStreams.add(streamId);
        }
    }

    public void saveRedDotStatus(HashMap<String, Boolean> status) {
        BehaviorControllerConfig.getInstance(context).saveRedDotData(GsonUtils.bean2Json(status));
    }

    /** The saved red dots into the live view model. */
    @SuppressWarnings("unchecked")
    public void initRedDotData() {
        String saved = BehaviorControllerConfig.getInstance(context).getRedDotData();
        HashMap<String, Boolean> status = TextUtils.isEmpty(saved) ? new HashMap<>() : GsonUtils.json2Bean(saved, HashMap.class);
        RequestUtils.getLiveViewModel().getRedDotDataCache().setValue(status);
    }
}
