package com.evnerio.mobmedia.creeksdk.creeklibrary.listener;

import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.CompatWebView;

import org.json.JSONObject;

/**
 * The host of a CompatWebView: what the page's calls into the JS bridge ask of the screen.
 */
public interface WebViewInfoInterface {
    JSONObject getParameterJson(CompatWebView view, String method);

    void openModuleView(String param);

    void openModuleView(int module, String param);

    void showToast(CompatWebView view, String msg);

    void closeLoading(CompatWebView view, String url);

    void closeWebView(CompatWebView view, String callbackId, String result);

    void rtm(CompatWebView view, String type, String data);

    void showDialog(CompatWebView view, String title, String cancelText, String confirmText, String message, String callbackId);
}
