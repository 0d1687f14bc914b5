/*
 * Holds the ban's channel, duration, type and reason code, with the banned viewer's uid and
 * nickname, all read-only.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.http.rtmbean;

/**
 * RTM 99: a viewer was banned from the chat.
 */
public class RTMMChatBanBean {
    private Long channelID;
    /**
     * duration and btype are primitives, so an unset value reads as 0, while channelID may be
     * null.
     */
    private long duration;
    private int btype;
    private String reasonCode;
    private String uid;
    private String nickname;

    public Long getChannelID() {
        return channelID;
    }

    public long getDuration() {
        return duration;
    }

    public int getBtype() {
        return btype;
    }

    public String getReasonCode() {
        return reasonCode;
    }

    public String getUid() {
        return uid;
    }

    public String getNickname() {
        return nickname;
    }}
