/*
 * Holds the game's init parameters as read-only strings: app key, token, environment, package
 * channel, region, A/B factor and language.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.method.bean;

import java.io.Serializable;

/**
 * Parameters of the game's "init" message.
 */
public class InitBean implements Serializable {
    /**
     * None of the seven has a setter; any that is never filled is null.
     */
    private String appKey;
    private String gameToken;
    private String gameEnv;
    private String pkgChannel;
    private String regionID;
    private String abFactor;
    private String language;

    public String getAppKey() {
        return appKey;
    }

    public String getGameToken() {
        return gameToken;
    }

    public String getGameEnv() {
        return gameEnv;
    }

    public String getPkgChannel() {
        return pkgChannel;
    }

    public String getRegionID() {
        return regionID;
    }

    public String getAbFactor() {
        return abFactor;
    }

    public String getLanguage() {
        return language;
    }
}
