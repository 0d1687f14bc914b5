/*
 * Shows a popup of trigger packages: the constructor dims the screen, centres an 880 by 540 box
 * with a title, a scrolling card row and a close button, then fills the row through
 * notifyUIDataChanged. Each trigger that has a chain with packages gets one card for the chain's
 * current package. A card's button builds PayParams with the TRIGGER mall action and the trigger,
 * and startBuy passes them to a BuyProcessUtil built on this view. As the IBuyProcessView, the
 * popup also provides showLoading and hideLoading, which put a loading view over the whole popup.
 */
package com.lorlabex.giftstore.impl.views;

import android.graphics.Color;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorlabex.common.view.KGLoadingView;
import com.lorlabex.giftstore.KGGiftStore;
import com.lorlabex.giftstore.data.GiftPkgChainInfo;
import com.lorlabex.giftstore.data.GiftPkgInfo;
import com.lorlabex.giftstore.data.GiftPkgTabInfo;
import com.lorlabex.giftstore.data.PayParams;
import com.lorlabex.giftstore.data.TriggerInfo;
import com.lorlabex.giftstore.interfaces.IBuyProcessView;
import com.lorlabex.giftstore.interfaces.IStartBuy;
import com.lorlabex.giftstore.utils.BuyProcessUtil;
import com.lorlabex.giftstore.views.KGTriggerView;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.UIUtil;
import com.lorlabex.tools.imgloader.ImgLoader;

import java.util.List;

import kg.sdk.giftstore.R;

/**
 * The popup of the triggers of one event (or of the pop triggers, fromPopup): a card per trigger
 * with its name and its chain's current package. A price buys it with mall_action "trigger" and
 * the trigger's id; an expired one closes the popup and fetches the triggers again.
 */
public class PopTriggerActivityView extends KGTriggerView implements IBuyProcessView, IStartBuy {
    private final List<TriggerInfo> triggerInfos;
    private final String actionFrom;
    private final BuyProcessUtil buyProcessUtil;
    private final LinearLayout ll_cards;
    private KGLoadingView loadingView;

    public PopTriggerActivityView(List<TriggerInfo> triggerInfos, boolean fromPopup) {
        this.triggerInfos = triggerInfos;
        // The purchase source is "popup" when fromPopup is true and "trigger" otherwise.
        this.actionFrom = fromPopup ? "popup" : "trigger";
        buyProcessUtil = new BuyProcessUtil(this);
        setBackgroundColor(UIUtil.getColor(KGTools.getActivity(), "kg_tools__transparent_150"));
        RelativeLayout box = new RelativeLayout(getContext());
        LayoutParams boxParams = new LayoutParams(KGGiftStore.realSize(880), KGGiftStore.realSize(540));
        boxParams.addRule(CENTER_IN_PARENT);
        addView(box, boxParams);
        ImgLoader.load("android_asset://kg-gift-store/sdk__big_pop_hint_bg.png").asDrawable().into(box);

        TextView tv_title = PkgCards.text(getContext(), 30, Color.parseColor("#FFFFE3"));
        // An empty trigger list gives an empty title; otherwise the first trigger's icon_name is
        // used as the title.
        tv_title.setText(triggerInfos.isEmpty() ? "" : triggerInfos.get(0).icon_name);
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
        // Called last, because it needs ll_cards to exist; the field is final and set a few lines
        // above.
        notifyUIDataChanged();
    }

    @Override
    public void notifyUIDataChanged() {
        ll_cards.removeAllViews();
        for (TriggerInfo info : triggerInfos) {
            GiftPkgChainInfo chain = info.chainInfo;
            // Triggers without a chain or without packages are skipped and show no card.
            if (chain == null || chain.giftPkgInfos == null || chain.giftPkgInfos.isEmpty()) {
                continue;
            }
            // A negative current index is clamped to 0, so that chain's first package is shown.
            int pkgIndex = Math.max(chain.curGiftPkgIndex, 0);
            GiftPkgInfo pkg = chain.giftPkgInfos.get(pkgIndex);
            PkgCards.card(ll_cards, chain.name, info.icon_name, pkg, PkgCards.price(pkg), pkg.times != 0, v -> {
                // The trigger has no store tab of its own, so a new GiftPkgTabInfo with an empty
                // windowId and windowKey is passed as the window info.
                GiftPkgTabInfo tabInfo = new GiftPkgTabInfo();
                tabInfo.windowId = "";
                tabInfo.windowKey = "";
                // chainIndex is always 0 here, whatever the card's position in the row.
                startBuy(new PayParams()
                        .windowInfo(tabInfo)
                        .triggerInfo(info)
                        .setMallAction(PayParams.TRIGGER)
                        .chainInfo(chain)
                        .chainIndex(0)
                        .giftPkgInfo(pkg)
                        .giftPkgIndex(pkgIndex)
                        .actionFrom(actionFrom));
            });
        }
    }

    /** As KGPopView.startBuy: a trigger's pack is a plain pack. */
    @Override
    public void startBuy(PayParams payParams) {
        // The overdue text from the string resources is passed along with the purchase parameters.
        buyProcessUtil.clickBuy(payParams, UIUtil.getString(getContext(), R.string.kg_gift_store__gift_pkg_overdue));
    }

    @Override
    public void showLoading() {
        // The loading view is created only once and added as the last child, so it covers the box;
        // later calls only make it visible.
        if (loadingView == null) {
            loadingView = KGLoadingView.create(KGGiftStore.SCALE);
            loadingView.setIsAddToWindowManager(false);
            addView(loadingView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        loadingView.setVisibility(VISIBLE);
    }

    @Override
    public void hideLoading() {
        // If showLoading has never run there is no loading view, and this call does nothing.
        if (loadingView != null) {
            loadingView.setVisibility(GONE);
        }
    }
}
