package com.evnerio.mobmedia.creeksdk.creeklibrary.method.bean;

import java.io.Serializable;

/**
 * Parameters of "bill": the game's purchase result; code "0" is a success.
 */
public class BillBean implements Serializable {
    private String code;
    private String msg;
    private String productId;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public String getProductId() {
        return productId;
    }
}
