package com.evnerio.mobmedia.creeksdk.creeklibrary.listener;

import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.CompatWebView;

import org.json.JSONObject;

/**
 * The host of a CompatWebView: what the page's calls into the JS bridge ask of the screen. A host
 * must give the page's parameters; the other calls do nothing where it doesn't take them.
 */
public interface WebViewInfoInterface {
    JSONObject getParameterJson(CompatWebView view, String method);

    default void openModuleView(String param) {
    }

    default void openModuleView(int module, String param) {
    }

    default void showToast(CompatWebView view, String msg) {
    }

    default void closeLoading(CompatWebView view, String url) {
    }

    default void closeWebView(CompatWebView view, String callbackId, String result) {
    }

    default void rtm(CompatWebView view, String type, String data) {
    }

    default void showDialog(CompatWebView view, String title, String message, String cancelText, String okText, String callbackId) {
    }
}
