package com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean;

/**
 * The game's billing result for an order: SUCCESS or FAILED, with the game's code as the reason.
 */
public class PayCallbackBody {
    private String orderID;
    private String payID;
    private String reason;
    private String status;

    public void setOrderID(String orderID) {
        this.orderID = orderID;
    }

    public void setPayID(String payID) {
        this.payID = payID;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
