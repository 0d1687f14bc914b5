package com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean;

/**
 * The answer to init's auth: the access token for later requests, the game and region, whether the
 * region's streamer is live now and whether the game's entry shows a red dot.
 */
public class GameAuthBean {
    private String accessToken;
    private long gameID;
    private String regionID;
    private boolean isLive;
    private String avatarUrl;
    private String latestStreamId;
    private boolean redDot;

    public String getAccessToken() {
        return accessToken;
    }

    public long getGameID() {
        return gameID;
    }

    public String getRegionID() {
        return regionID;
    }

    public boolean isLive() {
        return isLive;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public String getLatestStreamId() {
        return latestStreamId;
    }

    public boolean isRedDot() {
        return redDot;
    }
}
