/*
 * Adapter for a task-style gift-package prop list. Rows are created at a fixed size and built by
 * ActivityTaskGiftPkgPropHolder. On top of the backing list, it holds a BigDecimal percent that is
 * passed to every row on bind. The holder uses this percent to show an extra amount under each
 * icon. The percent starts at zero, so no extra amount appears until setPercent is called with a
 * positive value.
 */
package com.lorlabex.giftstore.impl.adapter;

import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.lorlabex.giftstore.data.GiftPkgItemInfo;
import com.lorlabex.tools.widget.recyclerview.KGAdapter;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 活动礼包道具列表适配器
 */
public class ActivityTaskGiftPkgPropAdapter extends KGAdapter<ActivityTaskGiftPkgPropHolder> {


    private final List<GiftPkgItemInfo> mData;

    private final int mItemWidth, mItemHeight;

    /**
     * This value is shared by all rows, and a value of zero or less hides the extra amount.
     */
    private BigDecimal mPercent;

    public ActivityTaskGiftPkgPropAdapter(int itemWidth, int itemHeight) {
        this.mItemWidth = itemWidth;
        this.mItemHeight = itemHeight;

        mData = new ArrayList<>();
        mPercent = new BigDecimal(0);
    }

    @Override
    public List<GiftPkgItemInfo> getData() {
        return mData;
    }

    @Override
    public ActivityTaskGiftPkgPropHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RelativeLayout itemView = new RelativeLayout(parent.getContext());
        itemView.setLayoutParams(new RecyclerView.LayoutParams(mItemWidth, mItemHeight));
        return new ActivityTaskGiftPkgPropHolder(itemView).setAdapter(this);
    }

    @Override
    public void onBindViewHolder(ActivityTaskGiftPkgPropHolder holder, int position) {
        // Rows read the current percent each time they are bound, so a new value only appears on
        // rows that are bound afterwards.
        holder.bindHolder(mData.get(position), mPercent);
    }

    /**
     * This only stores the value and does not notify the adapter. The caller must trigger a rebind
     * for rows that are already shown.
     */
    public void setPercent(BigDecimal percent) {
        this.mPercent = percent;
    }
}
