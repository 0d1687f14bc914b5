/*
 * TabInfo for ordinary gift package tabs, built with code 1.
 */
package com.lorlabex.giftstore.user;

public class GiftPkgTabInfo extends TabInfo {

    public GiftPkgTabInfo() {
        super(1);
    }
}
