/*
 * A mutable gift-send body with a getter and a setter for each field, so it can be both filled and
 * read back. GiftDataBean keeps one as its final body, but the body's fields can still change
 * through these setters.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean;

/**
 * The body of a gift send: channel, gift, number, combo stage, streamer and time.
 */
public class SendBeanBody {
    private Long channelID;
    private String giftID;
    private Long num;
    /**
     * stage and t are primitives that default to 0, while channelID and num are Long and stay null
     * until set.
     */
    private int stage;
    private String streamerID;
    private long t;

    public Long getChannelID() {
        return channelID;
    }

    public void setChannelID(Long channelID) {
        this.channelID = channelID;
    }

    public String getGiftID() {
        return giftID;
    }

    public void setGiftID(String giftID) {
        this.giftID = giftID;
    }

    public Long getNum() {
        return num;
    }

    public void setNum(Long num) {
        this.num = num;
    }

    public int getStage() {
        return stage;
    }

    public void setStage(int stage) {
        this.stage = stage;
    }

    public String getStreamerID() {
        return streamerID;
    }

    public void setStreamerID(String streamerID) {
        this.streamerID = streamerID;
    }

    public long getT() {
        return t;
    }

    public void setT(long t) {
        this.t = t;
    }}
