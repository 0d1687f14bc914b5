/*
 * Holds the new stream state and the channel and stream ids it applies to, all read-only.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.http.rtmbean;

/**
 * RTM 99: the channel's stream state changed.
 */
public class RTMMStateShiftBean {
    private String streamState;
    private Long channelID;
    private String streamID;

    public String getStreamState() {
        return streamState;
    }

    public Long getChannelID() {
        return channelID;
    }

    public String getStreamID() {
        return streamID;
    }}
