package com.lorlabex.giftstore.impl.views;

import com.lorlabex.giftstore.data.ActivityTabInfo;

/**
 * The page of daily packs; its title only so far (PlainActivityView).
 */
public class ActivityDailyPackageViewImpl extends PlainActivityView {

    public ActivityDailyPackageViewImpl(ActivityTabInfo tabInfo, String actionFrom, int parentType) {
        super(tabInfo, actionFrom, parentType);
    }
}
