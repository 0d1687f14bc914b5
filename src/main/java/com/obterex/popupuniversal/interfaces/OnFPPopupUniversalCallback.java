package com.obterex.popupuniversal.interfaces;

import org.json.JSONObject;

/**
 * Receives every message for the game, in PopupUniversalSDK.buildJson's envelope.
 */
public interface OnFPPopupUniversalCallback {
    void sendMessage(JSONObject message);
}
