/*
 * Receives the product id of each billing request through its one method.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.listener;

public interface GSSBillingRequestListener {
    void OnBilling(String productId);
}
