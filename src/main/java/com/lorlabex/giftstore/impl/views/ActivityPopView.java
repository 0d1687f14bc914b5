/*
 * Shows a page built by the subclass inside a popup. initView creates and centres it and adds a
 * close button. updateData looks the tab up again by windowId in the current config, and updateUI
 * and notifyUIDataChanged push data and redraws into the page. activityView stays null until
 * initView runs, and those three methods depend on it.
 */
package com.lorlabex.giftstore.impl.views;

import android.widget.ImageView;

import com.lorlabex.giftstore.KGGiftStore;
import com.lorlabex.giftstore.data.ActivityTabInfo;
import com.lorlabex.giftstore.data.TabInfo;
import com.lorlabex.giftstore.views.KGActivityView;
import com.lorlabex.giftstore.views.KGPopView;
import com.lorlabex.tools.imgloader.ImgLoader;

/**
 * A popup that shows an activity page centred on the dimmed screen with a close button; it follows
 * its tab in the refreshed config and closes when the tab is gone.
 */
abstract class ActivityPopView<V extends KGActivityView> extends KGPopView {
    protected V activityView;

    ActivityPopView(ActivityTabInfo tabInfo) {
        super(tabInfo);
    }

    /** The page the popup shows. */
    protected abstract V createActivityView();

    @Override
    public boolean isActivityView() {
        return true;
    }

    @Override
    protected void initView() {
        activityView = createActivityView();
        // The page must already carry layout params; their width and height are copied so the page
        // keeps its own size inside the popup.
        LayoutParams lp = new LayoutParams(activityView.getLayoutParams().width, activityView.getLayoutParams().height);
        lp.addRule(CENTER_IN_PARENT);
        addView(activityView, lp);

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

    @Override
    public void updateData() {
        for (TabInfo tabInfo : KGGiftStore.get().getConfig().tabInfos()) {
            // The first ActivityTabInfo with the same windowId replaces mTabInfo. If none matches,
            // even when a non-activity tab has that windowId, the popup closes.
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
        // A failed load only removes the loading indicator; the page keeps whatever it showed
        // before.
        hideLoading();
    }

    @Override
    public void notifyUIDataChanged() {
        // Reuses the stored mTabInfo without reading the config again, unlike updateData.
        activityView.updateData((ActivityTabInfo) mTabInfo);
        activityView.updateUI();
    }
}
