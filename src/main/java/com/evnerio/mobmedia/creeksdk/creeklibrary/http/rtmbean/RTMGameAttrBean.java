package com.evnerio.mobmedia.creeksdk.creeklibrary.http.rtmbean;

/**
 * The attrs of a game-box message (RTM 52 to 57): subtype, payload and channel.
 */
public class RTMGameAttrBean {
    private int subtype;
    private String m;
    private long channelId;

    public int getSubtype() {
        return subtype;
    }

    public String getM() {
        return m;
    }

    public long getChannelId() {
        return channelId;
    }}
