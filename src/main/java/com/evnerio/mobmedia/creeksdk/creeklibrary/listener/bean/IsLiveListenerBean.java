/*
 * Payload of a streamer's live state: region, avatar URL, latest stream id and the live flag, all
 * write-only.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.listener.bean;

import java.io.Serializable;

public class IsLiveListenerBean implements Serializable {
    private String regionId;
    private String avatarUrl;
    private String latestStreamId;
    /**
     * An int rather than a boolean, so the live state travels as a number chosen by the caller.
     */
    private int isLive;

    public void setRegionId(String regionId) {
        this.regionId = regionId;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public void setLatestStreamId(String latestStreamId) {
        this.latestStreamId = latestStreamId;
    }

    public void setIsLive(int isLive) {
        this.isLive = isLive;
    }
}
