package com.evnerio.mobmedia.creeksdk.creeklibrary.http.rtmbean;

/**
 * RTM 99: the channel was shut.
 */
public class RTMMChannelShutBean {
    private Long channelID;

    public Long getChannelID() {
        return channelID;
    }}
