/*
 * A WebDialog that loads the given URL into its CompatWebView and then opens itself. The web
 * view's close control can be given its own click listener.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.ui;

import android.content.Context;

/**
 * The mini-streamer page (/gameLive/ministreamer) over the live room.
 */
public class LiveMiniStreamerDialog extends WebDialog {
    public LiveMiniStreamerDialog(Context context) {
        super(context);
    }

    public void setFrameLayoutClickListener(android.view.View.OnClickListener listener) {
        webView.getClose_web().setOnClickListener(listener);
    }

    public void show(String url) {
        webView.loadPage(url);
        show();
    }
}
