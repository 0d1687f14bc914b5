package com.lorlabex.privacy.util;

import android.app.Activity;
import android.net.Uri;
import android.widget.ImageView;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lorlabex.privacy.KGPrivacy;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.UIUtil;
import com.lorlabex.tools.callback.ICallback;
import com.lorlabex.tools.imgloader.ImgLoader;
import com.lorlabex.tools.widget.KGViewGroup;
import com.lorlabex.tools.widget.KGWebView;

/**
 * Shows a privacy page (an agreement, the account delete page) in a web window over the game, in
 * KGPrivacy's window group. It closes by its close button, the back key, or the page going to a
 * URL whose path ends in /fp_close (for example .../fp_close?code=0&msg=done).
 */
public final class PrivacyWebUtils {
    public static final String CLOSE_PATH = "/fp_close";

    public static void showPrivacyWeb(Activity activity, String url) {
        showPrivacyWeb(activity, url, null);
    }

    /** onClosed gets the page's /fp_close URL, or null where the player closed the window. */
    public static void showPrivacyWeb(Activity activity, String url, ICallback<Uri> onClosed) {
        KGLog.i(KGPrivacy.TAG, "[PrivacyWebUtils|showPrivacyWeb] ", url);
        new WebWindow(activity, url, onClosed);
    }

    private static class WebWindow extends KGViewGroup {
        private final ICallback<Uri> onClosed;
        private Uri closeUri;
        private KGWebView webView;

        WebWindow(Activity activity, String url, ICallback<Uri> onClosed) {
            super(activity);
            this.onClosed = onClosed;
            setWindowGroupAndId(KGPrivacy.class.getName(), PrivacyWebUtils.class.getName());
            webView = new KGWebView(activity);
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    Uri uri = Uri.parse(url);
                    if (uri.getPath() != null && uri.getPath().endsWith(CLOSE_PATH)) {
                        closeUri = uri;
                        closeCurrentWindow();
                        return true;
                    }
                    return false;
                }
            });
            addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            ImageView close = new ImageView(activity);
            int size = Math.round(50 * UIUtil.calculateScale(new int[]{720, 720}));
            LayoutParams lpClose = new LayoutParams(size, size);
            lpClose.addRule(ALIGN_PARENT_RIGHT);
            addView(close, lpClose);
            close.setOnClickListener(v -> closeCurrentWindow());
            ImgLoader.load("android_asset://kg-common-view/sdk__pop_close.png").size(size).into(close);
            webView.loadUrl(url);
            KGTools.showKGView(this);
        }

        @Override
        protected void onDetached() {
            webView = KGTools.destroyWebView(this, webView);
            if (onClosed != null) {
                onClosed.callback(closeUri);
            }
        }
    }
}
