package com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean;

/**
 * Extra data of a gift: the mana it gives.
 */
public class GiftExtBean {
    private long mana;

    public long getMana() {
        return mana;
    }}
