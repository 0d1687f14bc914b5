/*
 * Carries the viewer's balance figures as read-only values; nothing in the class assigns them, so
 * only reflection can fill them.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean;

/**
 * The viewer's balance: game currency, silver, gold and the silver exchange's rate and limit.
 */
public class BalanceBean {
    /**
     * The four Long figures are null when unset, so unboxing one to long throws
     * NullPointerException; the two int rate parts read 0 instead.
     */
    private Long gameBalance;
    private Long silver;
    private Long silverExchangeMax;
    private Long gold;
    private int silverExchangeSrc;
    private int silverExchangeDest;

    public Long getGameBalance() {
        return gameBalance;
    }

    public Long getSilver() {
        return silver;
    }

    public Long getSilverExchangeMax() {
        return silverExchangeMax;
    }

    public Long getGold() {
        return gold;
    }

    public int getSilverExchangeSrc() {
        return silverExchangeSrc;
    }

    public int getSilverExchangeDest() {
        return silverExchangeDest;
    }}
