package com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean;

/**
 * The auth answer's data: the access token for later requests, the game and region, the viewer,
 * the Agora app id, whether the region's streamer is live now and whether the entry shows a red dot.
 */
public class AuthBean {
    private String accessToken;
    private String agoraAppID;
    private long gameID;
    private String regionID;
    private UserInfoBean userInfo;
    private boolean isLive;
    private String avatarUrl;
    private String latestStreamId;
    private boolean redDot;

    public String getAccessToken() {
        return accessToken;
    }

    public String getAgoraAppID() {
        return agoraAppID;
    }

    public long getGameID() {
        return gameID;
    }

    public String getRegionID() {
        return regionID;
    }

    public UserInfoBean getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfoBean userInfo) {
        this.userInfo = userInfo;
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
