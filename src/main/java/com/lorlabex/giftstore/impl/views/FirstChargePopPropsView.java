package com.lorlabex.giftstore.impl.views;

import com.lorlabex.giftstore.KGGiftStore;
import com.lorlabex.giftstore.data.GiftPkgInfo;
import com.lorlabex.giftstore.views.PropTextView;

/**
 * The items of a first-charge box, one line each with its count. A text box for now; the full view
 * stands for the item details part.
 */
public class FirstChargePopPropsView extends PropTextView {

    public FirstChargePopPropsView(GiftPkgInfo info) {
        super(AccumulatedPopPropsView.text(info), KGGiftStore.realSize(189),
                KGGiftStore.realSize(30) + KGGiftStore.realSize(26) * info.giftPkgItemInfos.size());
    }
}
