/*
 * Puts a SmallGameWebView into a given FrameLayout layer and controls its visibility there. addWeb
 * must come before the other methods, each of which does nothing while no web view is set. show
 * reveals both the layer and the page, dismiss detaches the page, and dismiss2 keeps it attached
 * but GONE.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.evnerio.mobmedia.creeksdk.creeklibrary.listener.GameWebViewInterface;

/**
 * A game box's page, shown in the room's top page layer: dismiss takes the page away, dismiss2
 * only hides it (it stays loaded, to be shown again).
 */
public class GameBoxH5Dialog {
    private final FrameLayout webLayout;
    private SmallGameWebView webView;

    public GameBoxH5Dialog(FrameLayout webLayout) {
        this.webLayout = webLayout;
    }

    public void addWeb(SmallGameWebView web) {
        webView = web;
        // A view can have only one parent, and addView throws if it already has one, so the page
        // is detached from its old container first.
        if (web.getParent() instanceof ViewGroup) {
            ((ViewGroup) web.getParent()).removeView(web);
        }
        webLayout.addView(web, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        // Added hidden; it appears only when show is called.
        web.setVisibility(View.GONE);
    }

    public SmallGameWebView getWebView() {
        return webView;
    }

    public void setWebViewId(int id) {
        if (webView != null) {
            webView.setId(id);
        }
    }

    public void setWebViewInfoInterface(GameWebViewInterface webViewInfoInterface) {
        if (webView != null) {
            webView.setWebViewInfoInterface(webViewInfoInterface);
        }
    }

    public void loadPage(String url) {
        if (webView != null) {
            webView.loadPage(url);
        }
    }

    /**
     * Also makes the layer visible, because the layer's own visibility hides every child in it.
     */
    public void show() {
        webLayout.setVisibility(View.VISIBLE);
        if (webView != null) {
            webView.setVisibility(View.VISIBLE);
        }
    }

    public boolean isShowing() {
        // All three checks must hold, so this is false both after dismiss2 (GONE) and after
        // dismiss (no longer a child of the layer).
        return webView != null && webView.getVisibility() == View.VISIBLE && webView.getParent() == webLayout;
    }

    /**
     * The reference is kept, so getWebView still returns the page; show after this does not
     * reattach it, only addWeb does.
     */
    public void dismiss() {
        if (webView != null) {
            webLayout.removeView(webView);
        }
    }

    public void dismiss2() {
        if (webView != null) {
            webView.setVisibility(View.GONE);
        }
    }
}
