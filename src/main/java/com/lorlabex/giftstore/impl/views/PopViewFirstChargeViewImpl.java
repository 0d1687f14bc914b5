package com.lorlabex.giftstore.impl.views;

import android.widget.ImageView;

import com.lorlabex.giftstore.KGGiftStore;
import com.lorlabex.giftstore.data.ActivityTabInfo;
import com.lorlabex.giftstore.data.TabInfo;
import com.lorlabex.giftstore.views.KGPopView;
import com.lorlabex.tools.imgloader.ImgLoader;

/**
 * The first charge popup: the first charge page (ActivityFirstChargeVIewImpl) centred on the
 * dimmed screen with a close button; its prices buy through this popup.
 */
public class PopViewFirstChargeViewImpl extends KGPopView {
    private ActivityFirstChargeVIewImpl activityView;

    public PopViewFirstChargeViewImpl(ActivityTabInfo tabInfo) {
        super(tabInfo);
    }

    @Override
    public boolean isActivityView() {
        return true;
    }

    @Override
    protected void initView() {
        activityView = new ActivityFirstChargeVIewImpl((ActivityTabInfo) mTabInfo, actionFrom, 0, true);
        LayoutParams lp = new LayoutParams(activityView.getLayoutParams().width, activityView.getLayoutParams().height);
        lp.addRule(CENTER_IN_PARENT);
        addView(activityView, lp);
        ImgLoader.load("android_asset://kg-gift-store/sdk__big_pop_hint_bg.png").asDrawable().into(activityView);

        ImageView iv_close = new ImageView(getContext());
        LayoutParams closeLp = new LayoutParams(KGGiftStore.realSize(60), KGGiftStore.realSize(60));
        closeLp.addRule(ALIGN_PARENT_RIGHT);
        activityView.addView(iv_close, closeLp);
        ImgLoader.load("android_asset://kg-gift-store/sdk__pop_close.png").into(iv_close);
        iv_close.setOnClickListener(v -> closeCurrentWindow());
    }

    @Override
    protected void initData() {
    }

    /** The refreshed first charge tab; the popup closes when it is gone. */
    @Override
    public void updateData() {
        for (TabInfo tabInfo : KGGiftStore.get().getConfig().tabInfos()) {
            if (tabInfo instanceof ActivityTabInfo && tabInfo.windowId.equals(mTabInfo.windowId)) {
                mTabInfo = tabInfo;
                activityView.updateData((ActivityTabInfo) tabInfo);
                return;
            }
        }
        closeCurrentWindow();
    }

    @Override
    public void updateUI() {
        hideLoading();
        activityView.updateUI();
    }

    @Override
    public void loadErrorView() {
        hideLoading();
    }

    @Override
    public void notifyUIDataChanged() {
        activityView.updateData((ActivityTabInfo) mTabInfo);
        activityView.updateUI();
    }
}
