package com.lorlabex.giftstore.impl.views;

import android.view.ViewGroup;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorlabex.giftstore.KGGiftStore;
import com.lorlabex.giftstore.data.ActivityTabInfo;
import com.lorlabex.giftstore.data.GiftPkgChainInfo;
import com.lorlabex.giftstore.data.GiftPkgInfo;
import com.lorlabex.giftstore.utils.Util;
import com.lorlabex.tools.imgloader.ImgLoader;

/**
 * The page of the first charge: the packages of its chain side by side (one per tier), each with
 * its reward box (a tap lists the box's items above it) and its price; a package already bought
 * (times 0) shows sold out.
 */
public class ActivityFirstChargeVIewImpl extends PlainActivityView {

    public ActivityFirstChargeVIewImpl(ActivityTabInfo tabInfo, String actionFrom, int parentType) {
        super(tabInfo, actionFrom, parentType);
    }

    public ActivityFirstChargeVIewImpl(ActivityTabInfo tabInfo, String actionFrom, int parentType, boolean isPopup) {
        this(tabInfo, actionFrom, parentType);
        this.isPopup = isPopup;
    }

    @Override
    protected void addCard(int index, GiftPkgChainInfo chain) {
        if (index > 0) {
            return;
        }
        for (int i = 0; i < chain.giftPkgInfos.size(); i++) {
            GiftPkgInfo pkg = chain.giftPkgInfos.get(i);
            final int pkgIndex = i;
            boolean enabled = pkg.times != 0;
            CharSequence button = enabled ? PkgCards.price(pkg) : getContext().getString(kg.sdk.giftstore.R.string.kg_gift_store__sold_out);
            TextView tv_button = PkgCards.card(ll_cards, PkgCards.orEmpty(pkg.package_label).isEmpty() ? chain.name : pkg.package_label,
                    pkg.bonusGold(), pkg, button, enabled, v -> buy(payParams(chain, 0, pkg, pkgIndex)));
            LinearLayout card = (LinearLayout) tv_button.getParent();
            // the box, with the gold it holds
            TextView iv_box = PkgCards.text(getContext(), 22, Color.parseColor("#FFC02A"));
            iv_box.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
            iv_box.setText(Util.formatGold(pkg.gold, ""));
            int size = KGGiftStore.realSize(90);
            LinearLayout.LayoutParams boxLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size);
            card.addView(iv_box, 2, boxLp);
            ImgLoader.load("android_asset://kg-gift-store/sdk__gift_icon_bg.png").asDrawable().into(iv_box);
            iv_box.setOnClickListener(v -> Util.showFirstChargeBoxDetails(v, pkg));
        }
    }
}
