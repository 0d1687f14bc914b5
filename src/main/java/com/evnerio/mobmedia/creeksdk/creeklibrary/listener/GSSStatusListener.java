/*
 * Receives each change of the library's init status as a GSSLib.InitStatus value.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.listener;

import com.evnerio.mobmedia.creeksdk.creeklibrary.GSSLib;

public interface GSSStatusListener {
    void statusListener(GSSLib.InitStatus status);
}
