/*
 * Tab type that passes -1 to the TabInfo constructor and adds nothing else.
 */
package com.lorlabex.giftstore.data;

public class HomePageTabInfo extends TabInfo{

    public HomePageTabInfo() {
        super(-1);
    }

}
