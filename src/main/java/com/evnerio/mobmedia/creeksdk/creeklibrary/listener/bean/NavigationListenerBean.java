/*
 * Payload carrying a navigation path; it has a setter but no getter.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.listener.bean;

import java.io.Serializable;

public class NavigationListenerBean implements Serializable {
    private String path;

    public void setPath(String path) {
        this.path = path;
    }
}
