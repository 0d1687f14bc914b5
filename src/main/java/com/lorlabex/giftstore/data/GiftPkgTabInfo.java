/*
 * Tab type that passes 1 to the TabInfo constructor and adds nothing else.
 */
package com.lorlabex.giftstore.data;

public class GiftPkgTabInfo extends TabInfo{

    public GiftPkgTabInfo() {
        super(1);
    }

}
