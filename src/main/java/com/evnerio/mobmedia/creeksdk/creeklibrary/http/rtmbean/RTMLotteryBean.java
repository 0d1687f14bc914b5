/*
 * Holds one room lottery as received. Only delay and joined have setters, so a caller can change
 * the delay or mark the lottery joined in place; every other field is read-only.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.http.rtmbean;

/**
 * A lottery of the room (RTM 88, or in the join answer).
 */
public class RTMLotteryBean {
    private String id;
    private String eventID;
    private String flowID;
    /**
     * type, delay and over are boxed and may be null, while joined is a plain boolean that starts
     * false.
     */
    private Integer type;
    private Long delay;
    private Long over;
    private boolean joined;
    private String icon;
    private String resultUrl;

    public String getId() {
        return id;
    }

    public String getEventID() {
        return eventID;
    }

    public String getFlowID() {
        return flowID;
    }

    public Integer getType() {
        return type;
    }

    public Long getDelay() {
        return delay;
    }

    public void setDelay(Long delay) {
        this.delay = delay;
    }

    public Long getOver() {
        return over;
    }

    public boolean isJoined() {
        return joined;
    }

    public void setJoined(boolean joined) {
        this.joined = joined;
    }

    public String getIcon() {
        return icon;
    }

    public String getResultUrl() {
        return resultUrl;
    }}
