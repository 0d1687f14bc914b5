/*
 * Lays out gift package chains in three cell kinds that share one height: a wide cell, group cells
 * that fill the parent width, and narrow cells. getItemViewType picks the kind from the position
 * and packageTpl, and onCreateViewHolder builds a RelativeLayout of the matching size.
 * onBindViewHolder then sends the chain info to the matching holder. Partial binds with payloads
 * hand the first payload to the wide or narrow holder.
 */
package com.lorlabex.giftstore.impl.adapter;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.lorlabex.giftstore.KGGiftStore;
import com.lorlabex.giftstore.data.GiftPkgChainInfo;
import com.lorlabex.tools.widget.recyclerview.KGAdapter;

import java.util.ArrayList;
import java.util.List;

public class RightGiftPkgAdapter extends KGAdapter<RecyclerView.ViewHolder> {

    private final int big_gift = 1;
    private final int group_gift = 2;

    private final int itemHeight;
    /**
     * This is a top margin that centers the fixed-height cells in a taller list. It stays 0 when
     * the list is not taller.
     */
    private int paddingTop = 0;

    private final List<GiftPkgChainInfo> mData;


    public RightGiftPkgAdapter(int recyclerViewHeight) {
        itemHeight = KGGiftStore.realSize(546);
        if (recyclerViewHeight > itemHeight) {
            // Half the spare height goes on top, for example a 700-pixel list and a 546-pixel cell
            // give (700 - 546) / 2 = 77.
            paddingTop = (recyclerViewHeight - itemHeight) / 2;
        }
        mData = new ArrayList<>();
    }

    @Override
    public List<GiftPkgChainInfo> getData() {
        return mData;
    }

    @Override
    public int getItemViewType(int position) {
        // Only the first entry can be the wide cell, and only with packageTpl 0. A later
        // packageTpl 0 falls through to the narrow kind 0, while packageTpl 2 gives a group cell
        // at any position, including the first.
        if (position == 0 && mData.get(position).packageTpl == 0) {
            return big_gift;
        } else if (mData.get(position).packageTpl == 2) {
            return group_gift;
        }
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        Context context = parent.getContext();

        if (viewType == big_gift) {
            int itemWidth = KGGiftStore.realSize(886);
            RelativeLayout rv = new RelativeLayout(context);
            RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(itemWidth, itemHeight);
            lp.leftMargin = KGGiftStore.realSize(10);
            lp.topMargin = paddingTop;

            rv.setLayoutParams(lp);
            return new BigGiftPkgHolder(rv).setAdapter(this);
        }
        if (viewType == group_gift) {
            RelativeLayout rv = new RelativeLayout(context);
            // Group cells take the parent's width instead of a fixed one, but keep the shared
            // height and top margin.
            RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight);
            lp.topMargin = paddingTop;
            rv.setLayoutParams(lp);
            return new GroupGiftPkgHolder(rv).setAdapter(this);

        } else {
            int itemWidth = KGGiftStore.realSize(355);
            RelativeLayout rv = new RelativeLayout(context);
            RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(itemWidth, itemHeight);
            lp.leftMargin = KGGiftStore.realSize(10);
            lp.topMargin = paddingTop;
            rv.setLayoutParams(lp);
            return new SmallGiftPkgHolder(rv).setAdapter(this);
        }

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        GiftPkgChainInfo chainInfo = mData.get(position);
        if (holder instanceof BigGiftPkgHolder) {
            ((BigGiftPkgHolder)holder).bindHolder(chainInfo);
        } else if (holder instanceof SmallGiftPkgHolder){
            ((SmallGiftPkgHolder)holder).bindHolder(chainInfo);
        } else if (holder instanceof GroupGiftPkgHolder) {
            ((GroupGiftPkgHolder)holder).bindHolder(chainInfo);
        }

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        // An empty payload list means a full bind. Otherwise only the first payload is passed on,
        // together with the chain info at that position.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            GiftPkgChainInfo chainInfo = mData.get(position);
            if (holder instanceof BigGiftPkgHolder){
                ((BigGiftPkgHolder) holder).bindHolder(chainInfo, payloads.get(0));
            } else if (holder instanceof  SmallGiftPkgHolder) {
                ((SmallGiftPkgHolder) holder).bindHolder(chainInfo, payloads.get(0));
            }
        }

    }

}
