/*
 * Lists what a gold product gives as text rows of name and count, such as a name followed by "x2".
 * The rows only display, and a tap does nothing.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.adapter;

import android.content.Context;
import android.widget.TextView;

import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.RechargeBean;

import java.util.ArrayList;
import java.util.List;

/**
 * What a gold product gives, one row an item.
 */
public class RechargeDetailsAdapter extends TextListAdapter {
    private final List<RechargeBean.DataBean.RechargeListBean.PropsBean> props = new ArrayList<>();

    public RechargeDetailsAdapter(Context context) {
    }

    /**
     * Copies the new items over the old ones, a null list leaving none, then calls the adapter's
     * own notifyDataSetChanged to redraw.
     */
    public void notifyDataSetChanged(List<RechargeBean.DataBean.RechargeListBean.PropsBean> list) {
        props.clear();
        if (list != null) {
            props.addAll(list);
        }
        notifyDataSetChanged();
    }

    @Override
    CharSequence text(int position) {
        RechargeBean.DataBean.RechargeListBean.PropsBean item = props.get(position);
        return item.getName() + " x" + item.getNum();
    }

    @Override
    void onRowClick(TextView row, int position) {
    }

    @Override
    public int getItemCount() {
        return props.size();
    }
}
