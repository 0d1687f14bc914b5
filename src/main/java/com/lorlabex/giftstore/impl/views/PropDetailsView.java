package com.lorlabex.giftstore.impl.views;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.lorlabex.giftstore.KGGiftStore;
import com.lorlabex.giftstore.data.GiftPkgItemInfo;
import com.lorlabex.giftstore.views.PropTextView;

/**
 * An item's details beside it: its name (in its quality's colour) and description. A text box for
 * now; the full view with the item's icon stands for the item details part.
 */
public class PropDetailsView extends PropTextView {

    public PropDetailsView(GiftPkgItemInfo info, int width) {
        this(info.name, info.desc, 0xFFFFFFFF, width);
    }

    public PropDetailsView(String quality, String img, String chip, String defQuality, int color,
                           String name, String desc, int width) {
        this(name, desc, color, width);
    }

    private PropDetailsView(String name, String desc, int color, int width) {
        super(text(name, desc, color), width, KGGiftStore.realSize(140));
    }

    private static SpannableString text(String name, String desc, int color) {
        SpannableString text = new SpannableString(name + "\n" + desc);
        text.setSpan(new ForegroundColorSpan(color), 0, name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return text;
    }
}
