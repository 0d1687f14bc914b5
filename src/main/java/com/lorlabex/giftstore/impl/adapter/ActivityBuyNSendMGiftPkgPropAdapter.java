/*
 * Lays out the props inside one buy-N-send-M gift package as 52-high rows. Callers fill the list
 * through getData, and each bind hands one item to the holder.
 */
package com.lorlabex.giftstore.impl.adapter;

import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.lorlabex.giftstore.KGGiftStore;
import com.lorlabex.giftstore.data.GiftPkgItemInfo;
import com.lorlabex.tools.widget.recyclerview.KGAdapter;

import java.util.ArrayList;
import java.util.List;

public class ActivityBuyNSendMGiftPkgPropAdapter extends KGAdapter<ActivityBuyNSendMGiftPkgPropHolder> {

    private final int               mItemWidth;
    private List<GiftPkgItemInfo>   mData;


    public ActivityBuyNSendMGiftPkgPropAdapter(int itemWidth) {
        this.mItemWidth = itemWidth;
        this.mData      = new ArrayList();
    }


    @Override
    public List<GiftPkgItemInfo> getData() {
        return mData;
    }


    @Override
    public ActivityBuyNSendMGiftPkgPropHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RelativeLayout  relativeLayout = new RelativeLayout(parent.getContext());

        int padding = KGGiftStore.realSize(12);
        // The width leaves room for the 12 margins on both sides, so each row plus its margins
        // spans exactly itemWidth. Example: for itemWidth 292 with realSize returning its
        // argument, the row is 292 - 24 = 268 wide.
        RecyclerView.LayoutParams   lp  = new RecyclerView.LayoutParams(mItemWidth - padding * 2, KGGiftStore.realSize(52));
        lp.rightMargin  = padding;
        lp.leftMargin   = padding;
        lp.topMargin    = KGGiftStore.realSize(8);
        relativeLayout.setLayoutParams(lp);

        return new ActivityBuyNSendMGiftPkgPropHolder(relativeLayout).setAdapter(this);
    }


    @Override
    public void onBindViewHolder(ActivityBuyNSendMGiftPkgPropHolder holder, int position) {
        holder.bindHolder(mData.get(position));
    }
}
