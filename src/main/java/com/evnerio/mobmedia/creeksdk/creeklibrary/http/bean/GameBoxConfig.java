package com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean;

/**
 * A game box the channel offers: its page, icon and name.
 */
public class GameBoxConfig {
    private String url;
    private String icon;
    private String name;

    public String getUrl() {
        return url;
    }

    public String getIcon() {
        return icon;
    }

    public String getName() {
        return name;
    }
}
