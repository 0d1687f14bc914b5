/*
 * Carries a lottery join's event, flow, entry id and channel, filled by the constructor in
 * argument order; all four fields stay public and can be reassigned.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean;

/**
 * The body of a lottery join.
 */
public class JoinLotteryBody {


    public String eventID;
    public String flowID;
    public String id;
    public Long channelID;

    public JoinLotteryBody(String eventID, String flowID, String id, Long channelID) {
        this.eventID = eventID;
        this.flowID = flowID;
        this.id = id;
        this.channelID = channelID;
    }
}
