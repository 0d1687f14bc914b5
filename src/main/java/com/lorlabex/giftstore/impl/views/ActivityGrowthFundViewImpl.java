/*
 * Builds the growth fund page from a card list: the fund chain comes first, but only when it has a
 * package, followed by the tab's growth fund stages. addCard maps each index back to a stage with
 * the same hasFundCard test, so cards and addCard must agree on it.
 */
package com.lorlabex.giftstore.impl.views;

import com.lorlabex.giftstore.data.ActivityTabInfo;
import com.lorlabex.giftstore.data.GiftPkgChainInfo;
import com.lorlabex.giftstore.data.GiftPkgInfo;
import com.lorlabex.tools.UIUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The page of the growth fund: first the fund itself (the tab's chain, bought once through
 * checkGrowthFund and the pay callback), then a card per stage (activity_growth_fund), whose free
 * reward is claimed through receiveGrowthFund once the fund is bought and the stage is reached
 * (rec_status 1); 2 is claimed.
 */
public class ActivityGrowthFundViewImpl extends PlainActivityView {

    public ActivityGrowthFundViewImpl(ActivityTabInfo tabInfo, String actionFrom, int parentType) {
        super(tabInfo, actionFrom, parentType);
    }

    private boolean hasFundCard() {
        // True when the tab's first chain holds at least one package; both cards and addCard use
        // this to decide whether index 0 is the fund.
        return !mTabInfo.giftPkgChainInfos.isEmpty() && !mTabInfo.giftPkgChainInfos.get(0).giftPkgInfos.isEmpty();
    }

    @Override
    protected List<GiftPkgChainInfo> cards() {
        List<GiftPkgChainInfo> list = new ArrayList<>();
        if (hasFundCard()) {
            list.add(mTabInfo.giftPkgChainInfos.get(0));
        }
        list.addAll(mTabInfo.getGrowthFundInfo());
        return list;
    }

    @Override
    protected void addCard(int index, GiftPkgChainInfo chain) {
        // A chain with no package gets no card, but its index is still used up, so later stages
        // keep their numbers.
        if (chain.giftPkgInfos.isEmpty()) {
            return;
        }
        GiftPkgInfo pkg = chain.giftPkgInfos.get(0);
        if (index == 0 && hasFundCard()) {
            CharSequence button = mTabInfo.isBuyFund
                    ? UIUtil.getString(getContext(), "kg_gift_store__optional_purchased") : PkgCards.price(pkg);
            PkgCards.card(ll_cards, chain.name, PkgCards.orEmpty(chain.desc), pkg, button, !mTabInfo.isBuyFund,
                    v -> buy(payParams(chain, 0, pkg, 0)));
            return;
        }
        // Stages count from 0 after the fund card: with a fund card, index 3 gives stage 2;
        // without one, index 3 gives stage 3.
        int stage = hasFundCard() ? index - 1 : index;
        CharSequence button;
        boolean enabled = false;
        // Status 2 shows claimed regardless of purchase; status 1 is claimable only on a bought
        // chain; anything else shows incomplete and stays disabled.
        if (chain.rec_status == 2) {
            button = UIUtil.getString(getContext(), "kg_gift_store__optional_claimed");
        } else if (chain.rec_status == 1 && chain.isBuy) {
            button = UIUtil.getString(getContext(), "kg_gift_store__optional_can_claim");
            enabled = true;
        } else {
            button = UIUtil.getString(getContext(), "kg_gift_store__taskcard_incomplete");
        }
        PkgCards.card(ll_cards, chain.name, PkgCards.orEmpty(chain.desc), pkg, button, enabled,
                v -> buy(payParams(chain, stage, pkg, 0).growthFund(mTabInfo.growthFunds)));
    }
}
