package com.evnerio.mobmedia.creeksdk.creeklibrary.http.rtmbean;

/**
 * A web page the server pushes to open.
 */
public class RTMH5PageBean {
    private String type;
    private String url;

    public String getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }}
