package com.lorlabex.giftstore.interfaces;

import org.json.JSONObject;

/**
 * Handed in by the game through initWithConfig: every result of the gift store comes back here as
 * {code, message, data:{type, ...}}.
 */
public interface OnGiftStoreCallback {
    void onGiftStoreCallback(JSONObject json);
}
