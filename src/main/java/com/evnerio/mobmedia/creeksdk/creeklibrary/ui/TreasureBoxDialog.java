package com.evnerio.mobmedia.creeksdk.creeklibrary.ui;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * The treasure-box reward page (/gameLive/reward) of a reward of a channel, loaded with the
 * viewer's JWT headers; the page's parameters are the reward and the channel, which it gets by
 * getParameter and, on a new reward while it shows, through the function it listens with.
 */
public class TreasureBoxDialog extends WebDialog {
    private String rewardId;
    private Long channelId;

    public TreasureBoxDialog(Context context) {
        super(context);
        setWebViewInfoInterface((view, method) -> {
            try {
                return new JSONObject().put("rewardID", rewardId).put("channelID", channelId);
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        });
    }

    public void loadPage(String url, Map<String, String> headers) {
        webView.getWebView().url = url;
        webView.getWebView().loadUrl(url, headers);
    }

    public void updateRewardId(String rewardId) {
        this.rewardId = rewardId;
    }

    public void updateChannelId(Long channelId) {
        this.channelId = channelId;
    }

    /** Tells the page which reward of which channel it shows. */
    public void addEventListenerCallback() {
        webView.getParameterCallback();
    }
}
