/*
 * Shows channels as plain text cells 90dp tall on a translucent black background, each with the
 * channel's name. setData replaces the whole list held here and redraws every cell. A tap on a
 * real channel sends its bean and current position to the one listener set.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.live;

import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evnerio.mobmedia.creeksdk.creeklibrary.bean.ChannelInfoBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.widget.refreshlayout.util.SmartUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The grid of all live channels; a channel of id -1 is the empty cell shown while a type loads,
 * which can't be tapped.
 */
public class LiveAllListAdapter extends RecyclerView.Adapter<LiveAllListAdapter.Holder> {
    public interface OnItemClickListener {
        void onItemClick(ChannelInfoBean bean, int index);
    }

    /**
     * The adapter's own list: setData copies the caller's entries into it, so later changes to the
     * caller's list don't show until setData runs again.
     */
    private final List<ChannelInfoBean> data = new ArrayList<>();
    private OnItemClickListener onItemClickListener;

    public void setData(List<ChannelInfoBean> list) {
        data.clear();
        // A null list just empties the grid.
        if (list != null) {
            data.addAll(list);
        }
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        TextView cell = new TextView(parent.getContext());
        cell.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, SmartUtil.dp2px(90)));
        cell.setGravity(Gravity.CENTER);
        cell.setTextColor(Color.WHITE);
        cell.setBackgroundColor(Color.parseColor("#33000000"));
        return new Holder(cell);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        ChannelInfoBean bean = data.get(position);
        TextView cell = (TextView) holder.itemView;
        // Both a null id and -1 mark a placeholder; testing null first keeps the compare with -1L
        // from unboxing a null.
        boolean placeholder = bean.getChannelID() == null || bean.getChannelID() == -1L;
        cell.setText(placeholder ? "" : bean.getChannelName());
        // A placeholder gets a null listener, so a recycled cell that showed a channel before
        // can't be tapped once it shows a placeholder. The position is read at tap time, because
        // the bound one may be stale after the list changes.
        cell.setOnClickListener(placeholder ? null : v -> {
            int pos = holder.getAdapterPosition();
            // NO_POSITION means the row was removed or the data changed before layout, so the tap
            // is dropped; a tap with no listener set is dropped too.
            if (pos != RecyclerView.NO_POSITION && onItemClickListener != null) {
                onItemClickListener.onItemClick(data.get(pos), pos);
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        Holder(@NonNull TextView itemView) {
            super(itemView);
        }
    }
}
