package com.evnerio.mobmedia.creeksdk.creeklibrary.bean;

/**
 * An item of the live room's menu: its text and the key of its red dot ("" for none).
 */
public class SettingPopupBean {
    private final String text;
    private final String redDotKey;

    public SettingPopupBean(String text, String redDotKey) {
        this.text = text;
        this.redDotKey = redDotKey;
    }

    public String getText() {
        return text;
    }

    public String getRedDotKey() {
        return redDotKey;
    }
}
