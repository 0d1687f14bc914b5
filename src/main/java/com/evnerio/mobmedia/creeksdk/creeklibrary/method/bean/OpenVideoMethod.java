package com.evnerio.mobmedia.creeksdk.creeklibrary.method.bean;

import java.io.Serializable;

/**
 * Parameters of "playVideo": whose videos to show (an empty streamer id shows the general list).
 */
public class OpenVideoMethod implements Serializable {
    private String streamerId;
    private String streamerName;

    public String getStreamerId() {
        return streamerId;
    }

    public String getStreamerName() {
        return streamerName;
    }
}
