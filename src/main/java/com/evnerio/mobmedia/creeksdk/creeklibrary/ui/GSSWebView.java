package com.evnerio.mobmedia.creeksdk.creeklibrary.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LogHelper;

import org.json.JSONObject;

/**
 * The live screens' WebView: keeps the URL it loads (for a reload) and answers the page's bridge
 * calls by calling the page's callback function with a code and a JSON text.
 */
public class GSSWebView extends WebView {
    private static final String TAG = "GSSWebView";
    public String url;

    public GSSWebView(Context context) {
        super(context);
    }

    public GSSWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadWebUrl(String url) {
        this.url = url;
        loadUrl(url);
    }

    /** Calls the page's function fn(code, json); json is passed as a JS string. */
    public void jsCallback(String fn, int code, String json) {
        String script = fn + "(" + code + "," + JSONObject.quote(json == null ? "" : json) + ")";
        LogHelper.i(TAG, "jsCallback " + script);
        post(() -> evaluateJavascript(script, null));
    }
}
