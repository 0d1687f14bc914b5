package com.evnerio.mobmedia.creeksdk.creeklibrary.http.rtmbean;

/**
 * The attrs of an RTM message of type 99: its subtype and the payload m (JSON text).
 */
public class RTMAttrBean {
    private Integer subtype;
    private String m;

    public Integer getSubtype() {
        return subtype;
    }

    public String getM() {
        return m;
    }
}
