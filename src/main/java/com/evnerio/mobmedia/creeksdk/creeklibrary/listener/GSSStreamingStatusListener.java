/*
 * Receives each change of the streaming status as a GSSLib.StreamingStatus value.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.listener;

import com.evnerio.mobmedia.creeksdk.creeklibrary.GSSLib;

public interface GSSStreamingStatusListener {
    void statusListener(GSSLib.StreamingStatus status);
}
