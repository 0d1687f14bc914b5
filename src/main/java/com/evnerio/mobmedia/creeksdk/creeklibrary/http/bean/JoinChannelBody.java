/*
 * Request body naming the channel to join by its id, null until set.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean;

public class JoinChannelBody {
    public Long channelID;
}
