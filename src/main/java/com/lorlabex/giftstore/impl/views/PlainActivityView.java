/*
 * Builds a page of package cards in a fixed 916 by 510 frame that subclasses fill in. initView
 * lays out the background image, the title, the slogan and a horizontally scrolling card row, then
 * calls updateUI once. updateUI reloads the background and texts from mTabInfo, clears the row and
 * adds a card for each entry of cards() through addCard, so a subclass changes the cards by
 * overriding those two methods. A card's button runs payParams and then buy, which passes the
 * purchase to the nearest parent that implements IStartBuy. updateData only stores the new tab;
 * the page changes only when updateUI runs again.
 */
package com.lorlabex.giftstore.impl.views;

import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorlabex.giftstore.KGGiftStore;
import com.lorlabex.giftstore.data.ActivityTabInfo;
import com.lorlabex.giftstore.data.GiftPkgChainInfo;
import com.lorlabex.giftstore.data.GiftPkgInfo;
import com.lorlabex.giftstore.data.PayParams;
import com.lorlabex.giftstore.utils.ImgToUrl;
import com.lorlabex.giftstore.views.KGActivityView;
import com.lorlabex.tools.imgloader.ImgLoader;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * An activity page of package cards (week and month cards, growth fund, daily packs, first
 * charge): its background, title and slogan, an optional header line, and one card per entry of
 * cards(); a card's button buys or claims through the store window or popup that shows the page.
 */
abstract class PlainActivityView extends KGActivityView {
    protected TextView tv_title;
    protected TextView tv_slogan;
    protected LinearLayout ll_cards;
    /**
     * Added before the other children and sized to fill the frame, so it is drawn behind the
     * title, slogan and row.
     */
    private ImageView iv_bg;

    PlainActivityView(ActivityTabInfo tabInfo, String actionFrom, int parentType) {
        super(tabInfo, actionFrom, parentType);
    }

    @Override
    protected void initView(int parentType) {
        ViewGroup.MarginLayoutParams rootLp = new ViewGroup.MarginLayoutParams(KGGiftStore.realSize(916), KGGiftStore.realSize(510));
        rootLp.leftMargin = KGGiftStore.realSize(30);
        setLayoutParams(rootLp);

        iv_bg = new ImageView(getContext());
        iv_bg.setScaleType(ImageView.ScaleType.FIT_XY);
        addView(iv_bg, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        tv_title = PkgCards.text(getContext(), 30, Color.parseColor("#FFFECE"));
        tv_title.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        tv_title.setSingleLine();
        LayoutParams titleLp = new LayoutParams(KGGiftStore.realSize(560), KGGiftStore.realSize(44));
        titleLp.leftMargin = KGGiftStore.realSize(30);
        titleLp.topMargin = KGGiftStore.realSize(14);
        addView(tv_title, titleLp);

        tv_slogan = PkgCards.text(getContext(), 18, Color.parseColor("#DECDA6"));
        tv_slogan.setGravity(Gravity.START | Gravity.TOP);
        tv_slogan.setMaxLines(2);
        LayoutParams sloganLp = new LayoutParams(KGGiftStore.realSize(860), KGGiftStore.realSize(50));
        sloganLp.leftMargin = titleLp.leftMargin;
        // A top margin of 60 puts the slogan just below the title, which starts at 14 and is 44
        // high, ending at 58.
        sloganLp.topMargin = KGGiftStore.realSize(60);
        addView(tv_slogan, sloganLp);

        LayoutParams rowLp = new LayoutParams(LayoutParams.MATCH_PARENT, KGGiftStore.realSize(390));
        rowLp.leftMargin = KGGiftStore.realSize(20);
        // Starts at 112, below the slogan's 60 + 50 = 110; with its height of 390 the row ends at
        // 502, inside the 510 frame.
        rowLp.topMargin = KGGiftStore.realSize(112);
        ll_cards = PkgCards.row(this, rowLp);
        // The first fill; updateUI reads mTabInfo, so the tab must already be set when initView
        // runs.
        updateUI();
    }

    @Override
    public void updateData(ActivityTabInfo tabInfo) {
        // Nothing is redrawn here; the caller must run updateUI to show the new tab.
        mTabInfo = tabInfo;
    }

    @Override
    public void updateUI() {
        String bg = mTabInfo.big_background();
        // The same key is used both to build the URL and as the cache key; the asset window
        // background is shown if the load fails.
        ImgLoader.load(ImgToUrl.keyToUrl(bg)).setCustomKey(bg).asDrawable()
                .error("android_asset://kg-gift-store/sdk__window_bg.png").into(iv_bg);
        tv_title.setText(PkgCards.orEmpty(mTabInfo.activityTitle));
        tv_slogan.setText(PkgCards.orEmpty(mTabInfo.activitySlogan));
        // Clearing the row first means repeated updateUI calls replace the cards instead of adding
        // them a second time.
        ll_cards.removeAllViews();
        List<GiftPkgChainInfo> chains = cards();
        for (int i = 0; i < chains.size(); i++) {
            // i is the entry's position in cards(); it becomes the chainIndex of that card's
            // purchase.
            addCard(i, chains.get(i));
        }
    }

    /** The entries shown as cards: the tab's chains unless a page says otherwise. */
    protected List<GiftPkgChainInfo> cards() {
        return mTabInfo.giftPkgChainInfos;
    }

    /** One card for the chain's current package, its price or "Free" on the button. */
    protected void addCard(int index, GiftPkgChainInfo chain) {
        // A negative current index is clamped to 0, so a chain with curGiftPkgIndex -1 shows its
        // first package.
        int pkgIndex = Math.max(chain.curGiftPkgIndex, 0);
        // A chain with no packages produces no card, but later chains keep their own positions as
        // their index.
        if (chain.giftPkgInfos.isEmpty()) {
            return;
        }
        GiftPkgInfo pkg = chain.giftPkgInfos.get(pkgIndex);
        // The button is enabled only while pkg.times is not 0; a disabled button gets no click
        // listener.
        PkgCards.card(ll_cards, chain.name, pkg.timesHint(), pkg, PkgCards.price(pkg), pkg.times != 0,
                v -> buy(payParams(chain, index, pkg, pkgIndex)));
    }

    protected PayParams payParams(GiftPkgChainInfo chain, int chainIndex, GiftPkgInfo pkg, int pkgIndex) {
        return new PayParams()
                .windowInfo(mTabInfo)
                .chainInfo(chain)
                .chainIndex(chainIndex)
                .giftPkgInfo(pkg)
                .giftPkgIndex(pkgIndex)
                .actionFrom(actionFrom);
    }

    protected void buy(PayParams payParams) {
        PkgCards.startBuy(this, payParams);
    }

    @Override
    public String getActivityType() {
        return mTabInfo.activityType;
    }

    @Override
    public int findFirstVisibleItemPosition() {
        // Every card in the row counts as visible, so the first visible position is always 0.
        return 0;
    }

    @Override
    public int findLastVisibleItemPosition() {
        // This is -1 when the row has no cards.
        return ll_cards.getChildCount() - 1;
    }

    @Override
    public Set<Integer> findVisibleItemIndexSet() {
        // Collects 0 to childCount - 1; the set is empty when there are no cards.
        Set<Integer> set = new HashSet<>();
        for (int i = 0; i < ll_cards.getChildCount(); i++) {
            set.add(i);
        }
        return set;
    }
}
