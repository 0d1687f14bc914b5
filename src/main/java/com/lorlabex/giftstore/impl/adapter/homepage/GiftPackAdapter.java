/*
 * Shows gift pack chains as fixed-size cards, each with a banner image, a fitted title and a
 * discount badge, and tracks one selected position that starts at 0. A full bind draws the whole
 * card. A partial bind with the SELECT or DISCOUNT payload redraws only the selection background
 * or only the badge. Selection changes only through the click wrapper installed in
 * setOnItemClickListener, so selection tracking needs that method to be called, even with a null
 * listener.
 */
package com.lorlabex.giftstore.impl.adapter.homepage;

import static com.lorlabex.giftstore.KGGiftStore.realSize;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorlabex.giftstore.data.GiftPkgChainInfo;
import com.lorlabex.giftstore.impl.views.component.DiscountView;
import com.lorlabex.giftstore.utils.GiftImgLoader;
import com.lorlabex.tools.TvUtil;
import com.lorlabex.tools.VTools;
import com.lorlabex.tools.imgloader.ImgLoader;
import com.lorlabex.tools.widget.recyclerview.KGAdapter;
import com.lorlabex.tools.widget.recyclerview.KGHolder;
import com.lorlabex.tools.widget.recyclerview.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class GiftPackAdapter extends KGAdapter<GiftPackAdapter.GiftPackHolder> {

    /**
     * Payload keys for partial rebinds; SELECT redraws only the selection background and DISCOUNT
     * only the badge text.
     */
    public static final String SELECT  = "select";
    public static final String DISCOUNT = "discount";

    private List<GiftPkgChainInfo> mData = new ArrayList<>();
    /**
     * Position of the highlighted card, compared against each bound position to decide whether it
     * gets the selected background.
     */
    private int selectIndex = 0;

    @Override
    public List<GiftPkgChainInfo> getData() {
        return mData;
    }

    @Override
    public GiftPackHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new GiftPackHolder(new RelativeLayout(parent.getContext())).setAdapter(this);
    }

    @Override
    public void onBindViewHolder(GiftPackHolder holder, int position) {
        holder.bindHolder(mData.get(position), position == selectIndex);
    }

    @Override
    public void onBindViewHolder(GiftPackHolder holder, int position, List<Object> payloads) {
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            // Only the first payload is looked at; a payload that matches neither key leaves the
            // view unchanged.
            Object o = payloads.get(0);
            if (SELECT.equals(o)) {
                holder.onSelect(position == selectIndex);
            } else if (DISCOUNT.equals(o)) {
                holder.updateDiscount(mData.get(position));
            }
        }
    }

    @Override
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        // The caller's listener runs first, then the selection moves. The old index is notified
        // before selectIndex changes, but the rebind runs later and sees the new index, so the old
        // card drops its highlight. Clicking the already selected card notifies the same position
        // twice, and it stays highlighted.
        super.setOnItemClickListener((holder, view, position) -> {
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick(holder, view, position);
            }
            notifyItemChanged(selectIndex, SELECT);
            this.selectIndex = position;
            notifyItemChanged(position, SELECT);
        });
    }

    static class GiftPackHolder extends KGHolder<GiftPackHolder> implements View.OnClickListener {

        private final RelativeLayout mainRt;
        private final ImageView bannerIv;
        private final TextView giftTitleTv;
        private final DiscountView discountView;

        public GiftPackHolder(View itemView) {
            super(itemView);
            mainRt = (RelativeLayout) itemView;
            // Card is 330x174 in realSize units. The 280x164 banner is centred inside it, and the
            // 84x84 badge sits at the top-right corner over the banner.
            mainRt.setLayoutParams(new RelativeLayout.LayoutParams(realSize(330), realSize(174)));

            bannerIv = new ImageView(mainRt.getContext());
            bannerIv.setId(VTools.getId());
            RelativeLayout.LayoutParams bannerIvParams = new RelativeLayout.LayoutParams(realSize(280), realSize(164));
            bannerIvParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            mainRt.addView(bannerIv, bannerIvParams);

            giftTitleTv = new TextView(mainRt.getContext());
            giftTitleTv.setId(VTools.getId());
            giftTitleTv.setSingleLine();
            giftTitleTv.setGravity(Gravity.CENTER);
            giftTitleTv.setTextColor(Color.parseColor("#FFF8DF"));
            giftTitleTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSize(20));

            RelativeLayout.LayoutParams giftTvPagParams = new RelativeLayout.LayoutParams(realSize(160), realSize(36));
            giftTvPagParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            giftTvPagParams.addRule(RelativeLayout.ALIGN_LEFT, bannerIv.getId());
            giftTvPagParams.topMargin = realSize(36);
            mainRt.addView(giftTitleTv, giftTvPagParams);
            // The title background is loaded once per holder, not on every bind.
            ImgLoader.load("android_asset://kg-gift-store/sdk__text_bg.png").asDrawable().into(giftTitleTv);

            discountView = new DiscountView(itemView.getContext());
            discountView.setId(VTools.getId());
            discountView.setBackground("");

            RelativeLayout.LayoutParams discountViewLayoutParams = new RelativeLayout.LayoutParams(realSize(84), realSize(84));
            discountViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            discountViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            discountViewLayoutParams.topMargin = realSize(10);
            mainRt.addView(discountView, discountViewLayoutParams);

            mainRt.setOnClickListener(this);
        }

        public void bindHolder(GiftPkgChainInfo pkgExtendInfo, boolean selected) {
            onSelect(selected);
            GiftImgLoader.load(pkgExtendInfo.smallBanner())
                         .placeholder("android_asset://kg-gift-store/sdk__def_small_banner.png")
                         .error("android_asset://kg-gift-store/sdk__def_small_banner.png")
                         .into(bannerIv);

            ViewGroup.LayoutParams params = giftTitleTv.getLayoutParams();
            // Resetting the paint size to 26 on each bind gives the fit step the same starting
            // size, whatever item this recycled holder showed before. The fit box is the 160x36
            // layout size.
            giftTitleTv.getPaint().setTextSize(realSize(26));
            TvUtil.autoFitTextWithNoPadding(giftTitleTv, pkgExtendInfo.name, params.width, params.height);
            // Reads the pack at curGiftPkgIndex, so that index must be valid for giftPkgInfos. A
            // discount of 30 is shown as "30%".
            discountView.setDiscount(pkgExtendInfo.giftPkgInfos.get(pkgExtendInfo.curGiftPkgIndex).discount + "%", realSize(18));
        }

        public void onSelect(boolean selected) {
            if (selected) {
                ImgLoader.load("android_asset://kg-gift-store/homepage/gift_pack_select_bg.png").asDrawable().into(mainRt);
            } else {
                // Unselected cards have their background cleared rather than replaced.
                mainRt.setBackground(null);
            }
        }

        public void updateDiscount(GiftPkgChainInfo pkgExtendInfo) {
            discountView.setDiscount(pkgExtendInfo.giftPkgInfos.get(pkgExtendInfo.curGiftPkgIndex).discount + "%", realSize(18));
        }
    }
}
