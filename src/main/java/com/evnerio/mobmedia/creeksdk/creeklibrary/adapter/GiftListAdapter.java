/*
 * Shows each gift of the catalogue as a two-line row of name and price and keeps one row selected.
 * updateData replaces the list and resets the selection. A tap selects the row and tells the click
 * listener which gift it was. getSelectGiftBean returns the selected gift.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.adapter;

import android.content.Context;
import android.widget.TextView;

import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.GiftBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The gift catalogue of the gift panel: name and price; the first gift is selected until another is tapped.
 */
public class GiftListAdapter extends TextListAdapter {
    public interface OnItemClickListener {
        void onItemClick(int position, GiftBean giftBean);
    }

    private final List<GiftBean> gifts = new ArrayList<>();
    private OnItemClickListener onItemClickListener;

    public GiftListAdapter(Context context, List<GiftBean> gifts) {
        updateData(gifts);
    }

    public void updateData(List<GiftBean> list) {
        gifts.clear();
        if (list != null) {
            gifts.addAll(list);
        }
        // Resetting here keeps the selection in range: an empty catalogue selects nothing (-1),
        // which makes getSelectGiftBean return null.
        selectedPosition = gifts.isEmpty() ? -1 : 0;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    public GiftBean getSelectGiftBean() {
        return selectedPosition >= 0 && selectedPosition < gifts.size() ? gifts.get(selectedPosition) : null;
    }

    @Override
    CharSequence text(int position) {
        GiftBean gift = gifts.get(position);
        String name = gift.getName() != null ? gift.getName().getString() : gift.getId();
        // Gold wins when it is above zero, otherwise silver is shown: gold 0 and silver 50 shows
        // 50, and with neither set the row shows 0.
        Long price = gift.getGold() != null && gift.getGold() > 0 ? gift.getGold() : gift.getSilver();
        return name + "\n" + (price != null ? price : 0);
    }

    @Override
    void onRowClick(TextView row, int position) {
        updateSelectedPosition(position);
        if (onItemClickListener != null) {
            onItemClickListener.onItemClick(position, gifts.get(position));
        }
    }

    @Override
    public int getItemCount() {
        return gifts.size();
    }
}
