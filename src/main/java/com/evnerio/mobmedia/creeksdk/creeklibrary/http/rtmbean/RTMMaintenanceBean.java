package com.evnerio.mobmedia.creeksdk.creeklibrary.http.rtmbean;

/**
 * RTM 99 subtype 42: the live service's maintenance status changed.
 */
public class RTMMaintenanceBean {
    private Integer status;

    public Integer getStatus() {
        return status;
    }
}
