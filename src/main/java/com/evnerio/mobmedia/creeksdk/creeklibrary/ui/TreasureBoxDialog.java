package com.evnerio.mobmedia.creeksdk.creeklibrary.ui;

import android.content.Context;

import java.util.Map;

/**
 * The treasure-box reward page (/gameLive/reward) of a reward of a channel, loaded with the
 * viewer's JWT headers; the page hears the reward and channel through its "reward" event.
 */
public class TreasureBoxDialog extends WebDialog {
    private String rewardId;
    private Long channelId;

    public TreasureBoxDialog(Context context) {
        super(context);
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
        try {
            org.json.JSONObject data = new org.json.JSONObject();
            data.put("rewardID", rewardId);
            data.put("channelID", channelId);
            webView.eventExecute("reward", data);
        } catch (org.json.JSONException e) {
            e.printStackTrace();
        }
    }
}
