package com.lorlabex.tools.widget.recyclerview;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A row of a KGAdapter. The views that the holder gives itself as click listener report their
 * clicks, with the row's position, to the adapter's OnItemClickListener.
 */
public class KGHolder<T extends KGHolder<T>> extends RecyclerView.ViewHolder implements View.OnClickListener {
    private KGAdapter<?> adapter;

    public KGHolder(View itemView) {
        super(itemView);
    }

    @SuppressWarnings("unchecked")
    public T setAdapter(KGAdapter<?> adapter) {
        this.adapter = adapter;
        return (T) this;
    }

    public KGAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void onClick(View view) {
        if (adapter != null) {
            adapter.onItemClick(this, view, getLayoutPosition());
        }
    }
}
