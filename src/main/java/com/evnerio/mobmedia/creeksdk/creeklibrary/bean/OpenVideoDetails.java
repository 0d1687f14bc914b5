package com.evnerio.mobmedia.creeksdk.creeklibrary.bean;

/**
 * What the video page (258) opens: a streamer's videos, or the general list when the id is empty.
 */
public class OpenVideoDetails {
    private String streamerId;
    private String streamerName;

    public String getStreamerId() {
        return streamerId;
    }

    public void setStreamerId(String streamerId) {
        this.streamerId = streamerId;
    }

    public String getStreamerName() {
        return streamerName;
    }

    public void setStreamerName(String streamerName) {
        this.streamerName = streamerName;
    }
}
