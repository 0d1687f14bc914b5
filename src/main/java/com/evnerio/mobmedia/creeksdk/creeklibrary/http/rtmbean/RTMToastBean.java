package com.evnerio.mobmedia.creeksdk.creeklibrary.http.rtmbean;

/**
 * A toast the server pushes, shown for ttl.
 */
public class RTMToastBean {
    private int ttl;
    private String content;

    public int getTtl() {
        return ttl;
    }

    public String getContent() {
        return content;
    }}
