package com.lorlabex.giftstore.impl.views;

import com.lorlabex.giftstore.data.ActivityTabInfo;

/**
 * The accumulated spending popup; its title only so far (PlainPopView).
 */
public class PopViewActivityAccumulatedSpendNVewImpl extends PlainPopView {

    public PopViewActivityAccumulatedSpendNVewImpl(ActivityTabInfo tabInfo) {
        super(tabInfo);
    }
}
