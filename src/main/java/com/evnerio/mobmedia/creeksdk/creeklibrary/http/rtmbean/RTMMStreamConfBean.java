/*
 * Holds a game's id and region and its three on/off switches for all features, chat and tips, all
 * read-only.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.http.rtmbean;

/**
 * RTM 99 subtype 40: the game's live feature switches changed.
 */
public class RTMMStreamConfBean {
    private Long gameID;
    /**
     * The switches are boxed Booleans: one that is never set stays null, so callers must check for
     * null before unboxing.
     */
    private Boolean allFunctionOnoff;
    private Boolean chatFunctionOnoff;
    private Boolean tipsFunctionOnoff;
    private String regionID;

    public Long getGameID() {
        return gameID;
    }

    public Boolean getAllFunctionOnoff() {
        return allFunctionOnoff;
    }

    public Boolean getChatFunctionOnoff() {
        return chatFunctionOnoff;
    }

    public Boolean getTipsFunctionOnoff() {
        return tipsFunctionOnoff;
    }

    public String getRegionID() {
        return regionID;
    }
}
