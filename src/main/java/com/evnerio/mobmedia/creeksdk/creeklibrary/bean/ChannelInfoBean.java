/*
 * Holds one channel of the home lists, filled by Gson from the v1/channels answer. Only channelID
 * can be changed later, and as a boxed Long it may be null.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.bean;

/**
 * A channel in the home lists.
 */
public class ChannelInfoBean {
    private Long channelID;
    private String channelName;
    private long streamerID;

    public Long getChannelID() {
        return channelID;
    }

    public void setChannelID(Long channelID) {
        this.channelID = channelID;
    }

    public String getChannelName() {
        return channelName;
    }

    public long getStreamerID() {
        return streamerID;
    }
}
