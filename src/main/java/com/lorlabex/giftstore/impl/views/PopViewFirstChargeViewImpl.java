package com.lorlabex.giftstore.impl.views;

import com.lorlabex.giftstore.data.ActivityTabInfo;

/**
 * The first charge popup; its title only so far (PlainPopView).
 */
public class PopViewFirstChargeViewImpl extends PlainPopView {

    public PopViewFirstChargeViewImpl(ActivityTabInfo tabInfo) {
        super(tabInfo);
    }
}
