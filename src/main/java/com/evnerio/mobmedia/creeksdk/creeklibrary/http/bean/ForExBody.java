package com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean;

/**
 * An exchange of the game's currency for silver: the amount wanted and what it is expected to cost.
 */
public class ForExBody {
    private Long amount;
    private Long expectConsume;

    public void setAmount(Long amount) {
        this.amount = amount;
    }

    public void setExpectConsume(Long expectConsume) {
        this.expectConsume = expectConsume;
    }
}
