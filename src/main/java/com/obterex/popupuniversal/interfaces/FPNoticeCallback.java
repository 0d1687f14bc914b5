package com.obterex.popupuniversal.interfaces;

import java.util.Map;

/**
 * What a popup page tells its owner: the page's JavaScript calls (function name and its string
 * arguments), the end of loading, and the popup's close.
 */
public interface FPNoticeCallback {
    void onJavaScriptCallback(String functionName, Map<String, String> args);

    void onLoadOver();

    void onClosed();
}
