/*
 * Shows channels as 48dp text rows and tracks one selected position; the selected row is drawn
 * orange and marked selected, the others white. A tap on another row moves the selection, redraws
 * every row, then tells the listener. setData resets the selection to the first row, and
 * resetItemView resets it to none.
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
 * The home page's recommended channels, one row each; the row tapped is marked as the one
 * previewed and goes to the listener. resetItemView clears the mark.
 */
public class LiveRecListAdapter extends RecyclerView.Adapter<LiveRecListAdapter.Holder> {
    public interface ChannelSelectListener {
        void onSelectChannel(ChannelInfoBean bean, int position);
    }

    private final List<ChannelInfoBean> data = new ArrayList<>();
    private ChannelSelectListener channelSelectListener;
    /**
     * Index of the highlighted row, or -1 for none; it starts at 0, so the first row is
     * highlighted before any tap.
     */
    private int selected = 0;

    public void setData(List<ChannelInfoBean> list) {
        data.clear();
        // list must not be null, since addAll throws on null.
        data.addAll(list);
        selected = 0;
        notifyDataSetChanged();
    }

    public void setChannelSelectListener(ChannelSelectListener listener) {
        channelSelectListener = listener;
    }

    public void resetItemView() {
        // -1 matches no position, so every row draws unselected and a tap on any row, the first
        // included, is reported again.
        selected = -1;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        TextView row = new TextView(parent.getContext());
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, SmartUtil.dp2px(48)));
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding(SmartUtil.dp2px(8), 0, SmartUtil.dp2px(8), 0);
        return new Holder(row);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        ChannelInfoBean bean = data.get(position);
        TextView row = (TextView) holder.itemView;
        row.setText(bean.getChannelName());
        row.setSelected(position == selected);
        row.setTextColor(position == selected ? Color.parseColor("#FFA94D") : Color.WHITE);
        row.setOnClickListener(v -> {
            int pos = holder.getAdapterPosition();
            // A tap on the row already selected does nothing, so the listener isn't called twice
            // for the same row.
            if (pos == RecyclerView.NO_POSITION || pos == selected) {
                return;
            }
            selected = pos;
            // The selection is stored and redrawn before the listener runs, so the listener
            // already sees the new row marked.
            notifyDataSetChanged();
            if (channelSelectListener != null) {
                channelSelectListener.onSelectChannel(data.get(pos), pos);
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
