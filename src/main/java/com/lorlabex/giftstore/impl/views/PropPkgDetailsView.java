package com.lorlabex.giftstore.impl.views;

import android.graphics.Color;
import android.text.TextUtils;

import com.lorlabex.giftstore.KGGiftStore;
import com.lorlabex.giftstore.data.GiftPkgItemInfo;
import com.lorlabex.giftstore.data.ItemPropInfo;

/**
 * An item's details at its place: its icon, name and description, then, for an item that is itself
 * a pack, one line per item it holds (icon and its chance line).
 */
public class PropPkgDetailsView extends PropBoxView {

    public PropPkgDetailsView(GiftPkgItemInfo info, int width) {
        super(width);
        addLine(info.imgQuality(), info.img(), info.imgChip(), info.defQualityImg(true), KGGiftStore.realSize(70),
                info.name, 22, info.getQualityColor());
        if (!TextUtils.isEmpty(info.desc)) {
            addLine(null, null, null, null, 0, info.desc, 18, Color.parseColor("#DECDA6"));
        }
        for (ItemPropInfo prop : info.getItemPropInfos()) {
            addLine(prop.getImage_quality(), prop.getImage(), prop.getImage_chip(), prop.defQualityImg(),
                    KGGiftStore.realSize(44), prop.getItemPropMsgSpan(), 16, Color.parseColor("#DECDA6"));
        }
    }
}
