package com.evnerio.mobmedia.creeksdk.creeklibrary.bean;

/**
 * A tip a game box shows beside its buttons.
 */
public class GameTipBean {
    private String title;
    private String content;
    private String icon;
    private long duration;

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getIcon() {
        return icon;
    }

    public long getDuration() {
        return duration;
    }}
