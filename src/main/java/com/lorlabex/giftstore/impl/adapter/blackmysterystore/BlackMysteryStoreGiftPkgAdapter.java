/*
 * Renders the cards of a gift-package store tab as a RecyclerView adapter, building every card
 * view in code with sizes scaled through KGGiftStore.realSize. updateAllData(ActivityTabInfo) pads
 * the tab's chain list to at least three entries before handing it on, and onBindViewHolder passes
 * each chain to its holder. The holder constructor lays out a background panel, a banner, a name,
 * a gold line, a discount badge, a nested prop list, a price button, a purchase-count line and a
 * sold-out overlay. bindHolder then fills them from the first package of the chain, or shows only
 * the overlay when the chain has no packages.
 */
package com.lorlabex.giftstore.impl.adapter.blackmysterystore;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorlabex.giftstore.KGGiftStore;
import com.lorlabex.giftstore.data.ActivityTabInfo;
import com.lorlabex.giftstore.data.BaseImgSource;
import com.lorlabex.giftstore.data.GiftPkgChainInfo;
import com.lorlabex.giftstore.data.GiftPkgInfo;
import com.lorlabex.giftstore.impl.KGGiftStoreViewImpl;
import com.lorlabex.giftstore.impl.views.component.DiscountView;
import com.lorlabex.giftstore.utils.GiftImgLoader;
import com.lorlabex.giftstore.utils.TypefaceManager;
import com.lorlabex.giftstore.utils.Util;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.TvUtil;
import com.lorlabex.tools.UIUtil;
import com.lorlabex.tools.VTools;
import com.lorlabex.tools.imgloader.ImgLoader;
import com.lorlabex.tools.widget.recyclerview.KGAdapter;
import com.lorlabex.tools.widget.recyclerview.KGHolder;

import java.util.ArrayList;
import java.util.List;

import kg.sdk.giftstore.R;

public class BlackMysteryStoreGiftPkgAdapter extends KGAdapter<BlackMysteryStoreGiftPkgAdapter.MysteryStoreGiftPkgHolder> {
    /**
     * Backing list returned by getData; onBindViewHolder indexes into it by adapter position.
     */
    private List<GiftPkgChainInfo> mData = new ArrayList<>();
    private ActivityTabInfo        mTabInfo;

    @Override
    public List<GiftPkgChainInfo> getData() {
        return this.mData;
    }

    /**
     * tabInfo and its giftPkgChainInfos must be non-null, since size() is called on both. Fewer
     * than three chains are padded with new blank GiftPkgChainInfo objects: two chains become [c0,
     * c1, blank], while five chains pass through unchanged. Any padding entry whose package list
     * is null or empty binds as a sold-out card.
     */
    public void updateAllData(ActivityTabInfo tabInfo) {
        this.mTabInfo = tabInfo;
        if(tabInfo.giftPkgChainInfos.size() < 3) {
            List<GiftPkgChainInfo> list = new ArrayList<>();
            for(int i = 0; i < 3; i++) {
                if(i < tabInfo.giftPkgChainInfos.size()) {
                    list.add(tabInfo.giftPkgChainInfos.get(i));
                } else {
                    list.add(new GiftPkgChainInfo());
                }
            }
            updateAllData(list);
        } else {
            updateAllData(tabInfo.giftPkgChainInfos);
        }
    }

    @Override
    public MysteryStoreGiftPkgHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The root layout is created with KGTools.getActivity() rather than the parent's context.
        // It gets its layout params inside the holder constructor, not here.
        return new MysteryStoreGiftPkgHolder(new RelativeLayout(KGTools.getActivity())).setAdapter(this);
    }

    @Override
    public void onBindViewHolder(MysteryStoreGiftPkgHolder holder, int position) {
        holder.bindHolder(mData.get(position), position);
    }

    /**
     * Holds the views of one card. bindHolder rebinds all of them for each chain, so nothing from
     * an earlier chain is reused except on the sold-out path.
     */
    public class MysteryStoreGiftPkgHolder extends KGHolder<MysteryStoreGiftPkgHolder> implements View.OnClickListener {
        private final RelativeLayout            item;
        private final RelativeLayout            iv_bg;
        private final ImageView                 iv_banner;
        private final BlackMysteryStorePropsAdapter propsAdapter;
        private final TextView                  tv_gift_pkg_name;
        private final TextView                  goldTv;
        public final  TextView                  tv_price;
        private final DiscountView              tv_discount;
        private final TextView                  tv_time_and_count;
        private final RelativeLayout            saleOutRl;

        MysteryStoreGiftPkgHolder(View view) {
            super(view);
            this.item = (RelativeLayout) view;

            // The card is 30 scaled units wider and taller than the background panel. The panel is
            // pinned bottom-left, which leaves a strip at the top and right for the discount badge
            // to overhang the panel.
            int margin = KGGiftStore.realSize(10);
            int w = KGGiftStore.realSize(274);
            int h = KGGiftStore.realSize(369);

            item.setLayoutParams(new RelativeLayout.LayoutParams(w + KGGiftStore.realSize(30), h + KGGiftStore.realSize(30)));

            Context context = view.getContext();

            Typeface style = TypefaceManager.getCalistBFont();

            this.iv_bg = new RelativeLayout(context);
            this.iv_bg.setId(VTools.getId());
            RelativeLayout.LayoutParams bgLp = new RelativeLayout.LayoutParams(w, h);
            bgLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            bgLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            item.addView(this.iv_bg, bgLp);


            this.iv_banner = new ImageView(context);
            this.iv_banner.setId(VTools.getId());
            this.iv_banner.setScaleType(ImageView.ScaleType.FIT_XY);
            RelativeLayout.LayoutParams bannerLp = new RelativeLayout.LayoutParams(
                    KGGiftStore.realSize(254),
                    KGGiftStore.realSize(81));
            bannerLp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            bannerLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
            bannerLp.topMargin = margin;
            iv_bg.addView(this.iv_banner, bannerLp);


            // 礼包名称
            this.tv_gift_pkg_name = new TextView(context);
            this.tv_gift_pkg_name.setId(VTools.getId());
            this.tv_gift_pkg_name.setIncludeFontPadding(false);
            this.tv_gift_pkg_name.setGravity(Gravity.CENTER_VERTICAL);
            this.tv_gift_pkg_name.setPadding(KGGiftStore.realSize(4), 0, KGGiftStore.realSize(4), 0);
            this.tv_gift_pkg_name.setTextColor(Color.parseColor("#FFF8DF"));
            // Gives the name a half-unit shadow offset with a one-unit blur radius, using the
            // shared store shadow colour.
            this.tv_gift_pkg_name.setShadowLayer(KGGiftStore.realSizeF(0.5f), KGGiftStore.realSizeF(0.5f), KGGiftStore.realSizeF(1.0f), KGGiftStoreViewImpl.SHADOW_COLOR);
            RelativeLayout.LayoutParams nameLp = new RelativeLayout.LayoutParams(KGGiftStore.realSize(169), KGGiftStore.realSize(27));
            nameLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            nameLp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            nameLp.leftMargin = margin;
            nameLp.topMargin = margin;
            this.iv_bg.addView(this.tv_gift_pkg_name, nameLp);

            // 金币提示
            this.goldTv = new TextView(context);
            this.goldTv.setId(VTools.getId());
            this.goldTv.setTypeface(TypefaceManager.getCalistBFont());
            this.goldTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, KGGiftStore.realSizeF(20));
            this.goldTv.setTextColor(Color.parseColor("#FFF284"));
            this.goldTv.setShadowLayer(KGGiftStore.realSizeF(0.5f), KGGiftStore.realSizeF(0.5f), KGGiftStore.realSizeF(1.0f), KGGiftStoreViewImpl.SHADOW_COLOR);
            RelativeLayout.LayoutParams goldLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            // These rules pin the gold text to the banner's bottom-left corner. They reference the
            // banner's id, which must already have been set on the banner.
            goldLp.addRule(RelativeLayout.ALIGN_BOTTOM, this.iv_banner.getId());
            goldLp.addRule(RelativeLayout.ALIGN_LEFT, this.iv_banner.getId());
            goldLp.leftMargin = KGGiftStore.realSize(10);
            goldLp.bottomMargin = KGGiftStore.realSize(2);
            this.iv_bg.addView(this.goldTv, goldLp);

            // 小标签
            this.tv_discount = new DiscountView(context);
            this.tv_discount.setId(VTools.getId());
            RelativeLayout.LayoutParams sealLp = new RelativeLayout.LayoutParams(KGGiftStore.realSize(107), KGGiftStore.realSize(107));
            sealLp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            sealLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            // The badge is added to the outer item rather than to iv_bg, so it can sit in the
            // extra top-right margin beyond the panel.
            item.addView(this.tv_discount, sealLp);

            // 道具列表
            RecyclerView rv_props = new RecyclerView(context);
            rv_props.setId(VTools.getId());
            rv_props.setPadding(KGGiftStore.realSize(5), 0, KGGiftStore.realSize(5), 0);
            // This second setId replaces the id set just above. The price view's BELOW rule reads
            // it afterwards, so that rule uses the second id.
            rv_props.setId(VTools.getId());
            rv_props.setItemAnimator(null);
            rv_props.setHasFixedSize(true);
            rv_props.setClipToPadding(false);
            rv_props.setOverScrollMode(View.OVER_SCROLL_NEVER);
            // Orientation 1 is LinearLayoutManager.VERTICAL, so prop rows stack top to bottom
            // inside a fixed 146-unit-high area.
            LinearLayoutManager layoutManager = new LinearLayoutManager(context, 1, false);
            rv_props.setLayoutManager(layoutManager);
            RelativeLayout.LayoutParams rv_propsLp = new RelativeLayout.LayoutParams(w - margin * 2, KGGiftStore.realSize(146));
            rv_propsLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            rv_propsLp.addRule(RelativeLayout.BELOW, this.iv_banner.getId());
            iv_bg.addView(rv_props, rv_propsLp);

            // Row width is the panel width minus the list's 5-unit padding on each side and the
            // two outer margins. With realSize as identity this gives 274 - 10 - 20 = 244.
            int iw = w - KGGiftStore.realSize(5) * 2 - margin * 2;
            int ih = KGGiftStore.realSize(49);

            this.propsAdapter = new BlackMysteryStorePropsAdapter(iw, ih);
            rv_props.setAdapter(this.propsAdapter);

            // 礼包价格
            this.tv_price = new TextView(context);
            this.tv_price.setId(VTools.getId());
            this.tv_price.setSingleLine();
            this.tv_price.setGravity(Gravity.CENTER);
            this.tv_price.setTextColor(Color.parseColor("#FF653808"));
            this.tv_price.setTypeface(style);
            int priceHeight = KGGiftStore.realSize(62);
            int priceVPadding = KGGiftStore.realSize(10);
            // Applies 10 units of horizontal padding on each side of the price text; vertical
            // padding stays zero.
            this.tv_price.setPadding(priceVPadding, 0, priceVPadding, 0);
            RelativeLayout.LayoutParams priceLp = new RelativeLayout.LayoutParams(KGGiftStore.realSize(245), priceHeight);
            priceLp.topMargin = KGGiftStore.realSize(36);
            priceLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            // The price sits 36 units below the prop list and is right-aligned with a right margin
            // of 16 units.
            priceLp.addRule(RelativeLayout.BELOW, rv_props.getId());
            priceLp.rightMargin = margin + KGGiftStore.realSize(6);
            this.iv_bg.addView(this.tv_price, priceLp);
            this.tv_price.setOnClickListener(this);

            // 购买次数
            int timesHeight = KGGiftStore.realSize(20);
            this.tv_time_and_count = new TextView(context);
            this.tv_time_and_count.setId(VTools.getId());
            this.tv_time_and_count.setSingleLine();
            this.tv_time_and_count.setGravity(Gravity.CENTER);
            this.tv_time_and_count.setTextColor(Color.parseColor("#FFF3E6"));
            // Uses the same width and right margin as the price, so the count line sits directly
            // under the price, aligned with it.
            RelativeLayout.LayoutParams tv_timesLp = new RelativeLayout.LayoutParams(priceLp.width, timesHeight);
            tv_timesLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            tv_timesLp.addRule(RelativeLayout.BELOW, this.tv_price.getId());
            tv_timesLp.rightMargin = priceLp.rightMargin;
            this.iv_bg.addView(this.tv_time_and_count, tv_timesLp);


            // 售罄
            this.saleOutRl = new RelativeLayout(context);
            this.saleOutRl.setId(VTools.getId());
            this.saleOutRl.setClickable(true);
            ImgLoader.load("android_asset://kg-gift-store/blackmysterystore/sale_out_bg.png")
                    .asDrawable()
                    .into(this.saleOutRl);
            TextView tv_sold_out = new TextView(context);
            tv_sold_out.setId(VTools.getId());
            tv_sold_out.setGravity(Gravity.CENTER);
            tv_sold_out.setTextColor(Color.parseColor("#17130B"));
            tv_sold_out.setTextSize(TypedValue.COMPLEX_UNIT_PX, KGGiftStore.realSize(28));
            tv_sold_out.setTypeface(TypefaceManager.getCalistBFont());
            RelativeLayout.LayoutParams tv_sold_outLp = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            tv_sold_outLp.addRule(RelativeLayout.CENTER_IN_PARENT);
            this.saleOutRl.addView(tv_sold_out, tv_sold_outLp);
            tv_sold_out.setText(UIUtil.getString(context, "kg_gift_store__sold_out_new"));
            // The overlay covers the same bottom-left w by h area as the panel. It is added to the
            // item last, so it draws above the panel.
            RelativeLayout.LayoutParams shopAssetsGIFImageViewLp = new RelativeLayout.LayoutParams(w, h);
            shopAssetsGIFImageViewLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            shopAssetsGIFImageViewLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            item.addView(this.saleOutRl, shopAssetsGIFImageViewLp);
        }

        void bindHolder(GiftPkgChainInfo pkgChainInfo, int position) {
            // A chain with no packages only shows the overlay and returns early. Every other view
            // keeps whatever an earlier bind on this recycled holder set, and stays hidden beneath
            // the overlay.
            if(pkgChainInfo.giftPkgInfos == null || pkgChainInfo.giftPkgInfos.isEmpty()) {
                this.saleOutRl.setVisibility(View.VISIBLE);
                return;
            }
            // The overlay must be hidden explicitly, because a recycled holder may have shown it
            // for a sold-out chain.
            this.saleOutRl.setVisibility(View.GONE);
            // Only the first package of the chain is shown. The prop click handler below also
            // reads index 0.
            GiftPkgInfo giftPkgInfo = pkgChainInfo.giftPkgInfos.get(0);
            this.propsAdapter.updateAllData(giftPkgInfo.giftPkgItemInfos);
            this.propsAdapter.notifyDataSetChanged();
            BaseImgSource baseImgSrc = KGGiftStore.get().getConfig().baseImgSrc;
            CharSequence goldUnit = UIUtil.getText(KGTools.getActivity(), R.string.kg_gift_store__gold);
            // Formats the package gold amount with the localized gold unit followed by " +" as its
            // prefix argument.
            String goldStr = Util.formatGold(giftPkgInfo.gold, goldUnit + " +");
            this.goldTv.setText(goldStr);
            ImgLoader.load("android_asset://kg-gift-store/blackmysterystore/discount_bg.png").asDrawable().into(this.tv_discount);
            this.tv_discount.setBackground("android_asset://kg-gift-store/blackmysterystore/discount_bg.png");
            // The discount value is turned into a percent string, for example a discount of 30
            // gives "30%".
            this.tv_discount.setDiscount(giftPkgInfo.discount + "%",
                    KGGiftStore.realSize(20), 20);
            // Resets the paint size on every bind, so each fit starts from the same 20-unit base
            // size whatever the previous chain's name was.
            this.tv_gift_pkg_name.getPaint().setTextSize(KGGiftStore.realSizeF(20));
            ViewGroup.LayoutParams lp = this.tv_gift_pkg_name.getLayoutParams();
            // Fits the chain name into the name view's fixed 169 by 27 layout size.
            TvUtil.autoFitTextWithNoPadding(this.tv_gift_pkg_name, pkgChainInfo.name, lp.width, lp.height);
            GiftImgLoader.load(baseImgSrc.black_mystery_store_title_bg())
                    .placeholder("android_asset://kg-gift-store/mysterystore/package_cell_title_bg.png")
                    .error("android_asset://kg-gift-store/mysterystore/package_cell_title_bg.png")
                    .asDrawable().into(this.tv_gift_pkg_name);

            this.tv_price.getPaint().setTextSize(KGGiftStore.realSizeF(25));
            // Copies the package's spanned price into a SpannableStringBuilder before fitting it
            // into the 245 by 62 price button.
            SpannableStringBuilder s = new SpannableStringBuilder(giftPkgInfo.priceSpanned());
            TvUtil.autoFitHtml(this.tv_price, s, this.tv_price.getLayoutParams().width, this.tv_price.getLayoutParams().height);
            GiftImgLoader.load(baseImgSrc.black_mystery_store_button_bg())
                    .placeholder("android_asset://kg-gift-store/sdk__small_btn.png")
                    .error("android_asset://kg-gift-store/sdk__small_btn.png")
                    .asDrawable().into(this.tv_price);

            // Passes the int realSize(16) as the base text size, where the other views use
            // realSizeF.
            this.tv_time_and_count.getPaint().setTextSize(KGGiftStore.realSize(16));
            TvUtil.autoFitText(this.tv_time_and_count, giftPkgInfo.timesHint(), this.tv_time_and_count.getLayoutParams().width, this.tv_time_and_count.getLayoutParams().height);
            GiftImgLoader.load(baseImgSrc.black_mystery_store_package_bg())
                    .asDrawable()
                    .placeholder("android_asset://kg-gift-store/blackmysterystore/package_cell_bg.png")
                    .error("android_asset://kg-gift-store/blackmysterystore/package_cell_bg.png")
                    .into(this.iv_bg);
            // The banner comes from the chain rather than from the package, so it loads even when
            // only the chain name differs between packages.
            GiftImgLoader.load(pkgChainInfo.bannerId()).into(this.iv_banner);
            // The listener is replaced on each bind and captures the current chain. It anchors the
            // detail popup at the tapped row's right edge in window coordinates: a row at x=100
            // with width 244 gives x=344. The clicked row's position indexes giftPkgItemInfos of
            // the first package.
            propsAdapter.setOnItemClickListener((holder, view1, position1) -> {
                GiftPkgInfo info = pkgChainInfo.giftPkgInfos.get(0);
                int[] loc = new int[2];
                view1.getLocationInWindow(loc);
                loc[0] = loc[0] + view1.getWidth();
                Util.showPropDetailsView(KGTools.getActivityContentView(KGTools.getActivity()), loc, info.giftPkgItemInfos.get(position1));
            });
        }

    }
}
