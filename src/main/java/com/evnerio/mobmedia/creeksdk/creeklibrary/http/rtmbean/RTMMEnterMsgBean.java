package com.evnerio.mobmedia.creeksdk.creeklibrary.http.rtmbean;

import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.UserInfoBean;

import java.util.ArrayList;

/**
 * RTM 99 subtype 80: the viewer entered (or the viewer's info changed), with the privileges unlocked.
 */
public class RTMMEnterMsgBean {
    private UserInfoBean userInfo;
    private ArrayList<Integer> unlockList;

    public UserInfoBean getUserInfo() {
        return userInfo;
    }

    public ArrayList<Integer> getUnlockList() {
        return unlockList;
    }
}
