package com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean;

/**
 * Following a streamer (type: where the follow comes from).
 */
public class SubscribeBody {
    public String streamerID;
    public Integer type;
}
