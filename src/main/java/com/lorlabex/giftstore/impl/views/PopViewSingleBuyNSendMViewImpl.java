/*
 * Pop-up view type that reports itself as not an activity view and does nothing in every
 * initialisation, update and error hook.
 */
package com.lorlabex.giftstore.impl.views;

import com.lorlabex.giftstore.data.TabInfo;
import com.lorlabex.giftstore.views.KGPopView;

public class PopViewSingleBuyNSendMViewImpl extends KGPopView {

    public PopViewSingleBuyNSendMViewImpl(TabInfo tabInfo) {
        super(tabInfo);
    }

    @Override
    public boolean isActivityView() {
        return false;
    }

    @Override
    protected void initView() {
    }

    @Override
    protected void initData() {
    }

    @Override
    public void updateData() {
    }

    @Override
    public void updateUI() {
    }

    @Override
    public void loadErrorView() {
    }

    @Override
    public void notifyUIDataChanged() {
    }
}
