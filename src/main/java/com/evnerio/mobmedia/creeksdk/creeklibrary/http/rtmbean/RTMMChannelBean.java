/*
 * Holds the changed channel's id, viewer count, live flag and name, all read-only.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.http.rtmbean;

/**
 * RTM 99: a channel's viewers, live state or name changed.
 */
public class RTMMChannelBean {
    private Long channelID;
    /**
     * The viewer count is a String, not a number, and live is a Boolean that may be null.
     */
    private String viewers;
    private Boolean live;
    private String channelName;

    public Long getChannelID() {
        return channelID;
    }

    public String getViewers() {
        return viewers;
    }

    public Boolean getLive() {
        return live;
    }

    public String getChannelName() {
        return channelName;
    }}
