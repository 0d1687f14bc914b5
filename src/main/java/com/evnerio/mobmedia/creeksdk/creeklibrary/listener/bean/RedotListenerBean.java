/*
 * Payload carrying whether to show a red dot, as an int; it has a setter but no getter.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.listener.bean;

import java.io.Serializable;

public class RedotListenerBean implements Serializable {
    private int needShow;

    public void setNeedShow(int needShow) {
        this.needShow = needShow;
    }
}
