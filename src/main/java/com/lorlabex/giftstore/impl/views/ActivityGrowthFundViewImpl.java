package com.lorlabex.giftstore.impl.views;

import com.lorlabex.giftstore.data.ActivityTabInfo;

/**
 * The page of the growth fund; its title only so far (PlainActivityView).
 */
public class ActivityGrowthFundViewImpl extends PlainActivityView {

    public ActivityGrowthFundViewImpl(ActivityTabInfo tabInfo, String actionFrom, int parentType) {
        super(tabInfo, actionFrom, parentType);
    }
}
