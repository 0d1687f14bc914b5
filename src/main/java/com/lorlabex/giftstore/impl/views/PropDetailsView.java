package com.lorlabex.giftstore.impl.views;

import android.graphics.Color;

import com.lorlabex.giftstore.KGGiftStore;
import com.lorlabex.giftstore.data.GiftPkgItemInfo;

/**
 * An item's details beside it: its icon with its quality frame, its name in its quality's colour,
 * and its description.
 */
public class PropDetailsView extends PropBoxView {

    public PropDetailsView(GiftPkgItemInfo info, int width) {
        this(info.imgQuality(), info.img(), info.imgChip(), info.defQualityImg(true), info.getQualityColor(),
                info.name, info.desc, width);
    }

    public PropDetailsView(String quality, String img, String chip, String defQuality, int color,
                           String name, String desc, int width) {
        super(width);
        addLine(quality, img, chip, defQuality, KGGiftStore.realSize(70), name, 22, color);
        addLine(null, null, null, null, 0, desc, 18, Color.parseColor("#DECDA6"));
    }
}
