package com.lorlabex.giftstore.impl.views;

import android.text.SpannableString;

import com.lorlabex.giftstore.KGGiftStore;
import com.lorlabex.giftstore.data.GiftPkgItemInfo;
import com.lorlabex.giftstore.data.ItemPropInfo;
import com.lorlabex.giftstore.views.PropTextView;

/**
 * What an item that is itself a pack holds: its name and one line per item with its count. A text
 * box for now; the full view stands for the item details part.
 */
public class PropPkgDetailsView extends PropTextView {

    public PropPkgDetailsView(GiftPkgItemInfo info, int width) {
        super(text(info), width, KGGiftStore.realSize(60) + KGGiftStore.realSize(26) * info.getItemPropInfos().size());
    }

    private static SpannableString text(GiftPkgItemInfo info) {
        StringBuilder builder = new StringBuilder(info.name);
        for (ItemPropInfo prop : info.getItemPropInfos()) {
            builder.append('\n').append(prop.getName()).append(" x").append(prop.getNums());
        }
        return new SpannableString(builder);
    }
}
