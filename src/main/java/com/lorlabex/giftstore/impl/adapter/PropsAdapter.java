/*
 * Shows GiftPkgItemInfo entries as square prop icons with a count badge, one per fixed-size cell.
 * The optional flag given at construction makes every bound icon also run the same shared quality
 * animation as its foreground. Data lives in the list returned by getData, and each bind reads it
 * by position.
 */
package com.lorlabex.giftstore.impl.adapter;

import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.lorlabex.giftstore.KGGiftStore;
import com.lorlabex.giftstore.animation.AnimationUtil;
import com.lorlabex.giftstore.data.GiftPkgItemInfo;
import com.lorlabex.giftstore.impl.views.PropIconView;
import com.lorlabex.giftstore.utils.Util;
import com.lorlabex.tools.widget.recyclerview.KGAdapter;
import com.lorlabex.tools.widget.recyclerview.KGHolder;

import java.util.ArrayList;
import java.util.List;

public class PropsAdapter extends KGAdapter<PropsAdapter.OptionalPropsHolder> {

    /**
     * This is set only through the three-argument constructor and is false otherwise.
     */
    private boolean isSpe;
    private int mItemWidth;
    private int mItemHeight;
    private List<GiftPkgItemInfo> mData;


    public PropsAdapter(int itemWidth, int itemHeight) {
        this.mItemWidth = itemWidth;
        this.mItemHeight = itemHeight;

        mData = new ArrayList<>();

        isSpe = false;
    }

    public PropsAdapter(int itemWidth, int itemHeight, boolean isSpe) {
        // This chains to the two-argument constructor first, so the list exists before the flag is
        // set.
        this(itemWidth, itemHeight);

        this.isSpe = isSpe;
    }


    @Override
    public List<?> getData() {
        return mData;
    }

    @Override
    public OptionalPropsHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RelativeLayout rv = new RelativeLayout(parent.getContext());
        rv.setLayoutParams(new RecyclerView.LayoutParams(mItemWidth, mItemHeight));
        return new OptionalPropsHolder(rv).setAdapter(this);
    }

    @Override
    public void onBindViewHolder(OptionalPropsHolder holder, int position) {
        holder.bindHolder(mData.get(position));
    }

    class OptionalPropsHolder extends KGHolder<OptionalPropsHolder> implements View.OnClickListener{

        private PropIconView v_res_icon;

        public OptionalPropsHolder(View view) {
            super(view);
            RelativeLayout itemView = (RelativeLayout) view;

            // The icon uses the item width for both sides and is centered, so in a cell taller
            // than it is wide it leaves equal space above and below.
            v_res_icon = new PropIconView(itemView.getContext(), mItemWidth);
            v_res_icon.setCountViewParams(KGGiftStore.realSize(20), KGGiftStore.realSizeF(14));

            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(mItemWidth, mItemWidth);
            lp.addRule(RelativeLayout.CENTER_IN_PARENT);
            itemView.addView(v_res_icon, lp);

            v_res_icon.setOnClickListener(this);
        }

        public void bindHolder(GiftPkgItemInfo resData) {
            v_res_icon.setIconImage(resData.imgQuality(), resData.img(), resData.imgChip(), resData.defQualityImg());
            v_res_icon.setCountText(Util.formatPropsCount(resData.nums));

            // When the flag is off, the foreground is not touched here. When it is on, every row
            // gets the drawable returned by AnimationUtil.getQuality_3, and a null result leaves
            // the foreground as it was.
            if (isSpe) {
                AnimationDrawable animationDrawable = AnimationUtil.getQuality_3();
                if (animationDrawable != null) {
                    v_res_icon.setForeground(animationDrawable);
                    animationDrawable.start();
                }
            }
        }

    }

}
