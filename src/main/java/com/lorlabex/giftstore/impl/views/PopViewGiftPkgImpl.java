/*
 * Shows a pack tab as a popup: initView builds a centred 880 by 540 box with a title, a scrolling
 * card row and a close button, and initData fills it through updateUI. updateData looks up the
 * refreshed config for the tab with the same windowId and swaps it in, or closes the popup if
 * there is none. updateUI hides the loading view and rebuilds one card per chain that has
 * packages. A card's button passes PayParams to the startBuy inherited from KGPopView.
 * notifyUIDataChanged redraws in the same way, and loadErrorView only hides the loading view.
 */
package com.lorlabex.giftstore.impl.views;

import android.graphics.Color;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorlabex.giftstore.KGGiftStore;
import com.lorlabex.giftstore.data.GiftPkgChainInfo;
import com.lorlabex.giftstore.data.GiftPkgInfo;
import com.lorlabex.giftstore.data.PayParams;
import com.lorlabex.giftstore.data.TabInfo;
import com.lorlabex.giftstore.views.KGPopView;
import com.lorlabex.tools.imgloader.ImgLoader;

/**
 * The popup of a pack tab (window type 1, KGPopViewUtils' default): the tab's title and a card per
 * chain with its current package; a price buys it as in the store window.
 */
public class PopViewGiftPkgImpl extends KGPopView {
    private TextView tv_title;
    private LinearLayout ll_cards;

    public PopViewGiftPkgImpl(TabInfo tabInfo) {
        super(tabInfo);
    }

    @Override
    public boolean isActivityView() {
        // Marks this popup as a pack popup, not an activity popup.
        return false;
    }

    @Override
    protected void initView() {
        RelativeLayout box = new RelativeLayout(getContext());
        LayoutParams boxParams = new LayoutParams(KGGiftStore.realSize(880), KGGiftStore.realSize(540));
        boxParams.addRule(CENTER_IN_PARENT);
        addView(box, boxParams);
        ImgLoader.load("android_asset://kg-gift-store/sdk__big_pop_hint_bg.png").asDrawable().into(box);

        tv_title = PkgCards.text(getContext(), 30, Color.parseColor("#FFFFE3"));
        box.addView(tv_title, new LayoutParams(LayoutParams.MATCH_PARENT, KGGiftStore.realSize(70)));

        LayoutParams rowParams = new LayoutParams(LayoutParams.MATCH_PARENT, KGGiftStore.realSize(440));
        rowParams.topMargin = KGGiftStore.realSize(80);
        rowParams.leftMargin = rowParams.rightMargin = KGGiftStore.realSize(30);
        ll_cards = PkgCards.row(box, rowParams);

        ImageView iv_close = new ImageView(getContext());
        LayoutParams closeParams = new LayoutParams(KGGiftStore.realSize(60), KGGiftStore.realSize(60));
        closeParams.addRule(ALIGN_PARENT_RIGHT);
        box.addView(iv_close, closeParams);
        ImgLoader.load("android_asset://kg-gift-store/sdk__pop_close.png").into(iv_close);
        iv_close.setOnClickListener(v -> closeCurrentWindow());
    }

    @Override
    protected void initData() {
        updateUI();
    }

    /** The tab of the same window from the refreshed config; the popup closes when it is gone. */
    @Override
    public void updateData() {
        for (TabInfo tabInfo : KGGiftStore.get().getConfig().tabInfos()) {
            // The first tab whose windowId matches replaces mTabInfo; the UI is not redrawn here.
            if (tabInfo.windowId.equals(mTabInfo.windowId)) {
                mTabInfo = tabInfo;
                return;
            }
        }
        // Reached only when no tab in the new config has this windowId.
        closeCurrentWindow();
    }

    @Override
    public void updateUI() {
        // The loading view is hidden before the cards are rebuilt.
        hideLoading();
        tv_title.setText(mTabInfo.title);
        ll_cards.removeAllViews();
        for (int i = 0; i < mTabInfo.giftPkgChainInfos.size(); i++) {
            GiftPkgChainInfo chain = mTabInfo.giftPkgChainInfos.get(i);
            // Chains without packages are skipped, but chainIndex still counts them, so it stays
            // the chain's position in giftPkgChainInfos.
            if (chain.giftPkgInfos.isEmpty()) {
                continue;
            }
            // A negative current index is clamped to 0, so the chain's first package is shown.
            int pkgIndex = Math.max(chain.curGiftPkgIndex, 0);
            GiftPkgInfo pkg = chain.giftPkgInfos.get(pkgIndex);
            // The loop counter is copied into a final variable so the click lambda can capture it.
            final int chainIndex = i;
            // The button is enabled only while pkg.times is not 0; the click builds the PayParams
            // from the current mTabInfo and this chain and package.
            PkgCards.card(ll_cards, chain.name, pkg.timesHint(), pkg, PkgCards.price(pkg), pkg.times != 0,
                    v -> startBuy(new PayParams()
                            .windowInfo(mTabInfo)
                            .chainInfo(chain)
                            .chainIndex(chainIndex)
                            .giftPkgInfo(pkg)
                            .giftPkgIndex(pkgIndex)
                            .actionFrom(actionFrom)));
        }
    }

    @Override
    public void loadErrorView() {
        // A load error only hides the loading view; the cards already shown stay as they are.
        hideLoading();
    }

    @Override
    public void notifyUIDataChanged() {
        // A data change rebuilds the whole popup from mTabInfo.
        updateUI();
    }
}
