/*
 * Feeds a RecyclerView one row per entry of data. Each row is a new RelativeLayout sized itemW by
 * itemH, wrapped in a LeftTabHolder that gets the cutout and this adapter, and bound to the
 * TabInfo at its position.
 */
package com.lorlabex.giftstore.impl.adapter;

import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.lorlabex.giftstore.data.TabInfo;
import com.lorlabex.tools.widget.recyclerview.KGAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The store's left tab list: one LeftTabHolder row of itemW x itemH per tab, its text moved right
 * by the display cutout.
 */
public class LeftTabAdapter extends KGAdapter<LeftTabHolder> {
    /**
     * getData returns this very list, so whatever callers put in it is what the rows bind to.
     */
    private final List<TabInfo> data = new ArrayList<>();
    private final int itemW;
    private final int itemH;
    private final int cutout;

    public LeftTabAdapter(int itemW, int itemH, int cutout) {
        this.itemW = itemW;
        this.itemH = itemH;
        this.cutout = cutout;
    }

    @Override
    public List<TabInfo> getData() {
        return data;
    }

    @Override
    public LeftTabHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RelativeLayout item = new RelativeLayout(parent.getContext());
        item.setLayoutParams(new RecyclerView.LayoutParams(itemW, itemH));
        return new LeftTabHolder(item, cutout).setAdapter(this);
    }

    @Override
    public void onBindViewHolder(LeftTabHolder holder, int position) {
        // position indexes data directly, so a position at or past its size throws
        // IndexOutOfBoundsException.
        holder.bindHolder(data.get(position));
    }
}
