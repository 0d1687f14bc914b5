/*
 * Lists the contents of one gift package item as rows of an icon plus text. updateAllData picks
 * the source list from the package item: its prop infos if there are any, otherwise its altar
 * summon entries. It also keeps the item, so each bind can tell which kind of row it shows.
 * Prop-info rows show a rich-text description with no count, while altar rows show the name and a
 * formatted count on the icon. Until a package item has been given, binding only sets the text
 * size.
 */
package com.lorlabex.giftstore.impl.adapter;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorlabex.giftstore.KGGiftStore;
import com.lorlabex.giftstore.data.GiftPkgItemInfo;
import com.lorlabex.giftstore.data.ItemPropInfo;
import com.lorlabex.giftstore.impl.views.PropIconView;
import com.lorlabex.giftstore.utils.Util;
import com.lorlabex.tools.TvUtil;
import com.lorlabex.tools.VTools;
import com.lorlabex.tools.widget.recyclerview.KGAdapter;
import com.lorlabex.tools.widget.recyclerview.KGHolder;

import java.util.ArrayList;
import java.util.List;

public class PropsItemsAdapter extends KGAdapter<PropsItemsAdapter.PropItemsHolder> {

    private int width;
    private int height;
    private List<ItemPropInfo> mData;
    /**
     * This is set by updateAllData and stays null until then, in which case bindHolder leaves rows
     * unfilled.
     */
    private GiftPkgItemInfo pkgItemInfo;

    public PropsItemsAdapter(int width, int height) {
        this.height = height;
        this.width = width;
        mData = new ArrayList<>();
    }

    @Override
    public List<ItemPropInfo> getData() {
        return mData;
    }


    public void updateAllData(GiftPkgItemInfo chainItemInfo) {
        this.pkgItemInfo = chainItemInfo;
        // If both lists are empty, the list-taking updateAllData is not called, so the data list
        // is left unchanged while the stored item is replaced.
        if (!chainItemInfo.getItemPropInfos().isEmpty()) {
            updateAllData(chainItemInfo.getItemPropInfos());
        } else if(!chainItemInfo.getAltar_summon().isEmpty()) {
            updateAllData(chainItemInfo.getAltar_summon());
        }
    }


    @Override
    public PropItemsHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RelativeLayout rv = new RelativeLayout(parent.getContext());
        rv.setLayoutParams(new ViewGroup.LayoutParams(width, height));
        return new PropItemsHolder(rv).setAdapter(this);
    }

    @Override
    public void onBindViewHolder(PropItemsHolder holder, int position) {
        holder.bindHolder(mData.get(position));
    }

    class PropItemsHolder extends KGHolder<PropItemsHolder> {

        private TextView mPropItemDesc;
        private PropIconView propIconView;
        private RelativeLayout.LayoutParams mLpPropItemDesc;

        public PropItemsHolder(View view) {
            super(view);
            RelativeLayout itemView = (RelativeLayout) view;

            // The icon is a square whose side is the row height.
            final int mIconRealHeight = height;
            final int mIconMargin = KGGiftStore.realSize(3);
            final int mIconPadding = KGGiftStore.realSize(5);

            propIconView = new PropIconView(itemView.getContext(), mIconRealHeight);
            propIconView.setId(VTools.getId());
            itemView.addView(propIconView, new RelativeLayout.LayoutParams(mIconRealHeight, mIconRealHeight));

            mPropItemDesc = new TextView(itemView.getContext());
            mPropItemDesc.setId(VTools.getId());
            mPropItemDesc.setTextColor(Color.rgb(135, 130, 112));
            mPropItemDesc.setIncludeFontPadding(false);
            mPropItemDesc.setGravity(Gravity.START);
            mPropItemDesc.setMaxLines(3);
            mPropItemDesc.setPadding(mIconPadding, mIconPadding, mIconPadding, mIconPadding);
            mLpPropItemDesc = new RelativeLayout.LayoutParams(
                    width - (mIconMargin * 2) - mIconRealHeight - mIconPadding,
                    mIconRealHeight
            );
            mLpPropItemDesc.addRule(RelativeLayout.RIGHT_OF, propIconView.getId());
            itemView.addView(mPropItemDesc, mLpPropItemDesc);

        }

        protected void bindHolder(ItemPropInfo itemPropInfo) {

            // The pixel unit means the size from realSizeF is used as is rather than being scaled
            // again as sp.
            mPropItemDesc.setTextSize(TypedValue.COMPLEX_UNIT_PX, KGGiftStore.realSizeF(20));

            if(pkgItemInfo == null) return;

            // This is the same test as in updateAllData, so the branch matches whichever list was
            // loaded.
            if(!pkgItemInfo.getItemPropInfos().isEmpty()) {
                TvUtil.autoFitMoreLineHtml(
                        mPropItemDesc,
                        itemPropInfo.getItemPropMsgSpan(),
                        mLpPropItemDesc.width, mLpPropItemDesc.height);
                // The count is cleared because a recycled holder may still show a count from an
                // altar row.
                propIconView.setCountText("");
                propIconView.setIconImage(itemPropInfo.getImage_quality(),itemPropInfo.getImage(), itemPropInfo.getImage_chip(), itemPropInfo.defQualityImg());
            }else {

                TvUtil.autoFitMoreLineWithNoPadding(
                        mPropItemDesc,
                        itemPropInfo.getName(),
                        mLpPropItemDesc.width, mLpPropItemDesc.height);
                // The count badge parameters are set on each bind here, because prop-info rows
                // never set them.
                propIconView.setCountViewParams(KGGiftStore.realSize(20), KGGiftStore.realSizeF(14));
                propIconView.setCountText(Util.formatPropsCount(itemPropInfo.getNums()));
                propIconView.setIconImage(itemPropInfo.getImage_quality(),itemPropInfo.getImage(), itemPropInfo.getImage_chip(), itemPropInfo.defQualityImg());

            }
        }
    }
}
