/*
 * Declares the view for the "single_buy_n_send_m" activity type as a KGActivityView subclass whose
 * only layout work is fixing its size in initView. Its visible-item queries return fixed values
 * and its update hooks have empty bodies.
 */
package com.lorlabex.giftstore.impl.views;

import android.view.ViewGroup;

import com.lorlabex.giftstore.KGGiftStore;
import com.lorlabex.giftstore.data.ActivityTabInfo;
import com.lorlabex.giftstore.views.KGActivityView;

import java.util.Set;

public class ActivitySingleBuyNSendMViewImpl extends KGActivityView {
    public ActivitySingleBuyNSendMViewImpl(ActivityTabInfo tabInfo, String activityType, int index) {
        super(tabInfo, activityType, index);
    }

    @Override
    protected void initView(int index) {
        // Sizes the view to 916 by 510 design units, each scaled by KGGiftStore.realSize.
        setLayoutParams(new ViewGroup.MarginLayoutParams(KGGiftStore.realSize(916), KGGiftStore.realSize(510)));
    }

    @Override
    public Set<Integer> findVisibleItemIndexSet() {
        return null;
    }

    @Override
    public int findFirstVisibleItemPosition() {
        return 0;
    }

    @Override
    public int findLastVisibleItemPosition() {
        return 0;
    }

    @Override
    public void updateUI() {

    }

    @Override
    public void updateData(ActivityTabInfo tabInfo) {

    }

    @Override
    public String getActivityType() {
        return "single_buy_n_send_m";
    }

}
