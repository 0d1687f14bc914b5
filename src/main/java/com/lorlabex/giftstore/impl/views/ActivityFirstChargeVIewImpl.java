package com.lorlabex.giftstore.impl.views;

import com.lorlabex.giftstore.data.ActivityTabInfo;

/**
 * The page of the first charge; its title only so far (PlainActivityView).
 */
public class ActivityFirstChargeVIewImpl extends PlainActivityView {

    public ActivityFirstChargeVIewImpl(ActivityTabInfo tabInfo, String actionFrom, int parentType) {
        super(tabInfo, actionFrom, parentType);
    }
}
