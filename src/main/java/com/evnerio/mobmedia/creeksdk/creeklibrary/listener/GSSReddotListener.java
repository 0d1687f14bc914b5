/*
 * Receives whether the red dot should be shown or hidden.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.listener;

public interface GSSReddotListener {
    void showReddot(boolean hasReddot);
}
