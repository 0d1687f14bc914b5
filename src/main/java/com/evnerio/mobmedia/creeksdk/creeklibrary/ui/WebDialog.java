package com.evnerio.mobmedia.creeksdk.creeklibrary.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.ViewGroup;
import android.view.Window;

import com.evnerio.mobmedia.creeksdk.creeklibrary.listener.WebViewInfoInterface;

/**
 * A dialog over the live room that shows one page in a CompatWebView, whose bridge calls go to
 * the room (its WebViewInfoInterface).
 */
class WebDialog extends Dialog {
    protected final CompatWebView webView;

    WebDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        webView = new CompatWebView(context);
        setContentView(webView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setWebViewInfoInterface(WebViewInfoInterface webViewInfoInterface) {
        webView.setWebViewInfoInterface(webViewInfoInterface);
    }

    public void setWebViewId(int id) {
        webView.setId(id);
    }

    public CompatWebView getWebView() {
        return webView;
    }
}
