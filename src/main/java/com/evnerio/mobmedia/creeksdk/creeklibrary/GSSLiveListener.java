package com.evnerio.mobmedia.creeksdk.creeklibrary;

/**
 * The game's outlet: every event of the SDK reaches the game as one JSON string
 * {"type": ..., "parameters": {...}}.
 */
public interface GSSLiveListener {
    void sendMessage(String json);
}
