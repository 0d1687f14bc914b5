package com.lorlabex.giftstore.impl.views;

import com.lorlabex.giftstore.data.ActivityTabInfo;
import com.lorlabex.giftstore.data.GiftPkgChainInfo;
import com.lorlabex.giftstore.data.GiftPkgInfo;
import com.lorlabex.tools.UIUtil;

/**
 * The page of week and month cards (supply_package): a card per chain. A card not bought yet shows
 * its paid package and price; once bought (a package with buy_status) it shows the free daily
 * supply, claimable (rec_status 1) through receiveSupply, or already claimed (2).
 */
public class ActivityWeekMonthCardViewImpl extends PlainActivityView {

    public ActivityWeekMonthCardViewImpl(ActivityTabInfo tabInfo, String actionFrom, int parentType) {
        super(tabInfo, actionFrom, parentType);
    }

    @Override
    protected void addCard(int index, GiftPkgChainInfo chain) {
        boolean bought = chain.isOptionalIsBuy();
        int pkgIndex = -1;
        for (int i = 0; i < chain.giftPkgInfos.size() && pkgIndex < 0; i++) {
            if (chain.giftPkgInfos.get(i).isFree() == bought) {
                pkgIndex = i;
            }
        }
        if (pkgIndex < 0) {
            super.addCard(index, chain);
            return;
        }
        GiftPkgInfo pkg = chain.giftPkgInfos.get(pkgIndex);
        CharSequence button;
        boolean enabled;
        if (!bought) {
            button = PkgCards.price(pkg);
            enabled = pkg.times != 0;
        } else if (pkg.rec_status == 1) {
            button = UIUtil.getString(getContext(), "kg_gift_store__optional_can_claim");
            enabled = true;
        } else {
            button = UIUtil.getString(getContext(), pkg.rec_status == 2 ? "kg_gift_store__optional_claimed" : "kg_gift_store__optional_purchased");
            enabled = false;
        }
        final int finalPkgIndex = pkgIndex;
        PkgCards.card(ll_cards, chain.name, PkgCards.orEmpty(chain.desc), pkg, button, enabled,
                v -> buy(payParams(chain, index, pkg, finalPkgIndex)));
    }
}
