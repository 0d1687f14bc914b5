/*
 * Payload carrying the product id of a billing event; it has a setter but no getter.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.listener.bean;

import java.io.Serializable;

public class BillListenerBean implements Serializable {
    private String productId;

    public void setProductId(String productId) {
        this.productId = productId;
    }
}
