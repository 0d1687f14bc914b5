/*
 * Adapter for the big gift-package prop list. Each row is a RelativeLayout with the width and
 * height given at construction, plus a scaled top margin of 5. Each row is wrapped in a
 * PopPropHolder, which receives the item at its position on every bind. getData returns the live
 * backing list, so callers fill it directly.
 */
package com.lorlabex.giftstore.impl.adapter;

import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lorlabex.giftstore.KGGiftStore;
import com.lorlabex.giftstore.data.GiftPkgItemInfo;
import com.lorlabex.tools.widget.recyclerview.KGAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 大礼包道具列表适配器
 */
public final class BigGiftPkgPropAdapter extends KGAdapter<PopPropHolder> {

    /**
     * Final reference, so the list is never replaced and callers edit this same instance through
     * getData.
     */
    private final List<GiftPkgItemInfo> mData;

    private final int mItemWidth, mItemHeight;

    public BigGiftPkgPropAdapter(int itemWidth, int itemHeight) {
        this.mItemWidth = itemWidth;
        this.mItemHeight = itemHeight;

        mData = new ArrayList<>();
    }

    @Override
    public List<GiftPkgItemInfo> getData() {
        return mData;
    }

    @NonNull
    @Override
    public PopPropHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RelativeLayout itemView = new RelativeLayout(parent.getContext());
        RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(mItemWidth, mItemHeight);
        // Every row gets this margin, including the first, so the list begins with a gap of 5
        // scaled units.
        lp.topMargin = KGGiftStore.realSize(5);
        itemView.setLayoutParams(lp);

        return new PopPropHolder(itemView).setAdapter(this);
    }

    @Override
    public void onBindViewHolder(@NonNull PopPropHolder holder, int position) {
        holder.bindHolder(mData.get(position));
    }
}
