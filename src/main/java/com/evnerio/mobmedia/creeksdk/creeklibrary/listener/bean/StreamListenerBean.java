/*
 * Payload carrying a streaming status string; it has a setter but no getter.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.listener.bean;

import java.io.Serializable;

public class StreamListenerBean implements Serializable {
    private String status;

    public void setStatus(String status) {
        this.status = status;
    }
}
