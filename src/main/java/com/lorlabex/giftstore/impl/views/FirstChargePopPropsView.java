package com.lorlabex.giftstore.impl.views;

import com.lorlabex.giftstore.KGGiftStore;
import com.lorlabex.giftstore.data.GiftPkgInfo;

/**
 * The items of a first charge box, one line each, above the box (as AccumulatedPopPropsView).
 */
public class FirstChargePopPropsView extends AccumulatedPopPropsView {

    public FirstChargePopPropsView(GiftPkgInfo info) {
        super(info, KGGiftStore.realSize(300));
    }
}
