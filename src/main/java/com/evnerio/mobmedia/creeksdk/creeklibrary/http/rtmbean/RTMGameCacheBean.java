package com.evnerio.mobmedia.creeksdk.creeklibrary.http.rtmbean;

/**
 * A game-box page to load ahead for a channel.
 */
public class RTMGameCacheBean {


    public long channelId;
    public String openUrl;
}
