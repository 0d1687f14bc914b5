package com.evnerio.mobmedia.creeksdk.creeklibrary.ui.page;

/**
 * The pages' view of the game's activity, as HomePage and BasePage name it. (GSSLiveView holds
 * its own package-private ActivityStatus of the same two states.)
 */
public class GameLiveView {
    public enum ActivityStatus {
        RESUMED,
        PAUSED
    }
}
