/*
 * List row that holds a single square prop icon of scaled size 78 in the top-left corner of its
 * RelativeLayout. bindHolder draws the item's quality, image and chip pictures on the icon and
 * overlays the formatted count. The holder is registered as the icon's click listener.
 */
package com.lorlabex.giftstore.impl.adapter;

import android.view.View;
import android.widget.RelativeLayout;

import com.lorlabex.giftstore.KGGiftStore;
import com.lorlabex.giftstore.data.GiftPkgItemInfo;
import com.lorlabex.giftstore.impl.views.PropIconView;
import com.lorlabex.giftstore.utils.Util;
import com.lorlabex.tools.widget.recyclerview.KGHolder;

/**
 * 活动礼包道具列表项
 */
final class ActivitySingleGiftPkgPropHolder extends KGHolder<ActivitySingleGiftPkgPropHolder> implements View.OnClickListener {

    public PropIconView v_res_icon;

    ActivitySingleGiftPkgPropHolder(View itemView) {
        super(itemView);
        RelativeLayout item = (RelativeLayout) itemView;
        int iconSize = KGGiftStore.realSize(78);

        v_res_icon = new PropIconView(item.getContext(), iconSize);
        // Sizes the icon's count badge, here 20 for the box and 14 for the text, both scaled.
        v_res_icon.setCountViewParams(KGGiftStore.realSize(20), KGGiftStore.realSizeF(14));

        RelativeLayout.LayoutParams lpIcon = new RelativeLayout.LayoutParams(iconSize, iconSize);
        lpIcon.leftMargin = 0;
        lpIcon.topMargin = 0;
        item.addView(v_res_icon, lpIcon);
        v_res_icon.setOnClickListener(this);
    }

    /**
     * Whatever the previous item showed is overwritten on every bind, so a recycled row keeps
     * nothing from it.
     */
    void bindHolder(GiftPkgItemInfo item) {
        v_res_icon.setIconImage(item.imgQuality(), item.img(), item.imgChip(), item.defQualityImg());
        v_res_icon.setCountText(Util.formatPropsCount(item.nums));
    }
}
