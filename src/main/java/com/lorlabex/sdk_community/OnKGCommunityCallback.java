package com.lorlabex.sdk_community;

import org.json.JSONObject;

/**
 * Receives every community message for the game, in KGCommunity.buildCallbackJson's shape.
 */
public interface OnKGCommunityCallback {
    void onCallback(JSONObject jo);
}
