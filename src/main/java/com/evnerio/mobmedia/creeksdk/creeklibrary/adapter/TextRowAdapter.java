/*
 * The same text-row pattern for ListView-style BaseAdapter lists. Subclasses supply text, count
 * and tap handling. getView builds or reuses a 40dp row and marks the row at selectedPosition, and
 * updateSelectedPosition makes the list redraw so only the new index stays highlighted.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.adapter;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evnerio.mobmedia.creeksdk.creeklibrary.widget.refreshlayout.util.SmartUtil;

/**
 * The rows of the live screens' popup lists: one text each, the selected one marked.
 */
abstract class TextRowAdapter extends BaseAdapter {
    protected int selectedPosition = -1;

    public void updateSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    abstract CharSequence text(int position);

    abstract void onRowClick(TextView row, int position);

    @Override
    public Object getItem(int position) {
        return text(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is reused only if it is a TextView. Every property is set again below
        // because the reused row still carries the previous row's text, colour and listener.
        TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(parent.getContext());
        row.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, SmartUtil.dp2px(40)));
        row.setGravity(Gravity.CENTER);
        row.setTextColor(Color.WHITE);
        row.setText(text(position));
        row.setBackgroundColor(position == selectedPosition ? Color.parseColor("#33FFA94D") : Color.TRANSPARENT);
        // The position is captured when getView runs. notifyDataSetChanged makes the list call
        // getView again, which renews the captured index.
        row.setOnClickListener(v -> onRowClick(row, position));
        return row;
    }
}
