package com.evnerio.mobmedia.creeksdk.creeklibrary.utils;

import com.evnerio.mobmedia.creeksdk.creeklibrary.GSSLib;
import com.evnerio.mobmedia.creeksdk.creeklibrary.channel.ChannelInfo;
import com.evnerio.mobmedia.creeksdk.creeklibrary.GSSGameStoreRequestListener;
import com.google.gson.JsonObject;

/**
 * The live room's BI events to the game (its store listener's onBIEvent), each with the channel watched.
 */
public class BIEventHelper {
    private static BIEventHelper sInstance;
    private Long channelId;

    public static synchronized BIEventHelper getInstance() {
        if (sInstance == null) {
            sInstance = new BIEventHelper();
        }
        return sInstance;
    }

    /** Takes the channel watched now for the events after. */
    public void updateChannel() {
        ChannelInfo channel = GSSLib.getCurrentChannelInfo();
        channelId = channel != null ? channel.getChannelID() : null;
    }

    public void reportEvent(String action) {
        GSSGameStoreRequestListener listener = GSSLib.getGamestoreListener();
        if (listener == null) {
            return;
        }
        JsonObject info = new JsonObject();
        if (channelId != null) {
            info.addProperty("channelID", channelId);
        }
        listener.onBIEvent(action, info);
    }
}
