/*
 * Base class for a tab popup: the constructor dims the background, creates a BuyProcessUtil bound
 * to this view, then calls the subclass hooks initView and initData. BuyProcessUtil drives the
 * loading overlay through showLoading and hideLoading. startBuy routes a purchase by package type,
 * and detaching the popup sends the game the init-data callback.
 */
package com.lorlabex.giftstore.views;

import com.lorlabex.common.view.KGLoadingView;
import com.lorlabex.giftstore.KGGiftStore;
import com.lorlabex.giftstore.data.PayParams;
import com.lorlabex.giftstore.data.TabInfo;
import com.lorlabex.giftstore.interfaces.IBuyProcessView;
import com.lorlabex.giftstore.interfaces.IStartBuy;
import com.lorlabex.giftstore.utils.BiUtil;
import com.lorlabex.giftstore.utils.BuyProcessUtil;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.UIUtil;
import com.lorlabex.tools.widget.KGViewGroup;

import kg.sdk.giftstore.R;

/**
 * A popup of one tab (KGPopViewUtils), on a dimmed screen. The constructor builds it through
 * initView and initData; purchases run through BuyProcessUtil as in the store window.
 */
public abstract class KGPopView extends KGViewGroup implements IBuyProcessView, IStartBuy {
    protected TabInfo mTabInfo;
    protected final String actionFrom;
    private final BuyProcessUtil buyProcessUtil;
    private KGLoadingView loadingView;

    /**
     * initView and initData run inside this constructor, before a subclass's field initializers
     * and constructor body, so they cannot rely on fields set there.
     */
    public KGPopView(TabInfo tabInfo) {
        super(KGTools.getActivity());
        this.mTabInfo = tabInfo;
        this.actionFrom = "popup";
        // This view is passed to BuyProcessUtil as its IBuyProcessView.
        buyProcessUtil = new BuyProcessUtil(this);
        setBackgroundColor(UIUtil.getColor(getContext(), "kg_tools__transparent_150"));
        initView();
        initData();
    }

    public abstract boolean isActivityView();

    protected abstract void initView();

    protected abstract void initData();

    /** Takes the tab's data anew from the config. */
    public abstract void updateData();

    public abstract void updateUI();

    public abstract void loadErrorView();

    @Override
    public void showLoading() {
        // The loading view is created on the first call and added as a full-size child of the
        // popup rather than as its own window; after that it is only shown or hidden.
        if (loadingView == null) {
            loadingView = KGLoadingView.create(KGGiftStore.SCALE);
            loadingView.setIsAddToWindowManager(false);
            addView(loadingView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        loadingView.setVisibility(VISIBLE);
    }

    @Override
    public void hideLoading() {
        // Calling this before any showLoading does nothing.
        if (loadingView != null) {
            loadingView.setVisibility(GONE);
        }
    }

    /** As KGGiftStoreView.startBuy. */
    @Override
    public void startBuy(PayParams payParams) {
        // Type 0 buys with the overdue message. Type 10, or any type from 1 to 12 with nonzero
        // times, buys with the activity-finished message. Other types from 1 to 12 (times 0) only
        // report a status check, e.g. type 5 with times 0. Types outside 0 to 12 do nothing.
        int type = payParams.giftPkgType();
        if (type == 0) {
            buyProcessUtil.clickBuy(payParams, UIUtil.getString(getContext(), R.string.kg_gift_store__gift_pkg_overdue));
        } else if (type == 10 || (type >= 1 && type <= 12 && payParams.giftPkgInfo().times != 0)) {
            buyProcessUtil.clickBuy(payParams, UIUtil.getString(getContext(), R.string.kg_gift_store__toast_activity_finish));
        } else if (type >= 1 && type <= 12) {
            BiUtil.get().checkGiftPkgStatus(payParams, "none");
        }
    }

    @Override
    protected void onDetached() {
        // Removing the popup asks KGGiftStore to send the game its init-data callback.
        KGGiftStore.get().callbackInitData();
    }
}
