/*
 * Adapter for a gift-package prop list. It creates each row as a RelativeLayout with the width and
 * height given at construction, then wraps it in an ActivitySingleGiftPkgPropHolder, which adds
 * the icon. getData returns the live backing list, so callers fill or change it directly.
 * onBindViewHolder passes the item at each position to the holder.
 */
package com.lorlabex.giftstore.impl.adapter;

import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.lorlabex.giftstore.data.GiftPkgItemInfo;
import com.lorlabex.tools.widget.recyclerview.KGAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 活动礼包道具列表适配器
 */
public class ActivitySingleGiftPkgPropAdapter extends KGAdapter<ActivitySingleGiftPkgPropHolder> {


    /**
     * This list starts empty and is the same instance that getData returns. Changes to it show up
     * only after the adapter is notified.
     */
    private List<GiftPkgItemInfo> mData;

    private int mItemWidth, mItemHeight;

    public ActivitySingleGiftPkgPropAdapter(int itemWidth, int itemHeight) {
        this.mItemWidth = itemWidth;
        this.mItemHeight = itemHeight;

        mData = new ArrayList<>();
    }

    @Override
    public List<GiftPkgItemInfo> getData() {
        return mData;
    }

    @Override
    public ActivitySingleGiftPkgPropHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RelativeLayout itemView = new RelativeLayout(parent.getContext());
        // The size must be set before the holder is built, because rows are created without a
        // parent layout.
        itemView.setLayoutParams(new RecyclerView.LayoutParams(mItemWidth, mItemHeight));
        return new ActivitySingleGiftPkgPropHolder(itemView).setAdapter(this);
    }

    @Override
    public void onBindViewHolder(ActivitySingleGiftPkgPropHolder holder, int position) {
        holder.bindHolder(mData.get(position));
    }
}
