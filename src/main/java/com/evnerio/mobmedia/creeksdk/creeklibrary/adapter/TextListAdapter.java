/*
 * Base for RecyclerView lists of centred white 48dp text rows. Subclasses supply each row's text,
 * the item count and the tap handling. The base paints the highlight on the row at
 * selectedPosition. updateSelectedPosition rebinds every row, and that is how the old highlight
 * gets cleared.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.adapter;

import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evnerio.mobmedia.creeksdk.creeklibrary.widget.refreshlayout.util.SmartUtil;

/**
 * The rows of the gift panel's lists: one text each, the selected one marked.
 */
abstract class TextListAdapter extends RecyclerView.Adapter<TextListAdapter.Holder> {
    /**
     * -1 matches no row, so nothing is highlighted until a selection is set.
     */
    protected int selectedPosition = -1;

    public void updateSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    abstract CharSequence text(int position);

    abstract void onRowClick(TextView row, int position);

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        TextView row = new TextView(parent.getContext());
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, SmartUtil.dp2px(48)));
        row.setGravity(Gravity.CENTER);
        row.setTextColor(Color.WHITE);
        return new Holder(row);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        TextView row = (TextView) holder.itemView;
        row.setText(text(position));
        row.setBackgroundColor(position == selectedPosition ? Color.parseColor("#33FFA94D") : Color.TRANSPARENT);
        row.setOnClickListener(v -> {
            // The position is read when the tap happens, not captured at bind time, so a row that
            // has moved since binding reports its current index. NO_POSITION, a row being removed,
            // is ignored.
            int pos = holder.getAdapterPosition();
            if (pos != RecyclerView.NO_POSITION) {
                onRowClick(row, pos);
            }
        });
    }

    static class Holder extends RecyclerView.ViewHolder {
        Holder(@NonNull TextView itemView) {
            super(itemView);
        }
    }
}
