package com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean;

/**
 * The answer to a gift send: the viewer's gold after it.
 */
public class SendGiftBean {
    private Long gold;

    public Long getGold() {
        return gold;
    }}
