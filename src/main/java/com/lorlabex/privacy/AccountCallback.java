package com.lorlabex.privacy;

/**
 * The game's receiver of the account delete and restore results:
 * {"code":c,"type":"delete"|"restore","message":m}, code 0 when done.
 */
public interface AccountCallback {
    void onAccountCallback(String json);
}
