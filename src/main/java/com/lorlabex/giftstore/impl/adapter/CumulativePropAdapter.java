/*
 * Adapter for the cumulative-recharge prop list, with its row holder as an inner class. Every row
 * has the width given at construction and a fixed scaled height of 42. It holds a 42-unit icon at
 * the left, a 200-unit name text to the icon's right, and a count text placed right of the name
 * and against the row's right edge. bindHolder sets both text sizes, fits the name and an
 * "x"-prefixed count into their stored layout-param boxes, and then draws the icon.
 */
package com.lorlabex.giftstore.impl.adapter;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lorlabex.giftstore.KGGiftStore;
import com.lorlabex.giftstore.data.GiftPkgItemInfo;
import com.lorlabex.giftstore.impl.views.PropIconView;
import com.lorlabex.giftstore.utils.Util;
import com.lorlabex.tools.TvUtil;
import com.lorlabex.tools.VTools;
import com.lorlabex.tools.widget.recyclerview.KGAdapter;
import com.lorlabex.tools.widget.recyclerview.KGHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 累充礼包道具列表适配器
 */
public class CumulativePropAdapter extends KGAdapter<CumulativePropAdapter.CumulativePropHolder> {

    /**
     * The backing list starts empty. getData hands out this same list.
     */
    private List<GiftPkgItemInfo> mData;
    private final int mWidth;

    public CumulativePropAdapter(int width) {
        this.mWidth = width;

        mData = new ArrayList<>();
    }

    @Override
    public List<GiftPkgItemInfo> getData() {
        return mData;
    }

    @NonNull
    @Override
    public CumulativePropAdapter.CumulativePropHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RelativeLayout itemView = new RelativeLayout(parent.getContext());
        // The row height equals the icon size, so the icon fills the row from top to bottom.
        itemView.setLayoutParams(new RecyclerView.LayoutParams(mWidth, KGGiftStore.realSize(42)));
        return new CumulativePropAdapter.CumulativePropHolder(itemView).setAdapter(this);
    }

    @Override
    public void onBindViewHolder(@NonNull CumulativePropAdapter.CumulativePropHolder holder, int position) {
        holder.bindHolder(mData.get(position));
    }

    /**
     * This inner class is not static, so each holder keeps a reference to the adapter that made
     * it.
     */
    class CumulativePropHolder extends KGHolder<CumulativePropHolder> implements View.OnClickListener {

        private PropIconView propIconView;
        private TextView mPropItemDesc, mPropCount;
        private RelativeLayout.LayoutParams mLpPropItemDesc;
        private final RelativeLayout.LayoutParams mPropCountLp;

        public CumulativePropHolder(View itemView) {
            super(itemView);
            RelativeLayout item = (RelativeLayout) itemView;
            int iconSize = KGGiftStore.realSize(42);
            propIconView = new PropIconView(item.getContext(), iconSize);
            propIconView.setId(VTools.getId());
            RelativeLayout.LayoutParams lpIcon = new RelativeLayout.LayoutParams(iconSize, iconSize);
            item.addView(propIconView, lpIcon);

            // 道具名
            mPropItemDesc = new TextView(item.getContext());
            int padding5 = KGGiftStore.realSize(5);
            int padding1 = KGGiftStore.realSize(1);
            // The name needs an id because the count's RIGHT_OF rule refers to it.
            mPropItemDesc.setId(VTools.getId());
            mPropItemDesc.setTextColor(Color.parseColor("#D3CBB4"));
            mPropItemDesc.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            mPropItemDesc.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
            mPropItemDesc.setPadding(padding5, padding1, padding5, padding1);
            // The name box is a fixed 200 units wide and as tall as the icon. This field keeps
            // those sizes for autoFitMoreLine in bindHolder.
            mLpPropItemDesc = new RelativeLayout.LayoutParams(KGGiftStore.realSize(200), iconSize);
            mLpPropItemDesc.addRule(RelativeLayout.RIGHT_OF, propIconView.getId());

            item.addView(mPropItemDesc, mLpPropItemDesc);

            // 道具个数
            mPropCount = new TextView(item.getContext());
            mPropCount.setId(VTools.getId());
            mPropCount.setTextColor(Color.parseColor("#D3CBB4"));
            // Font padding is turned off so the tight padding of 5 keeps the count vertically
            // centred within the 42-unit height.
            mPropCount.setIncludeFontPadding(false);
            mPropCount.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
            mPropCount.setPadding(padding5, padding5, padding5, padding5);
            mPropCountLp = new RelativeLayout.LayoutParams(KGGiftStore.realSize(100), iconSize);
            mPropCountLp.addRule(RelativeLayout.RIGHT_OF, mPropItemDesc.getId());
            mPropCountLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            item.addView(mPropCount, mPropCountLp);

            // The whole row is the click target here, not just the icon.
            item.setOnClickListener(this);
        }


        /**
         * Both text sizes are reset to 20 on each bind, so every item is fitted from the same base
         * size.
         */
        protected void bindHolder(GiftPkgItemInfo item) {
            mPropItemDesc.setTextSize(TypedValue.COMPLEX_UNIT_PX, KGGiftStore.realSizeF(20));
            TvUtil.autoFitMoreLine(mPropItemDesc, item.name, mLpPropItemDesc.width, mLpPropItemDesc.height);

            mPropCount.setTextSize(TypedValue.COMPLEX_UNIT_PX, KGGiftStore.realSizeF(20));
            // The count is written as "x" followed by the formatted number. For example, if
            // formatPropsCount gives "5", the text is "x5". It is fitted into the stored 100 × 42
            // box.
            TvUtil.autoFitText(mPropCount, "x" + Util.formatPropsCount(item.nums), mPropCountLp.width, mPropCountLp.height);
            propIconView.setIconImage(item.imgQuality(), item.img(), item.imgChip(), item.defQualityImg());
        }
    }
}
