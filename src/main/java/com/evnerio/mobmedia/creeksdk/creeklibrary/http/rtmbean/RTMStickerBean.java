package com.evnerio.mobmedia.creeksdk.creeklibrary.http.rtmbean;

import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.UserInfoBean;

/**
 * The attrs of a sticker message (RTM 67): who sent it, its still (s1) and animated (s2) image.
 */
public class RTMStickerBean {
    private UserInfoBean userInfo;
    private String s1;
    private String s2;

    public UserInfoBean getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfoBean userInfo) {
        this.userInfo = userInfo;
    }

    public void setS1(String s1) {
        this.s1 = s1;
    }

    public String getS2() {
        return s2;
    }

    public void setS2(String s2) {
        this.s2 = s2;
    }}
