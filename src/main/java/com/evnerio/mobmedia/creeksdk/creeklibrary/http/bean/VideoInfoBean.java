package com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean;

/**
 * A short video as the video pages hand it on.
 */
public class VideoInfoBean {
    private String id;
    private String url;
    private String title;

    public String getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }}
