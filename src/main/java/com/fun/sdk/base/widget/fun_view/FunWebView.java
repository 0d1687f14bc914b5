package com.fun.sdk.base.widget.fun_view;

import android.app.Activity;
import android.view.ViewGroup;

import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.widget.KGWebView;

/** The fun base's web view: a KGWebView (JavaScript and DOM storage on). */
public class FunWebView extends KGWebView {

    public FunWebView(Activity activity) {
        super(activity);
    }

    /** Takes the web view out of its parent and destroys it; returns null for the caller's field. */
    public static FunWebView destroyWebView(ViewGroup parent, FunWebView webView) {
        KGTools.destroyWebView(parent, webView);
        return null;
    }
}
