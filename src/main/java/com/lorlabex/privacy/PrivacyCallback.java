package com.lorlabex.privacy;

/**
 * The game's receiver of the privacy flows' results: {"code":c,"type":"action","message":m}.
 */
public interface PrivacyCallback {
    void onPrivacyCallback(String json);
}
