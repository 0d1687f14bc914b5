package com.obterex.sdk.payment.googleiab;

import java.io.Serializable;

/**
 * A subscription purchase already sent to the payment server, kept in local storage so that an
 * owned check does not send it again: its order id, product id and purchase time.
 */
public class SubPurchase implements Serializable {
    private static final long serialVersionUID = 1L;

    private String orderId;
    private String productId;
    private long purchaseDate;

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public long getPurchaseDate() {
        return purchaseDate;
    }

    public void setPurchaseDate(long purchaseDate) {
        this.purchaseDate = purchaseDate;
    }
}
