/*
 * Lists the quantities a gift can be sent in, one text row each, from the caller's list of
 * numbers. A tap moves the selection to that row and hands the row's shown text and its position
 * to the click listener.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.adapter;

import android.content.Context;
import android.widget.TextView;

import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LanguageUtils;

import java.util.List;

/**
 * The quantities a gift can be sent in; -1 is the row that asks for one.
 */
public class ComboListPopupAdapter extends TextRowAdapter {
    public interface OnItemClickListener {
        void onItemClick(CharSequence num, int position);
    }

    /**
     * Kept as the caller's own list, not a copy, so the row count follows that list.
     */
    private final List<Long> nums;
    private OnItemClickListener onItemClickListener;

    public ComboListPopupAdapter(Context context, List<Long> nums) {
        this.nums = nums;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    @Override
    CharSequence text(int position) {
        long num = nums.get(position);
        return num == -1 ? LanguageUtils.getInstance().getString("gss_gift_input_dlg_hint") : String.valueOf(num);
    }

    @Override
    void onRowClick(TextView row, int position) {
        updateSelectedPosition(position);
        if (onItemClickListener != null) {
            // The listener gets the shown text, so the -1 row yields the hint text rather than
            // "-1"; its position tells it apart.
            onItemClickListener.onItemClick(row.getText(), position);
        }
    }

    @Override
    public int getCount() {
        return nums.size();
    }
}
