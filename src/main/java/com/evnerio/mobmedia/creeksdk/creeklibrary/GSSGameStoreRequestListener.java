package com.evnerio.mobmedia.creeksdk.creeklibrary;

import com.google.gson.JsonObject;

/**
 * Navigation requests and BI events that the recharge panel hands to the game.
 */
public interface GSSGameStoreRequestListener {
    void OnNavigateTo(String path);

    void onBIEvent(String action, JsonObject info);
}
