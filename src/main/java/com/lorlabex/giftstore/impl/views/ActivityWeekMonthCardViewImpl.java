package com.lorlabex.giftstore.impl.views;

import com.lorlabex.giftstore.data.ActivityTabInfo;

/**
 * The page of week and month cards (supply_package); its title only so far (PlainActivityView).
 */
public class ActivityWeekMonthCardViewImpl extends PlainActivityView {

    public ActivityWeekMonthCardViewImpl(ActivityTabInfo tabInfo, String actionFrom, int parentType) {
        super(tabInfo, actionFrom, parentType);
    }
}
