/*
 * Hands out one shared instance that builds FunWebViews on FunSdk's activity. setWebViewClient
 * wraps a FunWebViewClient in a plain WebViewClient whose eight overrides each forward to the
 * client and return the client's answer. It also installs a JsBridge under JS_NAME, so page script
 * and web view events reach the same client. The client must implement every callback, since all
 * of them are abstract.
 */
package com.obterex.sdk.h5;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.webkit.JavascriptInterface;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fun.sdk.base.FunSdk;
import com.fun.sdk.base.log.FunLog;
import com.fun.sdk.base.utils.FunJson;
import com.fun.sdk.base.widget.fun_view.FunWebView;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Makes the fun base's web views for the game's activity and joins a page to its owner: the web
 * view's events go to a FunWebViewClient, and the page's calls of
 * window.FunH5SDK.call(name, jsonText) reach its onJavaScriptCall with the JSON's fields as strings.
 */
public final class FunH5SDK {
    /**
     * The name under which the bridge appears to page script, as window.FunH5SDK.
     */
    public static final String JS_NAME = "FunH5SDK";
    private static FunH5SDK instance;

    /**
     * Synchronized so that concurrent first calls still create only one instance.
     */
    public static synchronized FunH5SDK getInstance() {
        if (instance == null) {
            instance = new FunH5SDK();
        }
        return instance;
    }

    /**
     * Each call makes a new view on FunSdk's current activity.
     */
    public FunWebView create() {
        return new FunWebView(FunSdk.getActivity());
    }

    /**
     * Call this before loading a page: a JavaScript interface becomes visible to script only after
     * the next page load.
     */
    public void setWebViewClient(FunWebView webView, FunWebViewClient client) {
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
                // If the client returns false, WebView ends the app's process after the renderer
                // is lost.
                return client.onRenderProcessGone(view, detail);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                client.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                client.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                client.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                client.onReceivedHttpError(view, request, errorResponse);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Both overloads are forwarded because the platform calls whichever one its API
                // level uses; the client should answer both alike.
                return client.shouldOverrideUrlLoading(view, request);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return client.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // The client decides the load by calling proceed or cancel on the handler.
                client.onReceivedSslError(view, handler, error);
            }
        });
        // Only methods marked @JavascriptInterface, here just call, are reachable from the page.
        webView.addJavascriptInterface(new JsBridge(client), JS_NAME);
    }

    /**
     * The page's side: call(name, jsonText), for example call("bi_track", '{"track_data":"{...}"}').
     */
    public static class JsBridge {
        private final FunWebViewClient client;

        JsBridge(FunWebViewClient client) {
            this.client = client;
        }

        @JavascriptInterface
        public void call(String funcName, String jsonText) {
            FunLog.d("[FunH5SDK|js] {0}: {1}", funcName, jsonText);
            JSONObject json = FunJson.toJObject(jsonText);
            Map<String, String> data = new HashMap<>();
            // Only the top-level keys are copied, so the map has one entry per field of the JSON
            // object.
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                // optString turns every value into text: {"track_data":{"a":1},"n":2} gives
                // track_data as "{\"a\":1}" and n as "2".
                data.put(key, json.optString(key));
            }
            client.onJavaScriptCall(funcName, data);
        }
    }

    /**
     * The callbacks a page owner implements; every web view event and page call reaches it through
     * the wrapper and bridge above.
     */
    public abstract static class FunWebViewClient {
        public abstract boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail);

        public abstract void onPageFinished(WebView webView, String url);

        public abstract void onReceivedError(WebView webView, int errorCode, String description, String failingUrl);

        public abstract void onPageStarted(WebView webView, String url, Bitmap favicon);

        public abstract void onReceivedHttpError(WebView webView, WebResourceRequest request, WebResourceResponse response);

        public abstract boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest request);

        public abstract boolean shouldOverrideUrlLoading(WebView webView, String url);

        public abstract void onJavaScriptCall(String funcName, Map<String, String> data);

        public abstract void onReceivedSslError(WebView webView, SslErrorHandler handler, SslError error);
    }
}
