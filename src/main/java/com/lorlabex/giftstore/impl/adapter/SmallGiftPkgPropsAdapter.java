/*
 * Adapter for the small gift package list. It keeps a list of GiftPkgItemInfo, creates a
 * fixed-size RelativeLayout with left and top margins for each row, and lets
 * SmallGiftPkgPropHolder build and bind the row's content. getData returns the list itself, so
 * rows are changed by editing it.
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

public class SmallGiftPkgPropsAdapter extends KGAdapter<SmallGiftPkgPropHolder> {

    private int mItemWidth, mItemHeight;

    private List<GiftPkgItemInfo> mData;

    public SmallGiftPkgPropsAdapter(int itemWidth, int itemHeight) {
        mItemWidth  = itemWidth;
        mItemHeight = itemHeight;
        mData       = new ArrayList<>();
    }

    @Override
    public List<GiftPkgItemInfo> getData() {
        return mData;
    }

    @Override
    public SmallGiftPkgPropHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RelativeLayout item = new RelativeLayout( parent.getContext() );
        // These params must be set before the holder is built, because its constructor reads their
        // width and height to size the children.
        RecyclerView.LayoutParams lp_item = new RecyclerView.LayoutParams(mItemWidth, mItemHeight);
        lp_item.leftMargin = KGGiftStore.realSize(10);
        lp_item.topMargin  = KGGiftStore.realSize(7);
        item.setLayoutParams(lp_item);
        return new SmallGiftPkgPropHolder(item).setAdapter(this);
    }

    /***
     *
     * 绑定每一个Item的数据
     */
    @Override
    public void onBindViewHolder(SmallGiftPkgPropHolder holder, int position) {
        holder.bindHolder(mData.get(position));
    }

}
