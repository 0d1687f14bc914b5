package com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean;

/**
 * The answer to the viewer's login with the game token: the viewer and the Agora app id.
 */
public class AuthBean {
    private String agoraAppID;
    private UserInfoBean userInfo;

    public String getAgoraAppID() {
        return agoraAppID;
    }

    public UserInfoBean getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfoBean userInfo) {
        this.userInfo = userInfo;
    }
}
