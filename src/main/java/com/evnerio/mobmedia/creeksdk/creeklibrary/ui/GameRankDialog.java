package com.evnerio.mobmedia.creeksdk.creeklibrary.ui;

import android.content.Context;
import android.view.View;

/**
 * A page over the live room (lottery details, rank): show(url) loads and shows it; a tap outside
 * the page goes to the frame listener.
 */
public class GameRankDialog extends WebDialog {
    public GameRankDialog(Context context) {
        super(context);
        setCanceledOnTouchOutside(true);
    }

    public void setFrameLayoutClickListener(View.OnClickListener listener) {
        webView.getClose_web().setOnClickListener(listener);
    }

    public void show(String url) {
        webView.loadPage(url);
        show();
    }
}
