/*
 * Builds one gift-package card for a RecyclerView and fills it from an ActivityTabInfo entry. The
 * constructor creates every front-side view in code and adds it to the item's RelativeLayout. The
 * full bindHolder takes the GiftPkgChainInfo at the position and shows its current package, chosen
 * by curGiftPkgIndex. When that chain has no packages, it shows a sold-out overlay instead. Chains
 * with isFront false also get a back layer, built on first use, that lists the package's items in
 * a nested RecyclerView. The payload bindHolder only flips that back layer, and it needs a full
 * bind to have run first.
 */
package com.lorlabex.giftstore.impl.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Typeface;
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
import com.lorlabex.giftstore.data.GiftPkgItemInfo;
import com.lorlabex.giftstore.impl.KGGiftStoreViewImpl;
import com.lorlabex.giftstore.utils.ImgToUrl;
import com.lorlabex.giftstore.utils.TypefaceManager;
import com.lorlabex.giftstore.utils.Util;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.StrUtil;
import com.lorlabex.tools.TvUtil;
import com.lorlabex.tools.UIUtil;
import com.lorlabex.tools.VTools;
import com.lorlabex.tools.imgloader.ImgLoader;
import com.lorlabex.tools.imgloader.widget.GifImageView;
import com.lorlabex.tools.widget.recyclerview.KGHolder;
import com.lorlabex.tools.widget.recyclerview.OnItemClickListener;

import java.io.File;
import java.util.List;

import kg.sdk.giftstore.R;

/**
 * Views are kept in fields so each bind can refill them without looking them up again. The tip
 * icon, the price text, both arrows and the back button all pass their clicks to this holder as
 * the View.OnClickListener.
 */
public class ActivityBuyNSendMGiftPkgHolder extends KGHolder<ActivityBuyNSendMGiftPkgHolder> implements View.OnClickListener {

    private final ImageView iv_bg;
    public final ImageView iv_tip;
    private final TextView  tv_title;
    private final GifImageView iv_banner;

    private final TextView tv_count;
    private final TextView goldTextView;

    private final RelativeLayout rl_reverse;

    private final ImageView iv_price;
    public final TextView tv_price; //折扣/价格

    /**
     * Null until the first sold-out bind builds the overlay; a later bind with packages only hides
     * it.
     */
    private RelativeLayout rl_sold_out;

    /**
     * iv_back, tv_title_2, rv_props and adapter stay null until showReverseView first builds the
     * back layer.
     */
    public ImageView iv_back;
    private TextView tv_title_2;

    private RecyclerView rv_props;
    private ActivityBuyNSendMGiftPkgPropAdapter adapter;
    /**
     * The tab and position last shown on the back layer. The item click listener reads these
     * fields when the click happens, not when the listener is created.
     */
    private ActivityTabInfo reverseTabInfo;
    private int reversePosition;

    public ImageView iv_left_arrow;
    public ImageView iv_right_arrow;

    /**
     * A greyscale filter, created on first need and reused for every later bind of this holder.
     */
    private ColorMatrixColorFilter colorFilter;


    /**
     * itemView must be a RelativeLayout that already has layout params with a fixed height,
     * because the height is read and reused for the background and the back layer.
     */
    ActivityBuyNSendMGiftPkgHolder(View itemView) {
        super(itemView);
        int height = itemView.getLayoutParams().height;

        RelativeLayout rl_root = (RelativeLayout) itemView;

        Context                   context      = itemView.getContext();
        BaseImgSource             imgSource    = KGGiftStore.get().getConfig().baseImgSrc;
        // Used only for the price text; the title fonts are loaded separately from their own
        // asset.
        Typeface                  calistFont   = Typeface.createFromAsset(context.getAssets(), "fonts/CALISTB.TTF"); //字体

        int padding;
        // Scaled offset shared by the tip icon's margins and the gap above the banner.
        int top = KGGiftStore.realSize(6f);

        this.iv_bg = new ImageView(context);
        this.iv_bg.setId(VTools.getId());
        this.iv_bg.setScaleType(ImageView.ScaleType.FIT_XY);
        // The background is 277 scaled units wide and as tall as the item, centred in the root.
        // Most other widths derive from this one.
        RelativeLayout.LayoutParams bgParams = new RelativeLayout.LayoutParams(KGGiftStore.realSize(277f), height);
        bgParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        rl_root.addView(this.iv_bg, bgParams);

        this.iv_tip = new ImageView(context);
        int tipSize = KGGiftStore.realSize(32f);
        RelativeLayout.LayoutParams tipParams = new RelativeLayout.LayoutParams(tipSize, tipSize);
        // Places the tip icon inside the background's top-left corner rather than at the root's
        // edge.
        tipParams.leftMargin = tipParams.topMargin = top;
        tipParams.addRule(RelativeLayout.ALIGN_LEFT, this.iv_bg.getId());
        rl_root.addView(this.iv_tip, tipParams);
        String key = imgSource.buy_n_send_m_button();
        // If the configured image key fails to load, the bundled exclamation-mark asset is shown
        // instead.
        ImgLoader.load(ImgToUrl.keyToUrl(key)).setCustomKey(key).size(tipSize).error("android_asset://kg-gift-store/sdk__exclamation_mark.png").into(this.iv_tip);
        this.iv_tip.setOnClickListener(this);

        this.tv_title = new TextView(context);
        this.tv_title.setId(VTools.getId());
        this.tv_title.setMaxLines(2);
        this.tv_title.setGravity(Gravity.CENTER);
        this.tv_title.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/CALIST.TTF"));
        this.tv_title.setTextColor(Color.parseColor("#FF543C22"));
        this.tv_title.setShadowLayer(0.5f, 0.5f, KGGiftStore.realSizeF(1), Color.parseColor("#FFCAB261"));
        // The same padding is applied on both sides, so the centred title clears the tip icon on
        // the left and stays centred. With identity scaling this is 32 + 6 × 2 = 44 px on each
        // side.
        padding = tipSize + tipParams.leftMargin * 2;
        this.tv_title.setPadding(padding, 0, padding, 0);
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(bgParams.width, KGGiftStore.realSize(40f));
        titleParams.topMargin = KGGiftStore.realSize(5f);
        rl_root.addView(this.tv_title, titleParams);

        this.iv_banner = new GifImageView(context);
        this.iv_banner.setId(VTools.getId());
        this.iv_banner.setScaleType(ImageView.ScaleType.CENTER_CROP);

        RelativeLayout.LayoutParams bannerParams = new RelativeLayout.LayoutParams(KGGiftStore.realSize(269f), KGGiftStore.realSize(307f));
        bannerParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        bannerParams.addRule(RelativeLayout.BELOW, this.tv_title.getId());
        bannerParams.topMargin = top;
        rl_root.addView(this.iv_banner, bannerParams);

        // h is the height of the price button, and interval is the gap between that button and the
        // count line.
        int h = KGGiftStore.realSize(51f);

        int interval = KGGiftStore.realSize(4f);

        this.tv_count = new TextView(context);
        this.tv_count.setId(VTools.getId());
        this.tv_count.setSingleLine();
        this.tv_count.setGravity(Gravity.CENTER);
        padding = KGGiftStore.realSize(15f);
        this.tv_count.setPadding(padding, 0, padding, 0);
        this.tv_count.setTextColor(Color.parseColor("#FFBAAD82"));
        this.tv_count.setShadowLayer(0.5f, 0.5f, KGGiftStore.realSizeF(1), Color.parseColor("#FF846C56"));
        RelativeLayout.LayoutParams countViewParams = new RelativeLayout.LayoutParams(bannerParams.width, KGGiftStore.realSize(21f));
        // Anchors the count line to the background's bottom edge and lifts it above the price
        // button. With identity scaling the lift is 51 + 4 = 55 px.
        countViewParams.bottomMargin = h + interval;
        countViewParams.addRule(RelativeLayout.ALIGN_BOTTOM, this.iv_bg.getId());
        countViewParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        rl_root.addView(this.tv_count, countViewParams);

        this.goldTextView = new TextView(context);
        this.goldTextView.setId(VTools.getId());
        this.goldTextView.setSingleLine();
        this.goldTextView.setGravity(Gravity.CENTER);
        this.goldTextView.setTextColor(Color.parseColor("#FFFFF17A"));
        RelativeLayout.LayoutParams goldTvParams = new RelativeLayout.LayoutParams(bannerParams.width, KGGiftStore.realSize(32f));
        // The bottom area stacks upward: price button, then the count line, then the gold line.
        goldTvParams.addRule(RelativeLayout.ABOVE, this.tv_count.getId());
        goldTvParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        rl_root.addView(this.goldTextView, goldTvParams);

        // The back layer is added after the front text but before the price button and arrows. In
        // draw order it therefore covers the title, banner, count and gold lines, while the price
        // button and arrows stay on top of it.
        this.rl_reverse = new RelativeLayout(context);
        RelativeLayout.LayoutParams reverseParams = new RelativeLayout.LayoutParams(bgParams.width, bgParams.height);
        reverseParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        rl_root.addView(this.rl_reverse, reverseParams);

        this.iv_price = new ImageView(context);
        this.iv_price.setId(VTools.getId());
        this.iv_price.setScaleType(ImageView.ScaleType.FIT_XY);
        RelativeLayout.LayoutParams priceBgParams = new RelativeLayout.LayoutParams(bgParams.width, h);
        priceBgParams.addRule(RelativeLayout.ALIGN_BOTTOM, this.iv_bg.getId());
        // The fixed width comes with 11 scaled units of margin on each side. No horizontal rule is
        // set, so the left margin alone fixes its x position.
        priceBgParams.leftMargin = priceBgParams.rightMargin = KGGiftStore.realSize(11f);
        rl_root.addView(this.iv_price, priceBgParams);
        key = imgSource.buy_n_send_m_button_bg();
        // The price button image is sized to its full width and height; the yellow button asset is
        // the fallback.
        ImgLoader.load(ImgToUrl.keyToUrl(key)).setCustomKey(key).size(priceBgParams.width, priceBgParams.height).error("android_asset://kg-gift-store/sdk__small_btn_yellow.png").into(this.iv_price);

        this.tv_price = new TextView(context);
        this.tv_price.setId(VTools.getId());
        this.tv_price.setSingleLine();
        this.tv_price.setGravity(Gravity.CENTER);
        this.tv_price.setTextColor(Color.parseColor("#FF653808"));
        this.tv_price.setTypeface(calistFont);
        int l = KGGiftStore.realSize(15f);
        int r = KGGiftStore.realSize(8f);
        // l is the horizontal padding and r the vertical padding inside the price button.
        this.tv_price.setPadding(l, r, l, r);
        RelativeLayout.LayoutParams priceParams = new RelativeLayout.LayoutParams(priceBgParams.width, priceBgParams.height);
        priceParams.addRule(RelativeLayout.ALIGN_TOP, this.iv_price.getId());
        priceParams.addRule(RelativeLayout.ALIGN_LEFT, this.iv_price.getId());
        rl_root.addView(this.tv_price, priceParams);
        this.tv_price.setOnClickListener(this);

        // Vertical offset of both arrows from the top of the item.
        int y = KGGiftStore.realSize(120f);

        this.iv_left_arrow = new ImageView(context);
        this.iv_left_arrow.setScaleType(ImageView.ScaleType.FIT_CENTER);
        this.iv_left_arrow.setPadding(KGGiftStore.realSize(5f), 0, KGGiftStore.realSize(15f), 0);
        // Each arrow is a square whose side equals the price button height. They are pinned to the
        // left and right edges of the banner.
        RelativeLayout.LayoutParams iv_left_arrow_params = new RelativeLayout.LayoutParams(priceParams.height, priceParams.height);
        iv_left_arrow_params.topMargin = y;
        iv_left_arrow_params.addRule(RelativeLayout.ALIGN_LEFT, this.iv_banner.getId());
        rl_root.addView(this.iv_left_arrow, iv_left_arrow_params);
        this.iv_left_arrow.setOnClickListener(this);

        this.iv_right_arrow = new ImageView(context);
        this.iv_right_arrow.setScaleType(ImageView.ScaleType.FIT_CENTER);
        this.iv_right_arrow.setPadding(KGGiftStore.realSize(15f), 0, KGGiftStore.realSize(5f), 0);
        RelativeLayout.LayoutParams iv_right_arrow_params = new RelativeLayout.LayoutParams(priceParams.height, priceParams.height);
        iv_right_arrow_params.topMargin = y;
        iv_right_arrow_params.addRule(RelativeLayout.ALIGN_RIGHT, this.iv_banner.getId());
        rl_root.addView(this.iv_right_arrow, iv_right_arrow_params);
        this.iv_right_arrow.setOnClickListener(this);
    }

    /**
     * first and other are left margins: position 0 gets first and every later position gets other.
     * The item's layout params must be RecyclerView.LayoutParams because they are cast.
     */
    void bindHolder(ActivityTabInfo tabInfo, int position, int first, int other) {
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) this.itemView.getLayoutParams();
        if (position == 0) {
            params.leftMargin = first;
        } else {
            params.leftMargin = other;
        }
        this.itemView.setLayoutParams(params);

        BaseImgSource    imgSource  = KGGiftStore.get().getConfig().baseImgSrc;
        GiftPkgChainInfo chainInfo  = tabInfo.giftPkgChainInfos.get(position);
        String           key;

        // A chain counts as sold out when its package list is null or empty, and that case skips
        // every front-side update below.
        boolean isSoldOut = (chainInfo.giftPkgInfos == null || chainInfo.giftPkgInfos.isEmpty());

        if (!isSoldOut) {
            // The overlay from an earlier sold-out bind is hidden, not removed, so this reused
            // holder does not keep showing it.
            if (this.rl_sold_out != null) this.rl_sold_out.setVisibility(View.INVISIBLE);
            // curGiftPkgIndex must be a valid index into the package list, or this call throws.
            GiftPkgInfo info = chainInfo.giftPkgInfos.get(chainInfo.curGiftPkgIndex);

            // 背景
            key = imgSource.giftBackgroundAtBuyNSendM(position);
            // The background key depends on the position, so cards can have different backgrounds.
            // The default asset is used both while loading and on failure.
            ImgLoader.load(ImgToUrl.keyToUrl(key))
                    .setCustomKey(key)
                    .size(this.iv_bg.getLayoutParams().width, this.iv_bg.getLayoutParams().height)
                    .error("android_asset://kg-gift-store/sdk__def_buy_n_send_m_item_bg.png")
                    .placeholder("android_asset://kg-gift-store/sdk__def_buy_n_send_m_item_bg.png")
                    .into(this.iv_bg);

            // 标题
            ViewGroup.LayoutParams params_tv_title = this.tv_title.getLayoutParams();
            // The paint is reset to a base size of 20 scaled units before fitting, so each bind
            // fits from the same starting size whatever text the holder showed before.
            this.tv_title.getPaint().setTextSize(KGGiftStore.realSizeF(20));
            TvUtil.autoFitMoreLine(this.tv_title, chainInfo.name, params_tv_title.width, params_tv_title.height);

            // 礼包促销图
            ViewGroup.LayoutParams params_iv_banner = this.iv_banner.getLayoutParams();
            // One cached file, looked up by a shared image key, serves as both placeholder and
            // error image for the animated banner.
            File iv_banner_placeholder = Util.getCacheFileByKey(imgSource.buy_n_send_m_package_background());
            key = chainInfo.buy_n_send_m_gift_pkg_bg();
            ImgLoader.load(ImgToUrl.keyToUrl(key))
                    .setCustomKey(key)
                    .asGif()
                    .size(params_iv_banner.width, params_iv_banner.height)
                    .placeholder(iv_banner_placeholder)
                    .error(iv_banner_placeholder)
                    .into(this.iv_banner);

            // 按钮文本
            ViewGroup.LayoutParams params_tv_price = this.tv_price.getLayoutParams();
            this.tv_price.getPaint().setTextSize(KGGiftStore.realSizeF(30));
            // The price text is Spanned HTML from the package, fitted into the whole price button
            // area.
            TvUtil.autoFitHtml(this.tv_price, info.priceSpanned(), params_tv_price.width, params_tv_price.height);

            // 次数已领完
            ViewGroup.LayoutParams params_tv_count = this.tv_count.getLayoutParams();
            this.tv_count.getPaint().setTextSize(KGGiftStore.realSizeF(18));
            String text;
            // A count of zero or below counts as used up, except -1, which takes the else branch
            // like a positive count. For example, times 0 or -2 shows a remaining count of 0 and
            // greys the button, while -1 or 3 shows the needed-times text.
            if (info.times <= 0 && info.times != -1) {
                text = StrUtil.format(UIUtil.getString(this.tv_count.getContext(), R.string.kg_gift_store__remaining_count), "{0}", "0");

                // Saturation 0 turns the price button image to greyscale. The filter is built once
                // and cached.
                if (colorFilter == null) {
                    ColorMatrix colorMatrix = new ColorMatrix();
                    colorMatrix.setSaturation(0);
                    colorMatrix.setSaturation(0);
                    colorFilter = new ColorMatrixColorFilter(colorMatrix);
                }
                this.iv_price.setColorFilter(colorFilter);
            } else {
                // {0} is filled with the package's needTimes and {1} with activityRule[1], so
                // activityRule needs at least two entries.
                text = StrUtil.format(UIUtil.getString(this.tv_count.getContext(), R.string.kg_gift_store__buy_m_more_get_n_extra), new String[]{"{0}", "{1}"}, info.needTimes, tabInfo.activityRule[1]);

                // The cached filter is also prepared on this branch, so it exists from the first
                // bind whichever branch runs.
                if (colorFilter == null) {
                    ColorMatrix colorMatrix = new ColorMatrix();
                    colorMatrix.setSaturation(0);
                    colorMatrix.setSaturation(0);
                    colorFilter = new ColorMatrixColorFilter(colorMatrix);
                }
                // The filter is cleared because this holder may be reused from a card whose button
                // was greyed.
                this.iv_price.clearColorFilter();
            }

            TvUtil.autoFitText(this.tv_count, text, params_tv_count.width, params_tv_count.height);

            // 金币数
            String price  = UIUtil.getString(this.goldTextView.getContext(), R.string.kg_gift_store__gold);
            // The localized gold label with "+" appended is passed to Util.formatGold together
            // with the package's gold amount.
            text = Util.formatGold(info.gold, price + "+");

            ViewGroup.LayoutParams goldLp = this.goldTextView.getLayoutParams();
            TvUtil.autoFitText(this.goldTextView, text, goldLp.width, goldLp.height);

            // Arrow visibility depends on the current index, so it is recomputed on every bind.
            showArrowIfNeed(chainInfo);

            // isFront decides whether the item list covers the front. The back layer is built only
            // when a card first shows its back.
            if (chainInfo.isFront) {
                this.rl_reverse.setVisibility(View.GONE);
            } else {
                showReverseView(tabInfo, position);
            }
        } else {
            // The sold-out path builds its own title, banner and background on an overlay and does
            // not touch the front-side fields.
            showSoldOutView(tabInfo, position);
        }
    }

    /**
     * Partial bind: only the "reverse" payload is handled, and it flips the back layer without
     * reloading images or text. Any other payload does nothing. Showing the back reads the current
     * package, so the chain must still have packages.
     */
    void bindHolder(ActivityTabInfo tabInfo, int position, Object payloads) {
        if ("reverse".equals(payloads)) {
            if (tabInfo.giftPkgChainInfos.get(position).isFront) {
                this.rl_reverse.setVisibility(View.GONE);
            } else {
                showReverseView(tabInfo, position);
            }
        }
    }

    private void showArrowIfNeed(GiftPkgChainInfo chainInfo) {
        // A page-turn value of 0 turns paging off and both arrows are hidden. The visibility check
        // skips calls when both are already gone.
        if (chainInfo.isPageTurn == 0) {
            if (this.iv_left_arrow.getVisibility() == View.VISIBLE || this.iv_right_arrow.getVisibility() == View.VISIBLE) {
                this.iv_left_arrow.setVisibility(View.GONE);
                this.iv_right_arrow.setVisibility(View.GONE);
            }
            return;
        }

        // The left arrow is hidden on the first package and the right arrow on the last. With
        // three packages, index 0 shows only the right arrow, 1 shows both and 2 shows only the
        // left. With a single package, index 0 is also the last, so both are hidden.
        if (chainInfo.curGiftPkgIndex == 0) {
            this.iv_left_arrow.setVisibility(View.GONE);
        } else {
            this.iv_left_arrow.setVisibility(View.VISIBLE);

            // The arrow image is loaded only while the view has no drawable, so a reused holder
            // does not reload it.
            if (this.iv_left_arrow.getDrawable() == null)
                ImgLoader.load("android_asset://kg-gift-store/sdk__left_arrow_2.png").size(this.iv_left_arrow.getLayoutParams().width, this.iv_left_arrow.getLayoutParams().height).into(this.iv_left_arrow);
        }

        if (chainInfo.curGiftPkgIndex == chainInfo.giftPkgInfos.size() - 1) {
            this.iv_right_arrow.setVisibility(View.GONE);
        } else {
            this.iv_right_arrow.setVisibility(View.VISIBLE);

            if (this.iv_right_arrow.getDrawable() == null)
                ImgLoader.load("android_asset://kg-gift-store/sdk__right_arrow_2.png").size(this.iv_right_arrow.getLayoutParams().width, this.iv_right_arrow.getLayoutParams().height).into(this.iv_right_arrow);
        }
    }

    /**
     * The back layer's children are built once per holder, detected by an empty child list. Every
     * call then refreshes the title and item list for the given tab and position.
     */
    private void showReverseView(ActivityTabInfo tabInfo, int position) {
        if (this.rl_reverse.getChildCount() == 0) {
            Context       context   = this.itemView.getContext();
            BaseImgSource imgSource = KGGiftStore.get().getConfig().baseImgSrc;
            String        key;
            int           padding;

            // 返回按钮
            this.iv_back = new ImageView(context);
            // f is the back button's side length. The title padding below reserves that width plus
            // both margins on each side, the same rule as the front title.
            int f = KGGiftStore.realSize(34f);
            RelativeLayout.LayoutParams backParams = new RelativeLayout.LayoutParams(f, f);
            backParams.leftMargin = backParams.topMargin = KGGiftStore.realSize(5f);
            this.rl_reverse.addView(this.iv_back, backParams);
            key = imgSource.buy_n_send_m_back_button();
            ImgLoader.load(ImgToUrl.keyToUrl(key)).setCustomKey(key).size(f).error("android_asset://kg-gift-store/sdk__desc_back.png").into(this.iv_back);
            this.iv_back.setOnClickListener(this);

            ViewGroup.LayoutParams params = this.rl_reverse.getLayoutParams();

            // 礼包名称
            this.tv_title_2 = new TextView(context);
            this.tv_title_2.setId(VTools.getId());
            this.tv_title_2.setSingleLine();
            this.tv_title_2.setGravity(Gravity.CENTER);
            this.tv_title_2.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/CALIST.TTF"));
            this.tv_title_2.setTextColor(Color.rgb(255, 200, 18));
            this.tv_title_2.setShadowLayer(0.5F, 0.5f, KGGiftStore.realSizeF(2), KGGiftStoreViewImpl.SHADOW_COLOR);
            padding = f + backParams.leftMargin * 2;
            this.tv_title_2.setPadding(padding, 0, padding, 0);
            RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(params.width, KGGiftStore.realSize(36.5f));
            titleParams.topMargin = KGGiftStore.realSize(5f);
            this.rl_reverse.addView(this.tv_title_2, titleParams);

            // 道具信息
            this.rv_props = new RecyclerView(context);
            this.rv_props.setClipToPadding(false);
            this.rv_props.setHasFixedSize(true);
            this.rv_props.setItemAnimator(null);
            this.rv_props.setOverScrollMode(View.OVER_SCROLL_NEVER);
            this.rv_props.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
            // The list height is 3.7 times the scaled 60-unit size; with identity scaling that is
            // 222 px.
            int y = (int) (3.7f * KGGiftStore.realSize(60f));
            RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(params.width, y);
            params1.addRule(RelativeLayout.BELOW, this.tv_title_2.getId());
            params1.topMargin = KGGiftStore.realSize(12f);
            this.rl_reverse.addView(this.rv_props, params1);

            // The adapter receives the list's width.
            this.adapter = new ActivityBuyNSendMGiftPkgPropAdapter(params1.width);

            this.adapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(KGHolder holder, View view, int position_2) {
                    // The anchor point is the clicked row's window position moved to its right
                    // edge, so the detail popup opens beside the row. The popup is added to the
                    // current activity's content view.
                    ViewGroup root = KGTools.getActivityContentView(KGTools.getActivity());
                    int[]     location = new int[2];
                    view.getLocationInWindow(location);
                    location[0] += view.getWidth();
                    // The item is looked up through reverseTabInfo and reversePosition. Because of
                    // this, the one listener follows whichever chain was bound last.
                    GiftPkgChainInfo chainInfo = reverseTabInfo.giftPkgChainInfos.get(reversePosition);
                    Util.showPropDetailsView(root, location, chainInfo.giftPkgInfos.get(chainInfo.curGiftPkgIndex).giftPkgItemInfos.get(position_2));
                }
            });

            this.rv_props.setAdapter(this.adapter);

            key = imgSource.buy_n_send_m_small_mask_layer();
            // The mask image is loaded as a drawable into the back layer itself, sized to the
            // whole layer.
            ImgLoader.load(ImgToUrl.keyToUrl(key)).setCustomKey(key).asDrawable().size(params.width, params.height).error("android_asset://kg-gift-store/sdk__small_desc_bg.png").into(this.rl_reverse);
        }

        // Stored before the list is refreshed, so item clicks resolve against this chain.
        this.reverseTabInfo = tabInfo;
        this.reversePosition = position;
        this.rl_reverse.setVisibility(View.VISIBLE);
        GiftPkgChainInfo   chainInfo = tabInfo.giftPkgChainInfos.get(position);
        List<GiftPkgItemInfo> infos    = chainInfo.giftPkgInfos.get(chainInfo.curGiftPkgIndex).giftPkgItemInfos;

        ViewGroup.LayoutParams params_tv_title_2 = this.tv_title_2.getLayoutParams();
        this.tv_title_2.getPaint().setTextSize(KGGiftStore.realSizeF(20));
        TvUtil.autoFitMoreLine(this.tv_title_2, chainInfo.name, params_tv_title_2.width, params_tv_title_2.height);

        // The list data is replaced and fully redrawn, then scrolled to the top, so each time the
        // card flips the list starts at the first item.
        this.adapter.updateAllData(infos);
        this.adapter.notifyDataSetChanged();
        this.rv_props.scrollToPosition(0);
    }

    /**
     * Rebuilds the sold-out overlay on every sold-out bind. It is added last to the root with
     * MATCH_PARENT size (-1), so it covers every front-side view. Its title, banner and background
     * are set only at build time.
     */
    private void showSoldOutView(ActivityTabInfo tabInfo, int position) {
        // Any earlier overlay is detached from the root and dropped, so the block below always
        // builds a new one for the current chain.
        if (this.rl_sold_out != null) {
            ((RelativeLayout) this.itemView).removeView(this.rl_sold_out);
            this.rl_sold_out = null;
        }
        if (this.rl_sold_out == null || this.rl_sold_out.getChildCount() == 0) {
            RelativeLayout rl_root  = (RelativeLayout) this.itemView;
            int           height    = this.itemView.getLayoutParams().height;
            Context       context   = this.itemView.getContext();
            BaseImgSource imgSource = KGGiftStore.get().getConfig().baseImgSrc;
            String        key;
            int           padding;

            this.rl_sold_out = new RelativeLayout(context);
            rl_root.addView(this.rl_sold_out, new ViewGroup.LayoutParams(-1, -1));

            // The chain's name and banner key are the only data the overlay uses. Nothing here
            // reads a package, because the list is null or empty.
            GiftPkgChainInfo chainInfo = tabInfo.giftPkgChainInfos.get(position);

            // 背景
            ImageView iv_bg = new ImageView(context);
            iv_bg.setId(VTools.getId());
            iv_bg.setScaleType(ImageView.ScaleType.FIT_XY);
            RelativeLayout.LayoutParams bgParams = new RelativeLayout.LayoutParams(KGGiftStore.realSize(277f), height);
            bgParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            this.rl_sold_out.addView(iv_bg, bgParams);

            // 说明按钮
            ImageView iv_tip = new ImageView(context);
            int tipSize = KGGiftStore.realSize(32f);
            RelativeLayout.LayoutParams tipParams = new RelativeLayout.LayoutParams(tipSize, tipSize);
            tipParams.leftMargin = tipParams.topMargin = KGGiftStore.realSize(6f);
            tipParams.addRule(RelativeLayout.ALIGN_LEFT, iv_bg.getId());
            this.rl_sold_out.addView(iv_tip, tipParams);
            key = imgSource.buy_n_send_m_button();
            ImgLoader.load(ImgToUrl.keyToUrl(key)).setCustomKey(key).size(tipSize).error("android_asset://kg-gift-store/sdk__exclamation_mark.png").into(iv_tip);
            // The overlay's tip icon sends clicks to this holder, the same as the front tip icon.
            iv_tip.setOnClickListener(this);

            // 礼包标题
            TextView tv_title = new TextView(context);
            tv_title.setId(VTools.getId());
            tv_title.setMaxLines(2);
            tv_title.setGravity(Gravity.CENTER);
            tv_title.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/CALIST.TTF"));
            tv_title.setTextColor(Color.rgb(255, 200, 18));
            tv_title.setShadowLayer(0.5F, 0.5f, KGGiftStore.realSizeF(2), KGGiftStoreViewImpl.SHADOW_COLOR);
            // Same padding rule as the front title: the tip size plus twice its margin on each
            // side.
            padding = tipSize + tipParams.leftMargin * 2;
            tv_title.setPadding(padding, 0, padding, 0);
            RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(bgParams.width, KGGiftStore.realSize(36.5f));
            titleParams.topMargin = KGGiftStore.realSize(5f);
            this.rl_sold_out.addView(tv_title, titleParams);

            // 礼包图
            GifImageView iv_banner = new GifImageView(context);
            iv_banner.setId(VTools.getId());
            iv_banner.setScaleType(ImageView.ScaleType.CENTER_CROP);

            RelativeLayout.LayoutParams bannerParams = new RelativeLayout.LayoutParams(KGGiftStore.realSize(269f), KGGiftStore.realSize(307f));
            bannerParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            bannerParams.addRule(RelativeLayout.BELOW, tv_title.getId());
            bannerParams.topMargin = KGGiftStore.realSize(6f);
            this.rl_sold_out.addView(iv_banner, bannerParams);

            // 设置 背景/标题/背景图

            // 背景
            key = imgSource.giftBackgroundAtBuyNSendM(position);
            ImgLoader.load(ImgToUrl.keyToUrl(key))
                    .setCustomKey(key)
                    .size(iv_bg.getLayoutParams().width, iv_bg.getLayoutParams().height)
                    .error("android_asset://kg-gift-store/sdk__def_buy_n_send_m_item_bg.png")
                    .placeholder("android_asset://kg-gift-store/sdk__def_buy_n_send_m_item_bg.png")
                    .into(iv_bg);

            // 标题
            tv_title.getPaint().setTextSize(KGGiftStore.realSizeF(20));
            TvUtil.autoFitMoreLine(tv_title, chainInfo.name, titleParams.width, titleParams.height);

            // 礼包图
            File iv_banner_placeholder = Util.getCacheFileByKey(imgSource.buy_n_send_m_package_background());
            key = chainInfo.buy_n_send_m_gift_pkg_bg();
            ImgLoader.load(ImgToUrl.keyToUrl(key))
                    .setCustomKey(key)
                    .asGif()
                    .size(bannerParams.width, bannerParams.height)
                    .placeholder(iv_banner_placeholder)
                    .error(iv_banner_placeholder)
                    .into(iv_banner);

            // 售罄
            RelativeLayout.LayoutParams params_iv_back = new RelativeLayout.LayoutParams(KGGiftStore.realSize(116f), KGGiftStore.realSize(60f));
            params_iv_back.bottomMargin = KGGiftStore.realSize(22f);
            params_iv_back.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params_iv_back.addRule(RelativeLayout.CENTER_HORIZONTAL);
            ImageView iv_back = new ImageView(context);
            iv_back.setId(VTools.getId());
            this.rl_sold_out.addView(iv_back, params_iv_back);
            ImgLoader.load("android_asset://kg-gift-store/sdk__sold_out_bg.png").size(params_iv_back.width, params_iv_back.height).into(iv_back);

            TextView soldOutTextView = new TextView(context);
            soldOutTextView.setId(VTools.getId());
            soldOutTextView.setSingleLine();
            soldOutTextView.setGravity(Gravity.CENTER);
            soldOutTextView.setRotation(-10f);
            soldOutTextView.setTypeface(TypefaceManager.getCalistBFont());
            soldOutTextView.setTextColor(Color.parseColor("#e3ce67"));
            // The text reuses the badge image's layout params, so it sits exactly over the badge,
            // tilted by -10 degrees.
            this.rl_sold_out.addView(soldOutTextView, params_iv_back);
            // A pixel base size is set before fitting, so the fit starts from 18 scaled units.
            soldOutTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, KGGiftStore.realSize(18f));
            TvUtil.autoFitText(soldOutTextView, UIUtil.getString(context, "kg_gift_store__sold_out_new"), params_iv_back.width, params_iv_back.height);

            // The translucent black mask is added last, so it dims every overlay view, including
            // the badge and its text.
            ImageView iv_mask = new ImageView(context);
            iv_mask.setBackgroundColor(Color.parseColor("#66000000"));
            this.rl_sold_out.addView(iv_mask, new ViewGroup.LayoutParams(-1, -1));

            //空白区域拦截
            this.rl_sold_out.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        }
        this.rl_sold_out.setVisibility(View.VISIBLE);
    }

}
