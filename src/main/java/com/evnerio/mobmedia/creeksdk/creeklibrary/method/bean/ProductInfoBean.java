package com.evnerio.mobmedia.creeksdk.creeklibrary.method.bean;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Parameters of "productDefault" and "productUpdate": the game's price of each product id.
 */
public class ProductInfoBean implements Serializable {
    private HashMap<String, String> productInfo;

    public HashMap<String, String> getProductInfo() {
        return productInfo;
    }
}
