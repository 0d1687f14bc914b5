package com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean;

/**
 * The answer to the viewer's login with the game token: the viewer, the Agora app id and the
 * viewer's RTM login (endpoint, project id, token).
 */
public class AuthBean {
    private String agoraAppID;
    private UserInfoBean userInfo;
    private String rtmEndpoint;
    private long rtmPid;
    private String rtmToken;

    public String getAgoraAppID() {
        return agoraAppID;
    }

    public UserInfoBean getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfoBean userInfo) {
        this.userInfo = userInfo;
    }

    public String getRtmEndpoint() {
        return rtmEndpoint;
    }

    public long getRtmPid() {
        return rtmPid;
    }

    public String getRtmToken() {
        return rtmToken;
    }
}
