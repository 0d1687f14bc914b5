/*
 * Shows ItemPropInfo entries as prop icons whose badge gives the item's value, either a single
 * number or a min-max range. With the flag from the three-argument constructor, each row also
 * plays the animation its own item supplies. Cells are a fixed size, and the list from getData is
 * read by position at bind time.
 */
package com.lorlabex.giftstore.impl.adapter;

import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.lorlabex.giftstore.KGGiftStore;
import com.lorlabex.giftstore.data.ItemPropInfo;
import com.lorlabex.giftstore.impl.views.PropIconView;
import com.lorlabex.giftstore.utils.Util;
import com.lorlabex.tools.widget.recyclerview.KGAdapter;
import com.lorlabex.tools.widget.recyclerview.KGHolder;

import java.util.ArrayList;
import java.util.List;

public class RandomPropsAdapter extends KGAdapter<RandomPropsAdapter.OptionalPropsHolder> {

    private int mItemWidth;
    private int mItemHeight;
    private List<ItemPropInfo> mData;

    /**
     * This is false unless the three-argument constructor is used, and it is checked on every
     * bind.
     */
    private boolean isSpe;

    public RandomPropsAdapter(int itemWidth, int itemHeight) {
        this.mItemWidth = itemWidth;
        this.mItemHeight = itemHeight;

        mData = new ArrayList<>();

        isSpe = false;
    }

    public RandomPropsAdapter(int itemWidth, int itemHeight, boolean isSpe) {
       // This delegates first so the sizes and the list are set before the flag is overwritten.
       this (itemWidth, itemHeight);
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
            RelativeLayout rv = (RelativeLayout) view;

            v_res_icon = new PropIconView(rv.getContext(), mItemWidth);
            v_res_icon.setCountViewParams(KGGiftStore.realSize(20), KGGiftStore.realSizeF(14));
            // The icon is built with the item width but laid out over the full cell, width by
            // height.
            rv.addView(v_res_icon, new RelativeLayout.LayoutParams(mItemWidth, mItemHeight));

            v_res_icon.setOnClickListener(this);
        }

        public void bindHolder(ItemPropInfo resData) {
            v_res_icon.setIconImage(resData.getImage_quality(), resData.getImage(), resData.getImage_chip(), resData.defQualityImg());

            String count;
            // Equal bounds show one number, for example 2 and 2 give "2". Otherwise both are
            // joined, for example 3 and 5 give "3-5", before formatting.
            if (resData.getMin_value() == resData.getMax_value()) {
                count = String.valueOf(resData.getMin_value());
            } else {
                count = resData.getMin_value() + "-" + resData.getMax_value();
            }

            v_res_icon.setCountText(Util.formatPropsCount(count));

            // The animation comes from each item, so rows can differ. A null value clears the
            // foreground.
            if (isSpe) {
                AnimationDrawable animationDrawable = resData.getQualityAnimation();
                if (animationDrawable != null) {
                    v_res_icon.setForeground(animationDrawable);
                    animationDrawable.start();
                } else {
                    v_res_icon.setForeground(null);
                }
            }

        }
    }

}
