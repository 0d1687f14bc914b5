package com.evnerio.mobmedia.creeksdk.creeklibrary.http.rtmbean;

import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.UserInfoBean;

/**
 * RTM 99: a system message about a viewer, from a notifier.
 */
public class RTMSystemMsgBean {
    private UserInfoBean notifier;
    private UserInfoBean userInfo;

    public UserInfoBean getNotifier() {
        return notifier;
    }

    public UserInfoBean getUserInfo() {
        return userInfo;
    }}
