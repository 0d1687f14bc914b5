/*
 * Holder whose item view is itself a PropIconView, so the row has no wrapper layout. bindHolder
 * draws the item's images and formatted count. It also sets the left margin: zero for the first
 * position, and the given spacing for every other position.
 */
package com.lorlabex.giftstore.impl.adapter;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lorlabex.giftstore.data.GiftPkgItemInfo;
import com.lorlabex.giftstore.impl.views.PropIconView;
import com.lorlabex.giftstore.utils.Util;
import com.lorlabex.tools.widget.recyclerview.KGHolder;

public class HintPropHolder extends KGHolder<HintPropHolder> implements View.OnClickListener {
    public PropIconView iconView;

    public HintPropHolder(@NonNull View itemView) {
        super(itemView);
        // The cast requires the adapter to create a PropIconView as the item view.
        this.iconView = (PropIconView) itemView;

        iconView.setOnClickListener(this);
    }

    /**
     * The margin only changes when needed, and setLayoutParams is called only in that case. For
     * example, with space 10, a recycled view that had margin 10 and is now bound at position 0
     * drops to 0. A view bound at position 3 with margin 0 gets 10. A positive margin that differs
     * from space is kept as it is.
     */
    public void bindHolder(GiftPkgItemInfo itemInfo, int pos, int space) {
        iconView.setIconImage(itemInfo.imgQuality(), itemInfo.img(), itemInfo.imgChip(), itemInfo.defQualityImg());
        iconView.setCountText(Util.formatPropsCount(itemInfo.nums));
        // The cast needs the view to be a direct child of a RecyclerView.
        RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) iconView.getLayoutParams();
        if (pos == 0) {
            if (lp.leftMargin > 0) {
                lp.leftMargin = 0;
                iconView.setLayoutParams(lp);
            }
            return;
        }
        if (lp.leftMargin == 0) {
            lp.leftMargin = space;
            iconView.setLayoutParams(lp);
        }
    }
}
