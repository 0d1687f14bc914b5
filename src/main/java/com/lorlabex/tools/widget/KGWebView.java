package com.lorlabex.tools.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.webkit.WebSettings;
import android.webkit.WebView;

import org.json.JSONObject;

/**
 * The SDK's web view: JavaScript and DOM storage on; callJSApi calls a function of the page with
 * one string argument.
 */
public class KGWebView extends WebView {
    @SuppressLint("SetJavaScriptEnabled")
    public KGWebView(Activity activity) {
        super(activity);
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
    }

    public void callJSApi(String action, String param) {
        evaluateJavascript(action + "(" + JSONObject.quote(param) + ")", null);
    }
}
