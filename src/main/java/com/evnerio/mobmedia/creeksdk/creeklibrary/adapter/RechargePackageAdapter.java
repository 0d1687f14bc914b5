/*
 * Lists the recharge panel's gold products as rows built in code, each a product id beside a price
 * button whose text comes from the game's price table in GSSLib. A tap on the name hands its view
 * and current position to the item click listener. A tap on the price first tells the
 * OnBillListener given at construction, then the game's billing listener from GSSLib, both with
 * the row's product id. setData replaces all rows.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evnerio.mobmedia.creeksdk.creeklibrary.GSSLib;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.RechargeBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.listener.GSSBillingRequestListener;
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.GiftListDialog;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LoganHelper;
import com.evnerio.mobmedia.creeksdk.creeklibrary.widget.refreshlayout.util.SmartUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The gold products of the recharge panel, with the game's price of each. Tapping a product's
 * name shows what it gives; its price button creates the order (beforeBilling) and asks the game
 * to bill the product (onBilling).
 */
public class RechargePackageAdapter extends RecyclerView.Adapter<RechargePackageAdapter.Holder> {
    public interface OnItemClickListener {
        void OnItemClick(View view, int position);
    }

    private final Context context;
    private final GiftListDialog.OnBillListener onBillListener;
    /**
     * The adapter's own copy of the products, refilled by setData, so later changes to the
     * caller's list do not show.
     */
    private final List<RechargeBean.DataBean.RechargeListBean> data = new ArrayList<>();
    private OnItemClickListener onItemClickListener;

    public RechargePackageAdapter(Context context, GiftListDialog.OnBillListener onBillListener) {
        this.context = context;
        this.onBillListener = onBillListener;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    public void setData(List<RechargeBean.DataBean.RechargeListBean> list) {
        data.clear();
        if (list != null) {
            data.addAll(list);
        }
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Each row is 44dp tall; the name takes the width left over (weight 1) and the price
        // button a fixed 90dp.
        LinearLayout row = new LinearLayout(context);
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, SmartUtil.dp2px(44)));
        row.setGravity(Gravity.CENTER_VERTICAL);
        TextView name = new TextView(context);
        row.addView(name, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        name.setGravity(Gravity.CENTER_VERTICAL);
        TextView price = new TextView(context);
        price.setGravity(Gravity.CENTER);
        price.setBackgroundColor(0xFFFFA94D);
        row.addView(price, new LinearLayout.LayoutParams(SmartUtil.dp2px(90), ViewGroup.LayoutParams.MATCH_PARENT));
        return new Holder(row, name, price);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        RechargeBean.DataBean.RechargeListBean item = data.get(position);
        String productId = item.getProductID();
        holder.name.setText(productId);
        // The price is read at bind time, so a table set by setProductMap after a row is bound
        // shows only once that row binds again. A product without an entry shows its id on the
        // button as well.
        String price = GSSLib.getProductMap().get(productId);
        holder.price.setText(price != null ? price : productId);
        holder.name.setOnClickListener(v -> {
            if (onItemClickListener != null) {
                // The position is read at click time, not bind time, so it stays right after rows
                // move.
                onItemClickListener.OnItemClick(v, holder.getAdapterPosition());
            }
        });
        holder.price.setOnClickListener(v -> {
            LoganHelper.IXPlayerModuleReport("RechargeList", "billing: " + productId);
            // beforeBilling runs before OnBilling, so the panel hears of the product before the
            // game bills it. A missing listener is only skipped, and the other one still runs.
            if (onBillListener != null) {
                onBillListener.beforeBilling(productId);
            }
            GSSBillingRequestListener billing = GSSLib.getBillingListener();
            if (billing != null) {
                billing.OnBilling(productId);
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView price;

        Holder(@NonNull View itemView, TextView name, TextView price) {
            super(itemView);
            this.name = name;
            this.price = price;
        }
    }
}
