package com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean;

/**
 * The order the live server made (or, for the payment result, the order as it now stands).
 */
public class CreatePaymentBean {
    private String orderID;
    private String status;

    public String getOrderID() {
        return orderID;
    }

    public String getStatus() {
        return status;
    }
}
