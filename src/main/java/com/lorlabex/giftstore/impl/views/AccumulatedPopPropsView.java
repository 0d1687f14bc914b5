package com.lorlabex.giftstore.impl.views;

import android.graphics.Color;

import com.lorlabex.giftstore.KGGiftStore;
import com.lorlabex.giftstore.data.GiftPkgInfo;
import com.lorlabex.giftstore.data.GiftPkgItemInfo;
import com.lorlabex.giftstore.utils.Util;

/**
 * The items of a reward box, one line each (icon, name and count), above the box: centred on the
 * x and ending at the y that setLocationInWindow gives.
 */
public class AccumulatedPopPropsView extends PropBoxView {

    public AccumulatedPopPropsView(GiftPkgInfo info, int width) {
        super(width);
        for (GiftPkgItemInfo item : info.giftPkgItemInfos) {
            addLine(item.imgQuality(), item.img(), item.imgChip(), item.defQualityImg(true), KGGiftStore.realSize(40),
                    item.name + " x" + Util.formatPropsCount(item.nums), 16, Color.parseColor("#FFFFE3"));
        }
    }

    /** x is the box's centre, y its bottom. */
    @Override
    public void setLocationInWindow(int x, int y) {
        super.setLocationInWindow(x - boxWidth / 2, y - measureBoxHeight());
    }
}
