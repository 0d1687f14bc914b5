package com.lorlabex.giftstore.impl.views;

import com.lorlabex.giftstore.data.ActivityTabInfo;

/**
 * The page of daily packs: a card per chain with its current package, bought at its price or, for
 * the day's free pack, claimed (recvFreePackage, or recvActivityPackage for a task's pack).
 */
public class ActivityDailyPackageViewImpl extends PlainActivityView {

    public ActivityDailyPackageViewImpl(ActivityTabInfo tabInfo, String actionFrom, int parentType) {
        super(tabInfo, actionFrom, parentType);
    }
}
