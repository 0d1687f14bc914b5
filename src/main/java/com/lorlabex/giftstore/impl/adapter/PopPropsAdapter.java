/*
 * Feeds a list of GiftPkgItemInfo into PopPropHolder rows of one fixed size given at construction.
 * Each row is a new RelativeLayout whose LayoutParams are set before the holder is built, because
 * the holder sizes its children from them.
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

@Deprecated
public class PopPropsAdapter extends KGAdapter<PopPropHolder> {

    private int mItemWidth;
    private int mItemHeight;
    private List<GiftPkgItemInfo> mData;

    public PopPropsAdapter(int itemWidth, int itemHeight) {
        this.mItemWidth = itemWidth;
        this.mItemHeight = itemHeight;

        mData = new ArrayList<>();
    }


    @Override
    public List<GiftPkgItemInfo> getData() {
        return  mData;
    }

    @Override
    public PopPropHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RelativeLayout rv = new RelativeLayout(parent.getContext());
        RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(this.mItemWidth, this.mItemHeight);
        // These margins add to the cell's space in the list, not to the width and height the
        // holder reads.
        lp.leftMargin = KGGiftStore.realSize(12);
        lp.topMargin = KGGiftStore.realSize(7);
        rv.setLayoutParams(lp);
        return new PopPropHolder(rv).setAdapter(this);
    }

    @Override
    public void onBindViewHolder(PopPropHolder holder, int position) {
        holder.bindHolder(mData.get(position));
    }


}
