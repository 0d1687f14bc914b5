package com.evnerio.mobmedia.creeksdk.creeklibrary.http.rtmbean;

/**
 * A private message from the server.
 */
public class RTMPmBean {
    private String content;

    public String getContent() {
        return content;
    }}
