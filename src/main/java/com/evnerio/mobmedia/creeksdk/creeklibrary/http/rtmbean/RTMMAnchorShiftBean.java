/*
 * Holds the new stream's id, URL and state, with the streamer's avatar and name, for the channel
 * given by channelID; all fields are read-only.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.http.rtmbean;

/**
 * RTM 99: another streamer took the channel.
 */
public class RTMMAnchorShiftBean {
    /**
     * Boxed, so it may be null; compare two ids with equals, since == on Long compares references.
     */
    private Long channelID;
    private String streamID;
    private String streamUrl;
    private String streamState;
    private String streamerAvatar;
    private String streamerName;

    public Long getChannelID() {
        return channelID;
    }

    public String getStreamID() {
        return streamID;
    }

    public String getStreamUrl() {
        return streamUrl;
    }

    public String getStreamState() {
        return streamState;
    }

    public String getStreamerAvatar() {
        return streamerAvatar;
    }

    public String getStreamerName() {
        return streamerName;
    }}
