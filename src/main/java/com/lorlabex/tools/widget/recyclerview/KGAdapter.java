package com.lorlabex.tools.widget.recyclerview;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * An adapter over the list that getData() gives: updateAllData puts new rows into that list. A
 * click that a KGHolder takes reaches the adapter's OnItemClickListener.
 */
public abstract class KGAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    private OnItemClickListener onItemClickListener;

    /** The adapter's own list of rows. */
    public abstract List<?> getData();

    @Override
    public int getItemCount() {
        List<?> data = getData();
        return data == null ? 0 : data.size();
    }

    /** Puts the given rows in place of the ones shown, and shows them. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void updateAllData(List<?> data) {
        List rows = getData();
        if (rows != data) {
            rows.clear();
            if (data != null) {
                rows.addAll(data);
            }
        }
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    void onItemClick(KGHolder<?> holder, View view, int position) {
        if (onItemClickListener != null) {
            onItemClickListener.onItemClick(holder, view, position);
        }
    }
}
