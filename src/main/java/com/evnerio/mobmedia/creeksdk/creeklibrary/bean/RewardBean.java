package com.evnerio.mobmedia.creeksdk.creeklibrary.bean;

/**
 * A treasure box reward offered in a channel: it can be claimed after the delay, until the valid
 * time ends.
 */
public class RewardBean {
    private final String rewardID;
    private final String name;
    private final String icon;
    private final Long delay;
    private final Long validTime;
    private final Long channelId;

    public RewardBean(String rewardID, String name, String icon, Long delay, Long validTime, Long channelId) {
        this.rewardID = rewardID;
        this.name = name;
        this.icon = icon;
        this.delay = delay;
        this.validTime = validTime;
        this.channelId = channelId;
    }

    public String getRewardID() {
        return rewardID;
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    public Long getDelay() {
        return delay;
    }

    public Long getValidTime() {
        return validTime;
    }

    public Long getChannelId() {
        return channelId;
    }
}
