package com.evnerio.mobmedia.creeksdk.creeklibrary.bean;

/**
 * The introduction a ranking page asks to show: a title and its text.
 */
public class RankIntroBean {
    private String title;
    private String text;

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }
}
