/*
 * Holds the reward's id and icon with its delay and valid time, all read-only.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.http.rtmbean;

/**
 * RTM 99 subtype 20: a treasure box to claim.
 */
public class RTMMTreasureBean {
    private String rewardID;
    /**
     * Boxed, so delay and validTime may be null.
     */
    private Long delay;
    private Long validTime;
    private String rewardIcon;

    public String getRewardID() {
        return rewardID;
    }

    public Long getDelay() {
        return delay;
    }

    public Long getValidTime() {
        return validTime;
    }

    public String getRewardIcon() {
        return rewardIcon;
    }}
