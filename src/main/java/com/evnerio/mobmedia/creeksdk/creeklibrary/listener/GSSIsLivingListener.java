/*
 * Receives whether a streamer is live, with the region, avatar URL and stream id.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.listener;

public interface GSSIsLivingListener {
    void isLiving(String regionId, String avatarUrl, boolean isLiving, String streamId);
}
