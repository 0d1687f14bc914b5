/*
 * Lays out mystery store package cards, each built from the first package of a chain. A card shows
 * a banner, a name strip, a gold amount, a discount label, a nested vertical list of the package
 * items, a price button and a times hint. The discount figure and the label image theme come from
 * the ActivityTabInfo stored by updateAllData, so that method must run before any bind. Each
 * remote image comes from the configured base image source, with a bundled asset used as
 * placeholder and on error.
 */
package com.lorlabex.giftstore.impl.adapter.mysterystore;

import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
import static com.lorlabex.giftstore.KGGiftStore.realSize;
import static com.lorlabex.giftstore.KGGiftStore.realSizeF;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.RelativeSizeSpan;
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
import com.lorlabex.giftstore.impl.adapter.blackmysterystore.BlackMysteryStorePropsAdapter;
import com.lorlabex.giftstore.utils.GiftImgLoader;
import com.lorlabex.giftstore.utils.ImgToUrl;
import com.lorlabex.giftstore.utils.SpanUtil;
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

public class MysteryStoreGiftPkgAdapter extends KGAdapter<MysteryStoreGiftPkgAdapter.MysteryStoreGiftPkgHolder> {

    private List<GiftPkgChainInfo> mData = new ArrayList<>();
    private ActivityTabInfo mTabInfo;

    public MysteryStoreGiftPkgAdapter() { }

    @Override
    public List<GiftPkgChainInfo> getData() {
        return mData;
    }

    /**
     * mTabInfo is set before the chain list is handed to the inherited list overload, so binds
     * triggered by that update already see the new tab info.
     */
    public void updateAllData(ActivityTabInfo info) {
        mTabInfo = info;
        updateAllData(info.giftPkgChainInfos);
    }

    @Override
    public MysteryStoreGiftPkgHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MysteryStoreGiftPkgHolder(new RelativeLayout(KGTools.getActivity())).setAdapter(this);
    }

    @Override
    public void onBindViewHolder(MysteryStoreGiftPkgHolder holder, int position) {
        holder.bindHolder(mData.get(position));
    }

    /**
     * Inner rather than static so that bindHolder can read the adapter's mTabInfo.
     */
    public class MysteryStoreGiftPkgHolder extends KGHolder<MysteryStoreGiftPkgHolder> implements View.OnClickListener {

        private final BlackMysteryStorePropsAdapter propsAdapter;
        private final ImageView iv_banner;
        private final ImageView iv_bg;
        private final TextView tv_time_and_count;
        public final TextView tv_price;
        private final TextView goldTv;
        private final TextView tv_label;
        private final ImageView iv_label_icon;
        private final TextView tv_gift_pkg_name;
        private final RelativeLayout item;

        MysteryStoreGiftPkgHolder(View itemView) {
            super(itemView);
            item = (RelativeLayout) itemView;

            int margin = realSize(16);
            int height = realSize(391);
            int width = realSize(273);

            item.setLayoutParams(new RelativeLayout.LayoutParams(width, height));

            Context context = itemView.getContext();
            Typeface calistBFont = TypefaceManager.getCalistBFont();

            // The content area is the card minus a 16-unit margin: 257x375 when realSize returns
            // its input. It is aligned bottom-right, leaving a strip at the top and left that the
            // 70x70 label icon overhangs.
            int contentWidth = width - margin;
            int contentHeight = height - margin;

            iv_bg = new ImageView(context);
            iv_bg.setId(VTools.getId());
            iv_bg.setScaleType(ImageView.ScaleType.FIT_XY);
            RelativeLayout.LayoutParams iv_bg_params = new RelativeLayout.LayoutParams(contentWidth, contentHeight);
            iv_bg_params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            iv_bg_params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            item.addView(iv_bg, iv_bg_params);

            iv_banner = new ImageView(context);
            iv_banner.setId(VTools.getId());
            // One unit of padding on the left, top and right, none at the bottom. The banner
            // aligns to the background's top-right corner.
            iv_banner.setPadding(realSize(1), realSize(1), realSize(1), 0);
            iv_banner.setScaleType(ImageView.ScaleType.FIT_XY);
            RelativeLayout.LayoutParams iv_banner_params = new RelativeLayout.LayoutParams(contentWidth, realSize(83));
            iv_banner_params.addRule(RelativeLayout.ALIGN_TOP, iv_bg.getId());
            iv_banner_params.addRule(RelativeLayout.ALIGN_RIGHT, iv_bg.getId());
            item.addView(iv_banner, iv_banner_params);


            tv_gift_pkg_name = new TextView(context);
            tv_gift_pkg_name.setId(VTools.getId());
            tv_gift_pkg_name.setIncludeFontPadding(false);
            tv_gift_pkg_name.setGravity(Gravity.CENTER_VERTICAL);
            tv_gift_pkg_name.setPadding(realSize(8), 0, 0, 0);
            tv_gift_pkg_name.setTextColor(Color.parseColor("#FFF8DF"));
            tv_gift_pkg_name.setShadowLayer(realSizeF(0.5f), realSizeF(0.5f), realSizeF(1f), KGGiftStoreViewImpl.SHADOW_COLOR);
            RelativeLayout.LayoutParams tv_gift_pkg_name_params = new RelativeLayout.LayoutParams(realSize(187), realSize(27));
            tv_gift_pkg_name_params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            tv_gift_pkg_name_params.addRule(RelativeLayout.ALIGN_TOP, iv_bg.getId());
            // The 70-unit left margin equals the label icon's width, so the name strip starts
            // where the icon ends.
            tv_gift_pkg_name_params.leftMargin = realSize(70);
            tv_gift_pkg_name_params.topMargin = realSize(10);

            item.addView(tv_gift_pkg_name, tv_gift_pkg_name_params);


            goldTv = new TextView(context);
            goldTv.setId(VTools.getId());
            goldTv.setTypeface(TypefaceManager.getCalistBFont());
            goldTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSizeF(20));
            goldTv.setTextColor(Color.parseColor("#FFF284"));
            goldTv.setShadowLayer(realSizeF(0.5f), realSizeF(0.5f), realSizeF(1f), KGGiftStoreViewImpl.SHADOW_COLOR);

            RelativeLayout.LayoutParams goldTvParams = new RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
            // The gold amount sits inside the banner's bottom-right corner.
            goldTvParams.addRule(RelativeLayout.ALIGN_BOTTOM, iv_banner.getId());
            goldTvParams.addRule(RelativeLayout.ALIGN_RIGHT, iv_banner.getId());
            goldTvParams.rightMargin = realSize(10);
            goldTvParams.bottomMargin = realSize(2);
            item.addView(goldTv, goldTvParams);


            int label_width_and_height = realSize(70);
            iv_label_icon = new ImageView(context);
            iv_label_icon.setId(VTools.getId());
            iv_label_icon.setScaleType(ImageView.ScaleType.FIT_XY);
            RelativeLayout.LayoutParams iv_label_icon_params = new RelativeLayout.LayoutParams(label_width_and_height, label_width_and_height);
            iv_label_icon_params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            iv_label_icon_params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            item.addView(iv_label_icon, iv_label_icon_params);

            int label_tv_padding = realSize(14);
            tv_label = new TextView(context);
            tv_label.setPadding(label_tv_padding, label_tv_padding, label_tv_padding, label_tv_padding);
            tv_label.setGravity(Gravity.CENTER);
            tv_label.setTextColor(Color.parseColor("#FFFFFF"));
            tv_label.setTypeface(calistBFont);
            // The shadow radius and offsets here are raw pixels, while the blur uses realSizeF.
            tv_label.setShadowLayer(0.5f, 0.5f, realSizeF(2), KGGiftStoreViewImpl.SHADOW_COLOR);
            // The negative line spacing pulls the lines of the multi-line discount label closer
            // together.
            tv_label.setLineSpacing(-realSize(5), 1);
            // The label covers the icon exactly, at the same 70x70 size and aligned to its left
            // and top. The 14-unit padding on each side leaves a 42x42 text area.
            RelativeLayout.LayoutParams tv_label_params = new RelativeLayout.LayoutParams(label_width_and_height, label_width_and_height);
            tv_label_params.addRule(RelativeLayout.ALIGN_LEFT, iv_label_icon.getId());
            tv_label_params.addRule(RelativeLayout.ALIGN_TOP, iv_label_icon.getId());
            item.addView(tv_label, tv_label_params);


            RecyclerView rv_props = new RecyclerView(context);
            rv_props.setId(VTools.getId());
            int props_padding = realSize(5);
            rv_props.setPadding(props_padding, 0, props_padding, props_padding);
            rv_props.setId(VTools.getId());
            // With no item animator, notifyDataSetChanged on the props list redraws without change
            // animations.
            rv_props.setItemAnimator(null);
            rv_props.setHasFixedSize(true);
            rv_props.setClipToPadding(false);
            rv_props.setOverScrollMode(RecyclerView.OVER_SCROLL_NEVER);
            rv_props.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
            RelativeLayout.LayoutParams rv_props_params = new RelativeLayout.LayoutParams(contentWidth, realSize(166));
            rv_props_params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            rv_props_params.addRule(RelativeLayout.BELOW, iv_banner.getId());
            item.addView(rv_props, rv_props_params);

            int prop_item_height = realSize(49);
            // Each props row is as wide as the content area minus the list's left and right
            // padding: 257 - 2*5 = 247 when realSize returns its input.
            propsAdapter = new BlackMysteryStorePropsAdapter(contentWidth - props_padding * 2, prop_item_height);
            rv_props.setAdapter(propsAdapter);


            int price_height = realSize(62);
            tv_price = new TextView(context);
            tv_price.setId(VTools.getId());
            tv_price.setSingleLine();
            tv_price.setGravity(Gravity.CENTER);
            tv_price.setTextColor(Color.parseColor("#FF653808"));
            tv_price.setTypeface(calistBFont);
            int price_tv_padding = realSize(10);
            tv_price.setPadding(price_tv_padding, 0, price_tv_padding, 0);
            RelativeLayout.LayoutParams tv_price_params = new RelativeLayout.LayoutParams(realSize(245), price_height);
            tv_price_params.topMargin = realSize(20);
            tv_price_params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            tv_price_params.addRule(RelativeLayout.BELOW, rv_props.getId());
            tv_price_params.rightMargin = realSize(6);
            item.addView(tv_price, tv_price_params);

            // The price button is the child wired to the holder's click handler.
            tv_price.setOnClickListener(this);

            int time_height = realSize(20);

            tv_time_and_count = new TextView(context);
            tv_time_and_count.setId(VTools.getId());
            tv_time_and_count.setSingleLine();
            tv_time_and_count.setGravity(Gravity.CENTER);
            tv_time_and_count.setTextColor(Color.parseColor("#FFF3E6"));
            tv_time_and_count.setTypeface(TypefaceManager.getCalistFont());
            // The times hint reuses the price button's width and right margin, so it lines up
            // under the button.
            RelativeLayout.LayoutParams tv_count_params = new RelativeLayout.LayoutParams(tv_price_params.width, time_height);
            tv_count_params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            tv_count_params.addRule(RelativeLayout.BELOW, tv_price.getId());
            tv_count_params.topMargin = realSize(10);
            tv_count_params.rightMargin = tv_price_params.rightMargin;
            item.addView(tv_time_and_count, tv_count_params);
        }

        void bindHolder(GiftPkgChainInfo pkgExtendInfo)  {
            // Only the first package of the chain is used, so giftPkgInfos must not be empty.
            GiftPkgInfo giftPkgInfo = pkgExtendInfo.giftPkgInfos.get(0);
            propsAdapter.updateAllData(giftPkgInfo.giftPkgItemInfos);
            propsAdapter.notifyDataSetChanged();

            // Shared image source for every background on this card. The label icon's key is built
            // from the tab theme, so a theme of "gold" looks up "mystery_store_gold", and that
            // image is requested at the icon's 70x70 layout size.
            BaseImgSource baseImgSource = KGGiftStore.get().getConfig().baseImgSrc;

            // Gift Package discount
            tv_label.getPaint().setTextSize(realSizeF(20));
            ViewGroup.LayoutParams label_lp = tv_label.getLayoutParams();
            // The converted discount text gets "off" appended at 0.9 relative size. It is then
            // fitted across several lines inside the label's 70x70 box, starting from the paint
            // size of 20 set just above.
            SpannableString discount = new SpannableString(Util.conversionDiscount(mTabInfo.mysteryDiscount, true));
            SpanUtil.appendSpan(discount, "off", new RelativeSizeSpan(0.9f));
            TvUtil.autoFitMoreLineHtml(tv_label, discount, label_lp.width, label_lp.height);

            // Gift Package Gold
            CharSequence gold = UIUtil.getText(KGTools.getActivity(), R.string.kg_gift_store__gold);
            // The localized gold word plus " +" is passed to formatGold along with the package's
            // gold value.
            String goldStr = Util.formatGold(giftPkgInfo.gold, gold + " +");
            goldTv.setText(goldStr);
            

            //discount label
            GiftImgLoader.load((String) baseImgSource.getImgSource().get("mystery_store_" + mTabInfo.theme))
                         .placeholder("android_asset://kg-gift-store/mysterystore/package_discount.png")
                         .error("android_asset://kg-gift-store/mysterystore/package_discount.png")
                         .size(iv_label_icon.getLayoutParams().width, iv_label_icon.getLayoutParams().height)
                         .into(iv_label_icon);

            //name
            tv_gift_pkg_name.getPaint().setTextSize(realSizeF(20));
            // label_lp is reused here for the name strip, whose fit box is 187x27, starting from a
            // paint size of 20.
            label_lp = tv_gift_pkg_name.getLayoutParams();
            TvUtil.autoFitTextWithNoPadding(tv_gift_pkg_name, pkgExtendInfo.name, label_lp.width, label_lp.height);
            //name bg
            GiftImgLoader.load(baseImgSource.mystery_store_title_bg())
                         .placeholder("android_asset://kg-gift-store/mysterystore/package_cell_title_bg.png")
                         .error("android_asset://kg-gift-store/mysterystore/package_cell_title_bg.png")
                         .asDrawable()
                         .into(tv_gift_pkg_name);


            //price button
            tv_price.getPaint().setTextSize(realSizeF(25));
            // The spanned price is copied into a builder and fitted to the 245x62 button, starting
            // from a paint size of 25.
            SpannableStringBuilder ssb = new SpannableStringBuilder(giftPkgInfo.priceSpanned());
            TvUtil.autoFitHtml(tv_price, ssb, tv_price.getLayoutParams().width, tv_price.getLayoutParams().height);
            //price button bg
            GiftImgLoader.load(baseImgSource.mystery_store_button_bg())
                         .placeholder("android_asset://kg-gift-store/sdk__small_btn.png")
                         .error("android_asset://kg-gift-store/sdk__small_btn.png")
                         .asDrawable()
                         .into(tv_price);

            // Times hint
            tv_time_and_count.getPaint().setTextSize(realSize(16));
            // The times hint is fitted into the button-wide, 20-unit-high row, starting from a
            // paint size of 16.
            TvUtil.autoFitText(tv_time_and_count, giftPkgInfo.timesHint(), tv_time_and_count.getLayoutParams().width, tv_time_and_count.getLayoutParams().height);

            //Package bg
            GiftImgLoader.load(baseImgSource.mystery_store_package_bg())
                         .placeholder("android_asset://kg-gift-store/mysterystore/package_cell_bg.png")
                         .error("android_asset://kg-gift-store/mysterystore/package_cell_bg.png")
                         .into(iv_bg);
            // banner
            String bannerId = pkgExtendInfo.bannerId();
            // The banner key is turned into a URL, and the key itself is passed as the loader's
            // custom key.
            ImgLoader.load(ImgToUrl.keyToUrl(bannerId)).setCustomKey(bannerId).into(iv_banner);

            // The listener is replaced on every bind so it captures the chain now shown. A
            // recycled holder therefore opens details for its current item, not the previous one.
            propsAdapter.setOnItemClickListener((holder, view, position) -> {
                // The first package is read again at click time, and the clicked position picks
                // the item whose details are shown.
                GiftPkgInfo pkgInfo = pkgExtendInfo.giftPkgInfos.get(0);
                int[] ints = new int[2];
                view.getLocationInWindow(ints);
                // The anchor is the clicked row's top-right corner in window coordinates: a row at
                // x=100 that is 200 wide gives x=300, with y unchanged.
                ints[0] += view.getWidth();
                Util.showPropDetailsView(KGTools.getActivityContentView(KGTools.getActivity()), ints, pkgInfo.giftPkgItemInfos.get(position));
            });
        }
    }
}
