/*
 * Request body naming a channel and a scene; both are public and null until set.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean;

public class TickBody {
    public Long channelID;
    public String scene;
}
