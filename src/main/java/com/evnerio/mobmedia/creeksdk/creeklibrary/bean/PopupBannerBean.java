package com.evnerio.mobmedia.creeksdk.creeklibrary.bean;

/**
 * A banner the server pushes over the live room.
 */
public class PopupBannerBean {
    private String content;
    private String icon;
    private String url;
    private long duration;

    public String getContent() {
        return content;
    }

    public String getIcon() {
        return icon;
    }

    public String getUrl() {
        return url;
    }

    public long getDuration() {
        return duration;
    }}
