package com.evnerio.mobmedia.creeksdk.creeklibrary.listener;

import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.SmallGameWebView;

import org.json.JSONObject;

/**
 * The host of a mini-game page (SmallGameWebView): what the game's calls into the JS bridge ask
 * of the game box. A host without dialogs or modules leaves showDialog and openModuleView as they are.
 */
public interface GameWebViewInterface {
    void showToast(SmallGameWebView view, String text);

    void closeLoading(SmallGameWebView view, String function);

    void rtm(SmallGameWebView view, String message, String function);

    void gameH5(SmallGameWebView view, String params, String function);

    JSONObject getParameterJson(SmallGameWebView view, String function);

    void closeWebView(SmallGameWebView view, String params, String function);

    void webHide(SmallGameWebView view, String params, String function);

    void openGiftListModule(String params, String function);

    void gameOverCallback(String params, String function);

    default void showDialog(SmallGameWebView view, String title, String message, String cancelText, String okText, String function) {
    }

    default void openModuleView(int moduleViewId, String params) {
    }
}
