/*
 * Shows the live room's settings menu as text rows, one per SettingPopupBean of the caller's list.
 * It reports a tapped row's text and position to the click listener. Unlike the gift lists, a tap
 * keeps no selection.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.adapter;

import android.content.Context;
import android.widget.TextView;

import com.evnerio.mobmedia.creeksdk.creeklibrary.bean.SettingPopupBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.widget.refreshlayout.util.SmartUtil;

import java.util.List;

/**
 * The live room's settings menu: one row a SettingPopupBean.
 */
public class ListPopupWindowAdapter extends TextRowAdapter {
    public interface OnItemClickListener {
        void onItemClick(String value, int position);
    }

    /**
     * The caller's list itself, not a copy, so both the count and the measured height follow its
     * size.
     */
    private final List<SettingPopupBean> items;
    private OnItemClickListener onItemClickListener;

    public ListPopupWindowAdapter(Context context, List<SettingPopupBean> items) {
        this.items = items;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    /** The height the menu needs for all its rows. */
    public int getMeasureView() {
        // Each row counts 40dp, converted to pixels; three rows give the pixels of 120dp.
        return SmartUtil.dp2px(40) * items.size();
    }

    @Override
    CharSequence text(int position) {
        return items.get(position).getText();
    }

    @Override
    void onRowClick(TextView row, int position) {
        if (onItemClickListener != null) {
            onItemClickListener.onItemClick(items.get(position).getText(), position);
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }
}
