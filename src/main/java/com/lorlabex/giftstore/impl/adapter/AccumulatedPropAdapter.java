/*
 * Lists gift package items as fixed-width rows. Each row is a quality-framed prop icon with its
 * count, plus a name wrapped to at most three lines on its right. The adapter owns a mutable list
 * that callers fill through getData. onCreateViewHolder builds each row's views in code, and
 * onBindViewHolder hands the item at that position to the holder.
 */
package com.lorlabex.giftstore.impl.adapter;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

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

public class AccumulatedPropAdapter extends KGAdapter<AccumulatedPropAdapter.AccumulatedPropHolder> {


    /**
     * Row width in pixels; it also sets the width of the text area inside each holder.
     */
    private final int               mWidth;
    private List<GiftPkgItemInfo>   mData;


    public AccumulatedPropAdapter(int mWidth) {
        this.mWidth = mWidth;
        // The list is never reassigned, so a reference obtained from getData stays valid for the
        // adapter's whole life.
        mData       = new ArrayList();
    }


    @Override
    public List<GiftPkgItemInfo> getData() {
        return mData;
    }


    @Override
    public AccumulatedPropHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RelativeLayout  relativeLayout = new RelativeLayout(parent.getContext());
        // Row height matches the icon size, so the icon and its text share a single line.
        relativeLayout.setLayoutParams(new RecyclerView.LayoutParams(mWidth, KGGiftStore.realSize(42)));
        return new AccumulatedPropHolder(relativeLayout).setAdapter(this);
    }


    @Override
    public void onBindViewHolder(AccumulatedPropHolder holder, int position) {
        holder.bindHolder(mData.get(position));
    }


    /**
     * Inner rather than static, so it can read mWidth when sizing the text area.
     */
    class AccumulatedPropHolder extends KGHolder<AccumulatedPropHolder> {

        private PropIconView              propIconView;
        private TextView                  mPropItemDesc;
        private RelativeLayout.LayoutParams mLpPropItemDesc;

        public AccumulatedPropHolder(View itemView) {
            super(itemView);
            RelativeLayout  relativeLayout = (RelativeLayout) itemView;
            int avatarSize = KGGiftStore.realSize(42);
            propIconView   = new PropIconView(relativeLayout.getContext(), avatarSize);
            propIconView.setId(VTools.getId());
            propIconView.setCountViewParams(KGGiftStore.realSize(13), KGGiftStore.realSizeF(10));
            relativeLayout.addView(propIconView, new RelativeLayout.LayoutParams(avatarSize, avatarSize));

            mPropItemDesc = new TextView(relativeLayout.getContext());
            int padding = KGGiftStore.realSize(5);
            mPropItemDesc.setId(VTools.getId());
            mPropItemDesc.setTextColor(Color.parseColor("#381303"));
            mPropItemDesc.setIncludeFontPadding(false);
            mPropItemDesc.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            mPropItemDesc.setMaxLines(3);
            mPropItemDesc.setPadding(padding, padding, padding, padding);
            // Text fills the rest of the row after the icon. Example: for mWidth 300 with realSize
            // returning 42 and 5, it is 300 - 42 - 10 = 248 wide and as tall as the icon.
            mLpPropItemDesc = new RelativeLayout.LayoutParams(mWidth - avatarSize - padding * 2, avatarSize);
            mLpPropItemDesc.addRule(RelativeLayout.RIGHT_OF, propIconView.getId());
            relativeLayout.addView(mPropItemDesc, mLpPropItemDesc);
        }


        protected void bindHolder(GiftPkgItemInfo info) {
            // The base size is set again on every bind, so a recycled row does not start fitting
            // from a size left by its previous item.
            mPropItemDesc.setTextSize(TypedValue.COMPLEX_UNIT_PX, KGGiftStore.realSizeF(16));
            TvUtil.autoFitMoreLine(mPropItemDesc, info.name, mLpPropItemDesc.width, mLpPropItemDesc.height);
            propIconView.setIconImage(info.imgQuality(), info.img(), info.imgChip(), info.defQualityImg());
            propIconView.setCountText(Util.formatPropsCount(info.nums));
        }

    }

}
