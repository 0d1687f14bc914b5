package com.lorlabex.giftstore.impl.views;

import com.lorlabex.giftstore.data.ActivityTabInfo;
import com.lorlabex.tools.imgloader.ImgLoader;

/**
 * The first charge popup: the first charge page (ActivityFirstChargeVIewImpl) centred on the
 * dimmed screen with a close button; its prices buy through this popup.
 */
public class PopViewFirstChargeViewImpl extends ActivityPopView<ActivityFirstChargeVIewImpl> {

    public PopViewFirstChargeViewImpl(ActivityTabInfo tabInfo) {
        super(tabInfo);
    }

    @Override
    protected ActivityFirstChargeVIewImpl createActivityView() {
        return new ActivityFirstChargeVIewImpl((ActivityTabInfo) mTabInfo, actionFrom, 0, true);
    }

    @Override
    protected void initView() {
        super.initView();
        ImgLoader.load("android_asset://kg-gift-store/sdk__big_pop_hint_bg.png").asDrawable().into(activityView);
    }
}
