/*
 * Builds one gift-package chain card entirely in code and fills it from a GiftPkgChainInfo. The
 * constructor creates each child view once and positions it inside the item RelativeLayout, with
 * sizes scaled through KGGiftStore.realSize. bindHolder(chainInfo) either fills the front side for
 * the package at curGiftPkgIndex (props list, price, discount, gold, remote images, arrows, time
 * and count) or shows a scrollable description as the back side. bindHolder(chainInfo, payload)
 * handles only partial updates: a faded front/back flip, or a refresh of the time and count line.
 * The back-side views are created on the first showReverse call and reused after that, so every
 * other use must null-check them.
 */
package com.lorlabex.giftstore.impl.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorlabex.giftstore.KGConfig;
import com.lorlabex.giftstore.KGGiftStore;
import com.lorlabex.giftstore.data.GiftPkgChainInfo;
import com.lorlabex.giftstore.data.GiftPkgInfo;
import com.lorlabex.giftstore.data.TabInfo;
import com.lorlabex.giftstore.impl.KGGiftStoreViewImpl;
import com.lorlabex.giftstore.impl.views.component.VoucherView;
import com.lorlabex.giftstore.utils.ImgToUrl;
import com.lorlabex.giftstore.utils.Util;
import com.lorlabex.giftstore.views.KGGiftStoreView;
import com.lorlabex.tools.KGWindowManager;
import com.lorlabex.tools.TvUtil;
import com.lorlabex.tools.UIUtil;
import com.lorlabex.tools.VTools;
import com.lorlabex.tools.imgloader.ImgLoader;
import com.lorlabex.tools.imgloader.widget.GifImageView;
import com.lorlabex.tools.widget.recyclerview.KGHolder;
import com.lorlabex.tools.widget.recyclerview.OnItemClickListener;

import java.util.List;

import kg.sdk.giftstore.R;

/**
 * Card holder that is also the click listener for the question mark, price button, both arrows and
 * the back button; those views are public fields.
 */
public final class SmallGiftPkgHolder extends KGHolder<SmallGiftPkgHolder> implements View.OnClickListener {
    private final RelativeLayout item;
    private final ImageView iv_bg;
    private final GifImageView iv_banner;
    public final View v_question_mark;
    private final TextView tv_gift_pkg_name;
    private final ImageView iv_label_icon;
    /**
     * Key of the label icon last requested for this holder, null until the first load; bindHolder
     * compares it with the chain's smallLabel key.
     */
    private String labelIconKey;
    private final TextView tv_label;
    private final ImageView iv_gold_bg;
    private final ImageView iv_discount_bg;
    /**
     * Each discount value is drawn twice at the same spot: the shadow copy carries the shadow
     * layer, and the copy on top carries the gradient color.
     */
    private final TextView tv_discount_shadow, tv_discount;
    /**
     * Gold text uses the same two-layer scheme: a shadowed copy with a colored copy stacked
     * exactly over it.
     */
    private final TextView tv_gold_shadow, tv_gold;
    /**
     * Shown only for coupon chains that have a coupon icon for the package's pay id and are not
     * free; see bindHolder.
     */
    private VoucherView voucherView;
    private final SmallGiftPkgPropsAdapter propsAdapter;
    public final TextView tv_price;
    public final ImageView iv_left_arrow, iv_right_arrow;
    private final TextView tv_time_and_count;
    /**
     * Reused buffer for the time and count line; handleTimeAndCount clears it on every call
     * instead of allocating a new one.
     */
    private final StringBuilder timeAndCount;
    /**
     * tv_reverse and iv_reverse_back stay null until showReverse first runs.
     */
    private TextView tv_reverse;
    public ImageView iv_reverse_back;

    /**
     * itemView must be a RelativeLayout whose layout params are already set, because of the cast
     * and the read of getLayoutParams().height below.
     */
    SmallGiftPkgHolder(View itemView) {
        super(itemView);
        item = (RelativeLayout) itemView;
        // arrowHeight is the strip left empty above the background; titleHeight is used as the
        // side of the question-mark button and as right padding for the name.
        int arrowHeight = KGGiftStore.realSize(30f);
        int titleHeight = KGGiftStore.realSize(38f);
        int itemHeight = itemView.getLayoutParams().height;
        final Context context = itemView.getContext();
        // Font shared by the label, discount, gold and price texts.
        Typeface valueFont = Typeface.createFromAsset(context.getAssets(), "fonts/CALISTB.TTF");
        /* 背景 */
        int w = KGGiftStore.realSize(326f);
        int bannerTop = KGGiftStore.realSize(60f);
        iv_bg = new ImageView(context);
        iv_bg.setId(VTools.getId());
        iv_bg.setScaleType(ImageView.ScaleType.FIT_XY);
        // The background is item height minus the top strip, pushed down by that strip, so both
        // bottoms line up. For example, an item height of 600 and arrowHeight of 30 give a
        // 570-high background starting at 30.
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(w, itemHeight - arrowHeight);
        rlp.topMargin = arrowHeight;
        rlp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        item.addView(iv_bg, rlp);
        /* banner */
        iv_banner = new GifImageView(context);
        iv_banner.setId(VTools.getId());
        iv_banner.setScaleType(ImageView.ScaleType.FIT_XY);
        // The unscaled values passed here are replaced by the scaled width and height just below,
        // so only the scaled sizes apply.
        rlp = new RelativeLayout.LayoutParams(320, 187);
        rlp.width = KGGiftStore.realSize(320f);
        rlp.height = KGGiftStore.realSize(187f);
        rlp.topMargin = KGGiftStore.realSize(2.5f);
        rlp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // The banner has no BELOW rule and is placed 2.5 units from the item top, so it starts
        // above the background, which begins at arrowHeight.
        item.addView(iv_banner, rlp);
        /* ？ */
        v_question_mark = new View(context);
        // The button is a titleHeight square pinned to the background's top-right corner and inset
        // 5 units from both edges.
        rlp = new RelativeLayout.LayoutParams(titleHeight, titleHeight);
        rlp.rightMargin = rlp.topMargin = KGGiftStore.realSize(5f);
        rlp.addRule(RelativeLayout.ALIGN_TOP, iv_bg.getId());
        rlp.addRule(RelativeLayout.ALIGN_RIGHT, iv_bg.getId());
        item.addView(v_question_mark, rlp);
        ImgLoader.load("android_asset://kg-gift-store/sdk__question_mark.png")
                .size(titleHeight).asDrawable().into(v_question_mark);
        v_question_mark.setOnClickListener(this);
        /* 礼包名称 */
        int w_ = w - KGGiftStore.realSize(4f);
        int gift_pkg_name_h = KGGiftStore.realSize(41f);
        tv_gift_pkg_name = new TextView(context);
        rlp = new RelativeLayout.LayoutParams(w_, gift_pkg_name_h);
        int pad = KGGiftStore.realSize(3f);
        // The left padding keeps the name clear of the label corner icon, which is a bannerTop
        // square. With bannerTop 60 and height 41: 60 - 41/3 = 60 - 13 = 47. The right padding of
        // titleHeight keeps it clear of the question mark.
        tv_gift_pkg_name.setPadding(bannerTop - gift_pkg_name_h / 3, pad, titleHeight, pad);
        tv_gift_pkg_name.setMaxLines(2);
        tv_gift_pkg_name.setGravity(Gravity.CENTER_VERTICAL);
        tv_gift_pkg_name.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/CALIST.TTF"));
        tv_gift_pkg_name.setTextColor(Color.parseColor("#F2F2E6"));
        tv_gift_pkg_name.setShadowLayer(0.5f, 0.5f, KGGiftStore.realSizeF(2f), KGGiftStoreViewImpl.SHADOW_COLOR);
        rlp.leftMargin = rlp.rightMargin = KGGiftStore.realSize(2f);
        // The name strip starts 2 units below the top of the background, because the background
        // itself starts at arrowHeight.
        rlp.topMargin = arrowHeight + KGGiftStore.realSize(2f);
        rlp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        item.addView(tv_gift_pkg_name, rlp);
        ImgLoader.load("android_asset://kg-gift-store/sdk__small_gift_pkg_name_bg.png")
                .size(w_, gift_pkg_name_h).asDrawable().into(tv_gift_pkg_name);
        /* label */
        iv_label_icon = new ImageView(context);
        iv_label_icon.setId(VTools.getId());
        iv_label_icon.setScaleType(ImageView.ScaleType.FIT_XY);
        // The label icon is a bannerTop square at the background's top-left corner; tv_label is
        // laid exactly over it.
        rlp = new RelativeLayout.LayoutParams(bannerTop, bannerTop);
        rlp.addRule(RelativeLayout.ALIGN_TOP, iv_bg.getId());
        rlp.addRule(RelativeLayout.ALIGN_LEFT, iv_bg.getId());
        item.addView(iv_label_icon, rlp);
        tv_label = new TextView(context);
        // Because of the -50 degree rotation applied below, this bottom padding shifts the text
        // toward the top-left corner of the square.
        tv_label.setPadding(0, 0, 0, KGGiftStore.realSize(27f));
        tv_label.setGravity(Gravity.CENTER);
        tv_label.setTextColor(Color.parseColor("#FF5A0C0C"));
        tv_label.setSingleLine();
        tv_label.setTypeface(valueFont);
        rlp = new RelativeLayout.LayoutParams(bannerTop, bannerTop);
        rlp.addRule(RelativeLayout.ALIGN_LEFT, iv_label_icon.getId());
        rlp.addRule(RelativeLayout.ALIGN_TOP, iv_label_icon.getId());
        item.addView(tv_label, rlp);
        tv_label.setRotation(-50);
        /* price bg */
        RelativeLayout priceBg = new RelativeLayout(context);
        priceBg.setId(VTools.getId());
        // The price strip is slightly wider than the background (337 versus 326) and overlaps the
        // banner's bottom by 3 units through the negative top margin.
        rlp = new RelativeLayout.LayoutParams(KGGiftStore.realSize(337f), KGGiftStore.realSize(69f));
        rlp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        rlp.addRule(RelativeLayout.BELOW, iv_banner.getId());
        rlp.topMargin = -KGGiftStore.realSize(3f);
        item.addView(priceBg, rlp);
        // gold bg
        iv_gold_bg = new ImageView(context);
        iv_gold_bg.setScaleType(ImageView.ScaleType.FIT_XY);
        // The gold background fills the whole price strip; rlp still holds the strip's size here.
        RelativeLayout.LayoutParams flp = new RelativeLayout.LayoutParams(rlp.width, rlp.height);
        priceBg.addView(iv_gold_bg, flp);
        // discount bg
        iv_discount_bg = new ImageView(context);
        // The top margin centers the 100-unit badge on the top edge of the price strip. For
        // example, -100/2 + -3 = -53 below the banner bottom places the badge center at banner
        // bottom - 3, which is where the strip begins.
        rlp = new RelativeLayout.LayoutParams(KGGiftStore.realSize(100f), KGGiftStore.realSize(100f));
        rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rlp.addRule(RelativeLayout.BELOW, iv_banner.getId());
        rlp.topMargin = -rlp.height / 2 + ((RelativeLayout.LayoutParams) priceBg.getLayoutParams()).topMargin;
        item.addView(iv_discount_bg, rlp);
        // discount
        pad = KGGiftStore.realSize(4f);
        tv_discount_shadow = new TextView(context);
        tv_discount_shadow.setId(VTools.getId());
        tv_discount_shadow.setPadding(pad, 0, pad, 0);
        tv_discount_shadow.setGravity(Gravity.CENTER);
        tv_discount_shadow.setSingleLine();
        tv_discount_shadow.setRotation(-20);
        tv_discount_shadow.setTypeface(valueFont);
        tv_discount_shadow.setShadowLayer(0.5f, 0.5f, KGGiftStore.realSizeF(2f), KGGiftStoreViewImpl.SHADOW_COLOR);
        // rlp still holds the badge's size here, so the shadow text covers the badge exactly.
        rlp = new RelativeLayout.LayoutParams(rlp.width, rlp.height);
        rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rlp.addRule(RelativeLayout.BELOW, iv_banner.getId());
        rlp.topMargin = ((RelativeLayout.LayoutParams) iv_discount_bg.getLayoutParams()).topMargin;
        item.addView(tv_discount_shadow, rlp);
        tv_discount = new TextView(context);
        // The top copy copies padding, rotation and typeface from the shadow copy and is aligned
        // to its top-left corner, so the two render in the same place.
        tv_discount.setPadding(tv_discount_shadow.getPaddingLeft(), tv_discount_shadow.getPaddingTop(), tv_discount_shadow.getPaddingRight(), tv_discount_shadow.getPaddingBottom());
        tv_discount.setGravity(Gravity.CENTER);
        tv_discount.setSingleLine();
        tv_discount.setRotation(tv_discount_shadow.getRotation());
        tv_discount.setTypeface(tv_discount_shadow.getTypeface());
        tv_discount.setTextColor(Color.rgb(255, 185, 110));
        rlp = new RelativeLayout.LayoutParams(rlp.width, rlp.height);
        rlp.addRule(RelativeLayout.ALIGN_TOP, tv_discount_shadow.getId());
        rlp.addRule(RelativeLayout.ALIGN_LEFT, tv_discount_shadow.getId());
        item.addView(tv_discount, rlp);
        // gradient
        int[] colors = new int[]{Color.rgb(255, 255, 162), Color.rgb(255, 185, 110)};
        // The color runs from light yellow at the top to orange at 30% of the height. CLAMP keeps
        // the lower 70% orange.
        float[] positions = new float[]{0f, 0.3f};
        // x0 equals x1, so the gradient is vertical over the text view's height. A shader on the
        // paint overrides the plain text color set above.
        LinearGradient linearGradient = new LinearGradient(0, 0, 0, rlp.height, colors, positions, Shader.TileMode.CLAMP);
        Paint paint = tv_discount.getPaint();
        paint.setShader(linearGradient);
        // gold
        View gold = new View(context);
        // The gold icon is a 54-unit square, 15 units from the strip's left edge and centered
        // vertically.
        int goldSize = KGGiftStore.realSize(54f);
        rlp = new RelativeLayout.LayoutParams(goldSize, goldSize);
        rlp.leftMargin = KGGiftStore.realSize(15f);
        rlp.addRule(RelativeLayout.CENTER_VERTICAL);
        priceBg.addView(gold, rlp);
        ImgLoader.load("android_asset://kg-gift-store/sdk__icon_big_gold.png")
                .asDrawable().size(goldSize).into(gold);
        pad = KGGiftStore.realSize(5f);
        tv_gold_shadow = new TextView(context);
        tv_gold_shadow.setId(VTools.getId());
        tv_gold_shadow.setPadding(pad, pad, 0, pad);
        tv_gold_shadow.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        tv_gold_shadow.setSingleLine();
        tv_gold_shadow.setTypeface(valueFont);
        tv_gold_shadow.setTextSize(TypedValue.COMPLEX_UNIT_PX, KGGiftStore.realSizeF(29f));
        tv_gold_shadow.setShadowLayer(0.5f, 0.5f, KGGiftStore.realSizeF(2f), KGGiftStoreViewImpl.SHADOW_COLOR);
        int goldLeftMargin = rlp.leftMargin;
        rlp = new RelativeLayout.LayoutParams(KGGiftStore.realSize(200f), goldSize);
        rlp.addRule(RelativeLayout.CENTER_VERTICAL);
        // The gold text starts right after the icon: 15 + 54 = 69 units from the strip's left
        // edge.
        rlp.leftMargin = goldLeftMargin + goldSize;
        priceBg.addView(tv_gold_shadow, rlp);
        // The text is fitted once to a five-character sample and then cleared, and tv_gold copies
        // the resulting size. bindHolder only sets text on these two views, so the gold size stays
        // fixed for every package.
        TvUtil.autoFitText(tv_gold_shadow, Util.formatGold("xxxxx", UIUtil.getString(context, R.string.kg_gift_store__gold) + " +"), rlp.width, rlp.height);
        tv_gold_shadow.setText(null);
        tv_gold = new TextView(context);
        tv_gold.setPadding(pad, pad, 0, pad);
        tv_gold.setGravity(tv_gold_shadow.getGravity());
        tv_gold.setSingleLine();
        tv_gold.setTypeface(tv_gold_shadow.getTypeface());
        tv_gold.setTextColor(Color.parseColor("#FFFFFFCF"));
        // COMPLEX_UNIT_PX is needed because getTextSize returns pixels.
        tv_gold.setTextSize(TypedValue.COMPLEX_UNIT_PX, tv_gold_shadow.getTextSize());
        rlp = new RelativeLayout.LayoutParams(rlp.width, rlp.height);
        rlp.addRule(RelativeLayout.ALIGN_TOP, tv_gold_shadow.getId());
        rlp.addRule(RelativeLayout.ALIGN_LEFT, tv_gold_shadow.getId());
        priceBg.addView(tv_gold, rlp);
        /* 道具列表 */
        RecyclerView propsView = new RecyclerView(context);
        propsView.setId(VTools.getId());
        pad = KGGiftStore.realSize(5f);
        propsView.setPadding(pad, 0, pad, pad);
        propsView.setId(VTools.getId());
        // With no item animator and a fixed size, whole-list refreshes from bindHolder redraw
        // without change animations.
        propsView.setItemAnimator(null);
        propsView.setHasFixedSize(true);
        propsView.setClipToPadding(false);
        propsView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
        propsView.setLayoutManager(layoutManager);
        // The props list matches the background's width, is 190 units high and sits below the
        // price strip.
        rlp = new RelativeLayout.LayoutParams(w, KGGiftStore.realSize(190f));
        rlp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        rlp.addRule(RelativeLayout.BELOW, priceBg.getId());
        item.addView(propsView, rlp);
        int propsItemSize = KGGiftStore.realSize(49f);
        // The adapter's item width excludes the list's left and right padding: w - 2 * 5 scaled
        // units.
        propsAdapter = new SmallGiftPkgPropsAdapter(w - pad * 2, propsItemSize);
        propsView.setAdapter(propsAdapter);
        propsAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(KGHolder holder, View v, int pos) {
                KGGiftStoreView kgGiftStoreView = KGWindowManager.getNativeWindow(KGGiftStoreView.class);
                // The call does nothing when the gift store window is not found.
                if (null == kgGiftStoreView) {
                    return;
                }
                KGGiftStoreViewImpl impl = (KGGiftStoreViewImpl) kgGiftStoreView;
                KGConfig kgConfig = KGGiftStore.get().getConfig();
                List<GiftPkgChainInfo> pkg_infos = ((TabInfo) kgConfig.tabInfos().get(kgConfig.currentTabIndex)).giftPkgChainInfos;
                GiftPkgChainInfo chainInfo = pkg_infos.get(SmallGiftPkgHolder.this.getLayoutPosition());
                GiftPkgInfo pInfo = chainInfo.giftPkgInfos.get(chainInfo.curGiftPkgIndex);
                int[] locations = new int[2];
                v.getLocationInWindow(locations);
                int width = impl.rv_gift_pkg_chain.getWidth();
                // If the card sticks out past the chain list's right edge, the list scrolls by the
                // overflow; if the card's left edge is negative, it scrolls by that negative
                // value. For example, a list width of 1000 and a card right edge of 1080 give an
                // offset of 80.
                int offset = 0;
                if (item.getRight() > width) {
                    offset = item.getRight() - width;
                    impl.rv_gift_pkg_chain.smoothScrollBy(offset, 0);
                } else if (item.getLeft() < 0) {
                    offset = item.getLeft();
                    impl.rv_gift_pkg_chain.smoothScrollBy(offset, 0);
                }
                // The location was read before scrolling, so the anchor is the prop's right edge
                // minus the scroll offset. For example, x 900 + width 49 - 80 = 869.
                locations[0] = locations[0] + v.getWidth() - offset;
                Util.showPropDetailsView(impl, locations, pInfo.giftPkgItemInfos.get(pos));
            }
        });
        /* 价格 */
        int priceHeight = KGGiftStore.realSize(46f);
        tv_price = new TextView(context);
        tv_price.setId(VTools.getId());
        tv_price.setSingleLine();
        tv_price.setGravity(Gravity.CENTER);
        tv_price.setTextColor(Color.parseColor("#FF653808"));
        tv_price.setTypeface(valueFont);
        int marginLR = KGGiftStore.realSize(5f);
        pad = KGGiftStore.realSize(10f);
        tv_price.setPadding(pad, 0, pad, 0);
        // The price button is 218 by 46 units, sits 10 units below the props list and doubles as
        // the buy control through the click listener.
        rlp = new RelativeLayout.LayoutParams(KGGiftStore.realSize(218f), priceHeight);
        rlp.topMargin = KGGiftStore.realSize(10f);
        rlp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        rlp.addRule(RelativeLayout.BELOW, propsView.getId());
        item.addView(tv_price, rlp);
        ImgLoader.load("android_asset://kg-gift-store/sdk__small_btn.png")
                .size(rlp.width, rlp.height).asDrawable().into(tv_price);
        tv_price.setOnClickListener(this);
        // The arrows are 28 by 32 units and flank the price button 19 units away, 7 units below
        // its top. They start invisible with no image; handleLeftAndRightArrow loads the image the
        // first time each one is shown.
        int arrowW = KGGiftStore.realSize(28f);
        int arrowH = KGGiftStore.realSize(32f);
        marginLR = KGGiftStore.realSize(19f);
        pad = KGGiftStore.realSize(7f);
        iv_left_arrow = new ImageView(context);
        iv_left_arrow.setVisibility(View.INVISIBLE);
        iv_left_arrow.setScaleType(ImageView.ScaleType.FIT_XY);
        rlp = new RelativeLayout.LayoutParams(arrowW, arrowH);
        rlp.rightMargin = marginLR;
        rlp.topMargin = pad;
        rlp.addRule(RelativeLayout.ALIGN_TOP, tv_price.getId());
        rlp.addRule(RelativeLayout.LEFT_OF, tv_price.getId());
        item.addView(iv_left_arrow, rlp);
        iv_left_arrow.setOnClickListener(this);
        iv_right_arrow = new ImageView(context);
        iv_right_arrow.setVisibility(View.INVISIBLE);
        iv_right_arrow.setScaleType(ImageView.ScaleType.FIT_XY);
        rlp = new RelativeLayout.LayoutParams(arrowW, arrowH);
        rlp.leftMargin = marginLR;
        rlp.topMargin = pad;
        rlp.addRule(RelativeLayout.ALIGN_TOP, tv_price.getId());
        rlp.addRule(RelativeLayout.RIGHT_OF, tv_price.getId());
        item.addView(iv_right_arrow, rlp);
        iv_right_arrow.setOnClickListener(this);
        /* 代金券 */
        voucherView = new VoucherView(context, KGGiftStore.realSize(92f), KGGiftStore.realSize(99f));
        voucherView.setId(VTools.getId());
        rlp = new RelativeLayout.LayoutParams(KGGiftStore.realSize(92f), KGGiftStore.realSize(99f));
        rlp.addRule(RelativeLayout.ALIGN_TOP, tv_price.getId());
        rlp.addRule(RelativeLayout.ALIGN_RIGHT, tv_price.getId());
        rlp.topMargin = -KGGiftStore.realSize(75f);
        rlp.rightMargin = -KGGiftStore.realSize(20f);
        item.addView(voucherView, rlp);
        /* 时间和次数 */
        int h = KGGiftStore.realSize(30f);
        int timeAndCountWidth = KGGiftStore.realSize(215f);
        tv_time_and_count = new TextView(context);
        tv_time_and_count.setId(VTools.getId());
        pad = KGGiftStore.realSize(3f);
        tv_time_and_count.setPadding(pad, pad, pad, pad);
        tv_time_and_count.setSingleLine();
        tv_time_and_count.setGravity(Gravity.CENTER);
        tv_time_and_count.setTextColor(Color.parseColor("#FFDABC6A"));
        tv_time_and_count.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/CALIST.TTF"));
        // The time and count line is 215 by 30 units and centered 5 units below the price button.
        rlp = new RelativeLayout.LayoutParams(timeAndCountWidth, h);
        rlp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        rlp.addRule(RelativeLayout.BELOW, tv_price.getId());
        rlp.topMargin = KGGiftStore.realSize(5f);
        item.addView(tv_time_and_count, rlp);
        timeAndCount = new StringBuilder();
    }

    /**
     * Full bind. Each visibility change is applied only when the current state differs. On the
     * front side, images are requested on every bind except the label icon, which is skipped when
     * the same key is already loaded.
     */
    void bindHolder(final GiftPkgChainInfo chainInfo) {
        // Front side: hide the back views if they were ever created, and bring the banner back.
        if (chainInfo.isFront) {
            if (null != tv_reverse && tv_reverse.getVisibility() == View.VISIBLE) {
                tv_reverse.setVisibility(View.INVISIBLE);
            }
            if (null != iv_reverse_back && iv_reverse_back.getVisibility() == View.VISIBLE) {
                iv_reverse_back.setVisibility(View.INVISIBLE);
            }
            if (iv_banner.getVisibility() != View.VISIBLE) {
                iv_banner.setVisibility(View.VISIBLE);
            }
            // The question mark is shown only when the chain has a description, since that
            // description is what the back side displays.
            if (TextUtils.isEmpty(chainInfo.desc)) {
                if (v_question_mark.getVisibility() == View.VISIBLE) {
                    v_question_mark.setVisibility(View.INVISIBLE);
                }
            } else {
                if (v_question_mark.getVisibility() != View.VISIBLE) {
                    v_question_mark.setVisibility(View.VISIBLE);
                }
            }
            // curGiftPkgIndex must be a valid index into giftPkgInfos; the same lookup is repeated
            // in the click handler and the payload bind.
            GiftPkgInfo giftPkgInfo = chainInfo.giftPkgInfos.get(chainInfo.curGiftPkgIndex);
            /* 礼包道具 */
            propsAdapter.updateAllData(giftPkgInfo.giftPkgItemInfos);
            propsAdapter.notifyDataSetChanged();
            // 设置代金券
            String voucherIconStr = KGGiftStore.get().getConfig().getCouponIcon(giftPkgInfo.getPayId());
            // The voucher shows only when all three hold: the chain is a coupon chain, the config
            // has a non-empty icon for the package's pay id, and the package is not free.
            if (!chainInfo.isCoupon || TextUtils.isEmpty(voucherIconStr) || giftPkgInfo.isFree()) {
                voucherView.setVisibility(View.GONE);
            } else {
                voucherView.setVisibility(View.VISIBLE);
                voucherView.setVoucher(voucherIconStr);
            }
            /* label */
            tv_label.getPaint().setTextSize(KGGiftStore.realSizeF(14f));
            // The label is fitted to 55 units, slightly narrower than its 60-unit square, to suit
            // the rotation.
            TvUtil.autoFitText(tv_label, chainInfo.label, KGGiftStore.realSize(55f), tv_label.getLayoutParams().height);
            /* 礼包名称 */
            tv_gift_pkg_name.getPaint().setTextSize(KGGiftStore.realSizeF(20f));
            ViewGroup.LayoutParams lp = tv_gift_pkg_name.getLayoutParams();
            // autoFitMoreLine returns the line count. Two lines are also centered horizontally,
            // while a single line keeps only vertical centering and starts after the left padding.
            int lines = TvUtil.autoFitMoreLine(tv_gift_pkg_name, chainInfo.name, lp.width, lp.height);
            int align;
            if (lines > 1) {
                align = Gravity.CENTER;
            } else {
                align = Gravity.CENTER_VERTICAL;
            }
            tv_gift_pkg_name.setGravity(align);
            /* 价格 */
            tv_price.getPaint().setTextSize(KGGiftStore.realSizeF(25f));
            // Free packages show the free text and others show the spanned price, both fitted to
            // the button's size.
            TvUtil.autoFitHtml(tv_price, giftPkgInfo.isFree() ? (CharSequence) giftPkgInfo.free() : (CharSequence) giftPkgInfo.priceSpanned(), (float) tv_price.getLayoutParams().width, (float) tv_price.getLayoutParams().height);
            // For example, a discount of 30 is shown as "30%".
            String discount = giftPkgInfo.discount + "%";
            tv_discount.getPaint().setTextSize(KGGiftStore.realSizeF(25f));
            TvUtil.autoFitText(tv_discount, discount, tv_discount.getLayoutParams().width, tv_discount.getLayoutParams().height);
            // The shadow copy takes the fitted size of the top copy so the two overlap exactly.
            tv_discount_shadow.getPaint().setTextSize(tv_discount.getTextSize());
            tv_discount_shadow.setText(discount);
            String gold = UIUtil.getString(item.getContext(), R.string.kg_gift_store__gold);
            // Both gold copies get the same formatted text: the package's gold value with the
            // localized gold label plus " +".
            gold = Util.formatGold(giftPkgInfo.gold, gold + " +");
            tv_gold_shadow.setText(gold);
            tv_gold.setText(gold);
            /* 背景 */
            String key = chainInfo.smallBg();
            ImgLoader.load(ImgToUrl.keyToUrl(key))
                    .setCustomKey(key)
                    .placeholder("android_asset://kg-gift-store/sdk__small_gift_pkg_bg.png")
                    .error("android_asset://kg-gift-store/sdk__small_gift_pkg_bg.png")
                    .size(iv_bg.getLayoutParams().width, iv_bg.getLayoutParams().height)
                    .into(iv_bg);
            /* banner */
            key = chainInfo.smallBanner();
            // The banner is requested as a GIF, which is why iv_banner is a GifImageView.
            ImgLoader.load(ImgToUrl.keyToUrl(key))
                    .setCustomKey(key).asGif()
                    .placeholder("android_asset://kg-gift-store/sdk__def_small_banner.png")
                    .error("android_asset://kg-gift-store/sdk__def_small_banner.png")
                    .size(iv_banner.getLayoutParams().width, iv_banner.getLayoutParams().height)
                    .into(iv_banner);
            /* 价格区域背景 */
            key = chainInfo.smallBgMid();
            ImgLoader.load(ImgToUrl.keyToUrl(key))
                    .setCustomKey(key)
                    .placeholder("android_asset://kg-gift-store/sdk__small_gift_pkg_gold_bg.png")
                    .error("android_asset://kg-gift-store/sdk__small_gift_pkg_gold_bg.png")
                    .size(iv_gold_bg.getLayoutParams().width, iv_gold_bg.getLayoutParams().height)
                    .into(iv_gold_bg);
            /* 折扣 */
            key = chainInfo.smallDiscountTag();
            ImgLoader.load(ImgToUrl.keyToUrl(key))
                    .setCustomKey(key)
                    .placeholder("android_asset://kg-gift-store/sdk__small_discount_bg.png")
                    .error("android_asset://kg-gift-store/sdk__small_discount_bg.png")
                    .size(iv_discount_bg.getLayoutParams().width, iv_discount_bg.getLayoutParams().height)
                    .into(iv_discount_bg);
            /* 左右按钮 */
            handleLeftAndRightArrow(chainInfo);
            /* 次数和时间 */
            handleTimeAndCount(giftPkgInfo, chainInfo.endTime);
            // Only the icon's visibility is checked, and the text is switched with it, so the two
            // always change together.
            if (TextUtils.isEmpty(chainInfo.label)) {
                if (iv_label_icon.getVisibility() == View.VISIBLE) {
                    iv_label_icon.setVisibility(View.INVISIBLE);
                    tv_label.setVisibility(View.INVISIBLE);
                }
            } else {
                if (iv_label_icon.getVisibility() != View.VISIBLE) {
                    iv_label_icon.setVisibility(View.VISIBLE);
                    tv_label.setVisibility(View.VISIBLE);
                }
                // The icon image is loaded while the view has no drawable or the chain's icon key
                // differs from the one last loaded. A recycled holder keeps the icon otherwise.
                if (null == iv_label_icon.getDrawable() || !TextUtils.equals(labelIconKey, chainInfo.smallLabel())) {
                    labelIconKey = chainInfo.smallLabel();
                    ImgLoader.load(ImgToUrl.keyToUrl(chainInfo.smallLabel()))
                            .setCustomKey(chainInfo.smallLabel())
                            .placeholder("android_asset://kg-gift-store/sdk__small_label.png")
                            .error("android_asset://kg-gift-store/sdk__small_label.png")
                            .size(iv_label_icon.getLayoutParams().width, iv_label_icon.getLayoutParams().height)
                            .into(iv_label_icon);
                }
            }
        } else {
            // Back side: only the description is shown; the front content keeps whatever the
            // previous bind set.
            showReverse(chainInfo.desc);
        }
    }

    /**
     * 显示礼包反面的描述，描述文本可滚动
     */
    private void showReverse(String content) {
        // The first call builds the back text panel and its back button and adds them last, so
        // they draw over the front views; later calls only update and show them.
        if (null == tv_reverse) {
            RelativeLayout.LayoutParams bgRlp = (RelativeLayout.LayoutParams) iv_bg.getLayoutParams();
            // The item's params are read as RecyclerView.LayoutParams, so the item must already
            // carry RecyclerView params. The panel covers the full item width and everything below
            // the top strip, for example 600 - 30 = 570 high.
            RecyclerView.LayoutParams rvrlp = (RecyclerView.LayoutParams) item.getLayoutParams();
            Context context = itemView.getContext();
            tv_reverse = new TextView(context);
            tv_reverse.setId(VTools.getId());
            int pading = KGGiftStore.realSize(25f);
            int paddingTop = KGGiftStore.realSize(50f);
            int paddingBottom = KGGiftStore.realSize(30f);
            tv_reverse.setPadding(pading, paddingTop, pading, paddingBottom);
            tv_reverse.setTextColor(Color.rgb(226, 214, 172));
            int alignFlag = Gravity.START;
            tv_reverse.setGravity(alignFlag);
            tv_reverse.setLineSpacing(0, 1.2f);
            tv_reverse.setTextSize(TypedValue.COMPLEX_UNIT_PX, KGGiftStore.realSizeF(18f));
            // ScrollingMovementMethod lets a long description scroll inside the fixed-height
            // panel.
            tv_reverse.setMovementMethod(ScrollingMovementMethod.getInstance());
            RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(rvrlp.width, rvrlp.height - bgRlp.topMargin);
            rlp.topMargin = bgRlp.topMargin;
            item.addView(tv_reverse, rlp);
            ImgLoader.load("android_asset://kg-gift-store/sdk__small_desc_bg.png")
                    .size(rlp.width, rlp.height).asDrawable().into(tv_reverse);

            iv_reverse_back = new ImageView(context);
            iv_reverse_back.setOnClickListener(this);
            iv_reverse_back.setScaleType(ImageView.ScaleType.FIT_XY);
            // The back button starts hidden; it is shown at the end of showReverse or after the
            // fade-in in the payload bind.
            iv_reverse_back.setVisibility(View.INVISIBLE);
            int pad = KGGiftStore.realSize(10f);
            iv_reverse_back.setPadding(pad, pad, pad, pad);
            int btnSize = KGGiftStore.realSize(54f);
            // The button is a 54-unit square with 10 units of padding, leaving 34 units for the
            // image, placed 5 units inside the panel's top-left corner.
            rlp = new RelativeLayout.LayoutParams(btnSize, btnSize);
            rlp.addRule(RelativeLayout.ALIGN_TOP, tv_reverse.getId());
            rlp.addRule(RelativeLayout.ALIGN_LEFT, tv_reverse.getId());
            rlp.leftMargin = KGGiftStore.realSize(5f);
            rlp.topMargin = KGGiftStore.realSize(5f);
            item.addView(iv_reverse_back, rlp);
            ImgLoader.load("android_asset://kg-gift-store/sdk__desc_back.png")
                    .size(btnSize).into(iv_reverse_back);
        }
        // The description is parsed as HTML each time, so markup in desc is rendered rather than
        // shown raw.
        tv_reverse.setText(Html.fromHtml(content));
        if (tv_reverse.getVisibility() != View.VISIBLE) {
            tv_reverse.setVisibility(View.VISIBLE);
        }
        if (iv_reverse_back.getVisibility() != View.VISIBLE) {
            iv_reverse_back.setVisibility(View.VISIBLE);
        }
        // The banner is made INVISIBLE rather than GONE, so the views positioned BELOW it keep
        // their places.
        if (iv_banner.getVisibility() != View.INVISIBLE) {
            iv_banner.setVisibility(View.INVISIBLE);
        }
        if (iv_label_icon.getVisibility() == View.VISIBLE) {
            iv_label_icon.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 次数和时间
     */
    private void handleTimeAndCount(GiftPkgInfo giftPkgInfo, long endTime_ms) {
        // The current time comes from the config rather than the system clock, and is in
        // milliseconds like endTime_ms.
        long timeNow = KGGiftStore.get().getConfig().currentTimeStamp;// ms
        timeAndCount.setLength(0);
        // An end time of zero or below means there is no time part. A space is appended only when
        // the conversion wrote something, so the count never starts with a stray space.
        if (endTime_ms > 0) {
            //time
            Util.conversion(timeAndCount, (int) ((endTime_ms - timeNow) / 1000), 7);// seconds
            if (timeAndCount.length() > 0) {
                timeAndCount.append(' ');
            }
        }
        // A negative times value means no count part is added.
        if (giftPkgInfo.times >= 0) {
            //count
            timeAndCount.append(giftPkgInfo.timesHint());
        }
        // When both parts are empty the line is hidden, keeping its space in the layout.
        int visibility = timeAndCount.length() > 0 ? View.VISIBLE : View.INVISIBLE;
        if (visibility == View.VISIBLE) {
            if (tv_time_and_count.getVisibility() != View.VISIBLE) {
                tv_time_and_count.setVisibility(View.VISIBLE);
            }
            ViewGroup.LayoutParams lp = tv_time_and_count.getLayoutParams();
            // The size is reset to 22 units before fitting on every call, so each countdown tick
            // fits from the same starting size.
            tv_time_and_count.getPaint().setTextSize(KGGiftStore.realSizeF(22f));
            TvUtil.autoFitText(tv_time_and_count, timeAndCount.toString(), lp.width, lp.height);
        } else {
            if (tv_time_and_count.getVisibility() == View.VISIBLE) {
                tv_time_and_count.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * 左右按钮
     */
    private void handleLeftAndRightArrow(GiftPkgChainInfo chainInfo) {
        // A zero isPageTurn hides both arrows. Otherwise the left arrow shows when the index is
        // above 0 and the right arrow when it is below size - 1. With three packages: index 0
        // shows only the right arrow, 1 shows both, and 2 shows only the left.
        if (chainInfo.isPageTurn == 0) {
            if (iv_left_arrow.getVisibility() == View.VISIBLE) {
                iv_left_arrow.setVisibility(View.INVISIBLE);
            }
            if (iv_right_arrow.getVisibility() == View.VISIBLE) {
                iv_right_arrow.setVisibility(View.INVISIBLE);
            }
        } else {
            if (chainInfo.curGiftPkgIndex == 0) {
                if (iv_left_arrow.getVisibility() == View.VISIBLE) {
                    iv_left_arrow.setVisibility(View.INVISIBLE);
                }
            } else if (chainInfo.curGiftPkgIndex > 0) {
                if (iv_left_arrow.getVisibility() != View.VISIBLE) {
                    iv_left_arrow.setVisibility(View.VISIBLE);
                    // Arrow images load only the first time an arrow becomes visible; the drawable
                    // is kept for later binds of this holder.
                    if (null == iv_left_arrow.getDrawable()) {
                        ImgLoader.load("android_asset://kg-gift-store/sdk__left_arrow_2.png")
                                .into(iv_left_arrow);
                    }
                }
            }
            if (chainInfo.curGiftPkgIndex < chainInfo.giftPkgInfos.size() - 1) {
                if (iv_right_arrow.getVisibility() != View.VISIBLE) {
                    iv_right_arrow.setVisibility(View.VISIBLE);
                    if (null == iv_right_arrow.getDrawable()) {
                        ImgLoader.load("android_asset://kg-gift-store/sdk__right_arrow_2.png")
                                .into(iv_right_arrow);
                    }
                }
            } else {
                if (iv_right_arrow.getVisibility() == View.VISIBLE) {
                    iv_right_arrow.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    /**
     * Partial bind. "desc" flips between front and back with a 200 ms fade, "update_time"
     * refreshes only the time and count line, and any other payload does nothing.
     */
    void bindHolder(final GiftPkgChainInfo chainInfo, Object payload) {
        if ("desc".equals(payload)) {
            // Returning to the front hides the back views immediately, restores the banner, and
            // restores the label when the chain has one. A fade from opaque to clear is then
            // attached to tv_reverse.
            if (chainInfo.isFront) {
                if (iv_banner.getVisibility() != View.VISIBLE) {
                    iv_banner.setVisibility(View.VISIBLE);
                }
                if (null != iv_reverse_back && iv_reverse_back.getVisibility() == View.VISIBLE) {
                    iv_reverse_back.setVisibility(View.INVISIBLE);
                }
                if (null != tv_reverse && tv_reverse.getVisibility() == View.VISIBLE) {
                    tv_reverse.setVisibility(View.INVISIBLE);
                }
                if (iv_banner.getVisibility() != View.VISIBLE) {
                    iv_banner.setVisibility(View.VISIBLE);
                }
                if (!TextUtils.isEmpty(chainInfo.label) && iv_label_icon.getVisibility() != View.VISIBLE) {
                    iv_label_icon.setVisibility(View.VISIBLE);
                    tv_label.setVisibility(View.VISIBLE);
                }

                AlphaAnimation aa = new AlphaAnimation(1.0f, 0.0f);
                aa.setDuration(200);
                aa.setRepeatCount(0);
                aa.setFillAfter(false);
                tv_reverse.setAnimation(aa);
            } else {
                // Turning to the back shows the panel and back button through showReverse, then
                // attaches a 200 ms fade-in to the panel.
                showReverse(chainInfo.desc);

                AlphaAnimation aa = new AlphaAnimation(0.0f, 1.0f);
                aa.setDuration(200);
                aa.setRepeatCount(0);
                aa.setFillAfter(false);
                tv_reverse.setAnimation(aa);

                // When the fade-in ends, the back button is set visible and the banner is hidden
                // if it is showing.
                aa.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        iv_reverse_back.setVisibility(View.VISIBLE);
                        if (iv_banner.getVisibility() == View.VISIBLE) {
                            iv_banner.setVisibility(View.INVISIBLE);
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
            }
        } else if ("update_time".equals(payload)) {
            // Only the time and count line is recomputed, so a tick does not reload images or the
            // props list.
            GiftPkgInfo giftPkgInfo = chainInfo.giftPkgInfos.get(chainInfo.curGiftPkgIndex);
            handleTimeAndCount(giftPkgInfo, chainInfo.endTime);
        }
    }

}
