package com.lorlabex.giftstore.impl.views;

import android.text.SpannableString;

import com.lorlabex.giftstore.KGGiftStore;
import com.lorlabex.giftstore.data.GiftPkgInfo;
import com.lorlabex.giftstore.data.GiftPkgItemInfo;
import com.lorlabex.giftstore.views.PropTextView;

/**
 * The items of a reward box, one line each with its count. A text box for now; the full view stands
 * for the item details part.
 */
public class AccumulatedPopPropsView extends PropTextView {

    public AccumulatedPopPropsView(GiftPkgInfo info, int width) {
        super(text(info), width, KGGiftStore.realSize(30) + KGGiftStore.realSize(26) * info.giftPkgItemInfos.size());
    }

    static SpannableString text(GiftPkgInfo info) {
        StringBuilder builder = new StringBuilder();
        for (GiftPkgItemInfo item : info.giftPkgItemInfos) {
            builder.append(builder.length() == 0 ? "" : "\n").append(item.name).append(" x").append(item.nums);
        }
        return new SpannableString(builder);
    }
}
