package com.lorlabex.giftstore.data;

public class GoldPkgTabInfo extends TabInfo{

    /**
     * Every instance passes 3 to TabInfo.
     */
    public GoldPkgTabInfo() {
        super(3);
    }

}
