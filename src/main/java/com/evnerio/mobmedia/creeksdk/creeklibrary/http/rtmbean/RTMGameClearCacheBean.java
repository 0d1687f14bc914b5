package com.evnerio.mobmedia.creeksdk.creeklibrary.http.rtmbean;

/**
 * The game-box pages of a channel to drop.
 */
public class RTMGameClearCacheBean {


    public long channelId;
    public String action;
}
