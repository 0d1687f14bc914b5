/*
 * Holds the follower's user info and the id of the followed streamer, both read-only.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.http.rtmbean;

import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.UserInfoBean;

/**
 * Someone followed the streamer.
 */
public class RTMSubscribeNotificationBean {
    private UserInfoBean userInfo;
    private String streamerID;

    public UserInfoBean getUserInfo() {
        return userInfo;
    }

    public String getStreamerID() {
        return streamerID;
    }}
