package com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean;

/**
 * An order for a product, made before the game bills it.
 */
public class CreatePaymentBody {
    private Long channelID;
    private String productID;

    public void setChannelID(Long channelID) {
        this.channelID = channelID;
    }

    public void setProductID(String productID) {
        this.productID = productID;
    }
}
