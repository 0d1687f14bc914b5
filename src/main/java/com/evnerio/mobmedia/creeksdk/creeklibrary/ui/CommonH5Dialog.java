package com.evnerio.mobmedia.creeksdk.creeklibrary.ui;

import android.content.Context;

/**
 * The live room's page dialog (task list, mini streamer, server-pushed pages): loadPage shows the
 * page at once, loadDelayedPage loads it without showing, for a later show.
 */
public class CommonH5Dialog extends WebDialog {
    public CommonH5Dialog(Context context) {
        super(context);
    }

    public void loadPage(String url) {
        webView.loadPage(url);
        show();
    }

    public void loadDelayedPage(String url) {
        webView.loadPage(url);
    }
}
