/*
 * The states a video player moves through, from loading to end or error.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.bean;

public enum PlayerStatus {
    LOADING,
    PAUSING,
    PLAYING,
    ERROR,
    END
}
