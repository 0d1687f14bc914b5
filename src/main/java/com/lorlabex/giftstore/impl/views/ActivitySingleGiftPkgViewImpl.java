/*
 * Builds and refreshes a panel that sells one chain of gift packages. initView lays out every
 * child at fixed scaled sizes, mostly anchored to one border view. onAttached runs updateData,
 * which puts the current package's items in the list, then starts a one-second countdown and calls
 * updateUI to fill the texts, images, price button and arrows. All of these read the first chain
 * in mTabInfo.giftPkgChainInfos at its curGiftPkgIndex. onClick moves that index with the arrows
 * and reruns the same refresh, and passes other clicks to mOnActivityViewClickListener.
 */
package com.lorlabex.giftstore.impl.views;

import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.text.TextUtils;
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
import com.lorlabex.giftstore.impl.adapter.ActivitySingleGiftPkgPropAdapter;
import com.lorlabex.giftstore.impl.diveder.RecyclerViewDivider;
import com.lorlabex.giftstore.impl.views.component.VoucherView;
import com.lorlabex.giftstore.utils.ImgToUrl;
import com.lorlabex.giftstore.utils.Util;
import com.lorlabex.giftstore.views.KGActivityView;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.ThreadPools;
import com.lorlabex.tools.TvUtil;
import com.lorlabex.tools.UIUtil;
import com.lorlabex.tools.VTools;
import com.lorlabex.tools.imgloader.ImgLoader;
import com.lorlabex.tools.imgloader.transgorm.TransformTo9Patch;
import com.lorlabex.tools.imgloader.widget.GifImageView;
import com.lorlabex.tools.widget.recyclerview.KGHolder;
import com.lorlabex.tools.widget.recyclerview.OnItemClickListener;

import java.util.Set;

import kg.sdk.giftstore.R;

/**
 * 单组礼包活动视图
 */
public class ActivitySingleGiftPkgViewImpl extends KGActivityView implements View.OnClickListener {
    /**
     * Shows the items of the current package only. updateData and onClick replace its whole data
     * set whenever the package changes, so item-click positions always index that package.
     */
    private ActivitySingleGiftPkgPropAdapter mPropsAdapter;
    /**
     * The price button. Its click takes the last branch of onClick and goes to the activity click
     * listener with the current package index.
     */
    public RelativeLayout rl_price_parent;
    private TextView tv_current_price;
    private TextView tv_free;
    private KGTextView tv_discount;
    /**
     * Paging arrows. Their clicks step curGiftPkgIndex down or up; showArrowIfNeed decides whether
     * each is shown.
     */
    public ImageView mIvLeftArrow;
    public ImageView mIvRightArrow;
    private TextView tv_time_and_count;
    private KGTextView mTvGold;
    private KGTextView mTvTitle;
    private TextView tv_slogan;
    private ImageView mIvBg;
    private GifImageView mIvBigBanner;
    private VoucherView voucherView;
    /**
     * One builder serves every countdown tick. handleTimeAndCount empties it with setLength(0)
     * before writing the new text.
     */
    private StringBuilder timeAndCount;

    /**
     * Redraws the time line, then reposts itself after 1000 ms until the view is detached.
     * onAttached removes any pending copy before starting it, so each attach keeps a single
     * one-second loop.
     */
    private Runnable countdown = new Runnable() {
        @Override
        public void run() {
            handleTimeAndCount();

            if (!isDetached()) {
                ThreadPools.getInstance().getMainHandler().postDelayed(this, 1000);
            }
        }
    };

    /**
     * Gives this view a generated id and creates the text buffer before any countdown tick can use
     * it.
     */
    public ActivitySingleGiftPkgViewImpl(ActivityTabInfo tabInfo, String li_id, int pos) {
        super(tabInfo, li_id, pos);
        setId(VTools.getId());
        timeAndCount = new StringBuilder();
    }

    /**
     * Popup variant. isPopup decides whether initView loads the border image and whether updateUI
     * loads the large background into mIvBg.
     */
    public ActivitySingleGiftPkgViewImpl(ActivityTabInfo tabInfo, String li_id, int pos, boolean isPopup) {
        this(tabInfo, li_id, pos);
        this.isPopup = isPopup;
    }

    @Override
    protected void initView(int tabPosition) {
        // Every size goes through KGGiftStore.realSize, so the whole layout scales by one factor.
        // The root is 936 units wide, fills the parent's height and sits 30 units from the left.
        ViewGroup.MarginLayoutParams rootLp = new ViewGroup.MarginLayoutParams(KGGiftStore.realSize(936), ViewGroup.LayoutParams.MATCH_PARENT);
        rootLp.leftMargin = KGGiftStore.realSize(30);
        setLayoutParams(rootLp);

        BaseImgSource baseImgSource = KGGiftStore.get().getConfig().baseImgSrc;

        // Anchor for almost every child: most views align to its top or left with margins, so
        // resizing or moving it shifts the whole panel. It is 915 by 509 units and only centred
        // vertically, so its left edge is this view's left edge.
        View backgroundBorderView = new View(getContext());
        backgroundBorderView.setId(VTools.getId());
        RelativeLayout.LayoutParams rootViewBackgroundBorderViewLP =
                new RelativeLayout.LayoutParams(KGGiftStore.realSize(915), KGGiftStore.realSize(509));
        rootViewBackgroundBorderViewLP.addRule(RelativeLayout.CENTER_VERTICAL);
        addView(backgroundBorderView, rootViewBackgroundBorderViewLP);

        if(isPopup){//弹窗时才加载边框底图
            // The border image becomes a nine-patch that stretches at one middle pixel in each
            // direction. Its corners keep their drawn size when it is scaled to 915 by 509.
            String __single_group_sales_background_border = baseImgSource.single_group_sales_background_border();
            final RelativeLayout.LayoutParams finalBackgroundBorderViewLP = rootViewBackgroundBorderViewLP;
            ImgLoader.load(ImgToUrl.keyToUrl(__single_group_sales_background_border))
                    .setCustomKey(__single_group_sales_background_border)
                    .asDrawable()
                    .size(finalBackgroundBorderViewLP.width,finalBackgroundBorderViewLP.height)
                    .transformDrawable(new TransformTo9Patch(KGGiftStore.SCALE) {
                        @Override
                        public int[] getDivX(int intrinsicWidth) {
                            // 水平方向取中间一个像素作为拉伸区间
                            int midX = intrinsicWidth / 2;
                            // Either parity gives a one-pixel span: a width of 101 gives {50, 51},
                            // and a width of 100 also gives {50, 51}.
                            return new int[]{midX, midX + 1};
                        }

                        @Override
                        public int[] getDivY(int intrinsicHeight) {
                            // 垂直方向取中间一个像素作为拉伸区间
                            int midY = intrinsicHeight / 2;
                            return new int[]{midY, midY + 1};
                        }
                    })
                    .into(backgroundBorderView);
        }

        // Inset 4 units on every side of the border: 907 + 2 × 4 = 915 and 501 + 2 × 4 = 509, so
        // its edges meet the border's inner edge.
        mIvBg = new ImageView(getContext());
        mIvBg.setId(VTools.getId());
        mIvBg.setScaleType(ImageView.ScaleType.FIT_XY);
        RelativeLayout.LayoutParams rootViewBgLp = new RelativeLayout.LayoutParams(KGGiftStore.realSize(907), KGGiftStore.realSize(501));
        rootViewBgLp.leftMargin = KGGiftStore.realSize(4);
        rootViewBgLp.topMargin = KGGiftStore.realSize(4);
        rootViewBgLp.addRule(RelativeLayout.ALIGN_LEFT, backgroundBorderView.getId());
        rootViewBgLp.addRule(RelativeLayout.ALIGN_TOP, backgroundBorderView.getId());
        addView(mIvBg, rootViewBgLp);

        // Anchored to the border's bottom-right corner. The negative right margin pushes it 20
        // units past the border. Being 536 tall with a 7 bottom margin, its top lands 536 + 7 −
        // 509 = 34 units above the border's top.
        mIvBigBanner = new GifImageView(getContext());
        mIvBigBanner.setId(VTools.getId());
        mIvBigBanner.setScaleType(ImageView.ScaleType.FIT_CENTER);
        RelativeLayout.LayoutParams rootViewBigBannerLP = new RelativeLayout.LayoutParams(KGGiftStore.realSize(440), KGGiftStore.realSize(536));
        rootViewBigBannerLP.addRule(RelativeLayout.ALIGN_RIGHT, backgroundBorderView.getId());
        rootViewBigBannerLP.addRule(RelativeLayout.ALIGN_BOTTOM, backgroundBorderView.getId());
        rootViewBigBannerLP.rightMargin = -KGGiftStore.realSize(20);
        rootViewBigBannerLP.bottomMargin = KGGiftStore.realSize(7);
        addView(mIvBigBanner, rootViewBigBannerLP);

        // Two font files from the app assets. typeface is used for the gold, discount and price
        // texts, and typeface1 for the title and slogan.
        Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/CALISTB.TTF");
        Typeface typeface1 = Typeface.createFromAsset(getContext().getAssets(), "fonts/CALIST.TTF");

        // Single-line title in a 540 × 45 box placed 30 right and 35 down from the border's
        // corner. updateUI sets its size and fits the text into this box.
        mTvTitle = new KGTextView(getContext());
        mTvTitle.setId(VTools.getId());
        mTvTitle.setSingleLine();
        mTvTitle.setGravity(Gravity.LEFT | Gravity.BOTTOM);
        mTvTitle.setTextColor(Color.parseColor("#FFFFFECE"));
        mTvTitle.setKgShadowLayer(0.5f, KGGiftStore.realSizeF(2), KGGiftStore.realSizeF(2), KGGiftStoreViewImpl.SHADOW_COLOR);
        mTvTitle.setTypeface(typeface1);
        RelativeLayout.LayoutParams title_lp = new RelativeLayout.LayoutParams(KGGiftStore.realSize(540), KGGiftStore.realSize(45));
        title_lp.addRule(RelativeLayout.ALIGN_TOP, backgroundBorderView.getId());
        title_lp.addRule(RelativeLayout.ALIGN_LEFT, backgroundBorderView.getId());
        title_lp.topMargin = KGGiftStore.realSize(35);
        title_lp.leftMargin = KGGiftStore.realSize(30);
        addView(mTvTitle, title_lp);

        // Up to two lines in the title's width and 80 units tall, 90 below the border top. It has
        // no left-align rule, so its left margin counts from this view's edge, which is also where
        // the border starts.
        tv_slogan = new TextView(getContext());
        tv_slogan.setId(VTools.getId());
        tv_slogan.setGravity(Gravity.LEFT | Gravity.TOP);
        tv_slogan.setMaxLines(2);
        tv_slogan.setTextColor(Color.parseColor("#FFDECDA6"));
        tv_slogan.setTypeface(typeface1);
        tv_slogan.setShadowLayer(0.5f, 0.5f, KGGiftStore.realSize(2), KGGiftStoreViewImpl.SHADOW_COLOR);
        tv_slogan.setLineSpacing(0, 1.2f);


        RelativeLayout.LayoutParams slogan_lp = new RelativeLayout.LayoutParams(title_lp.width, KGGiftStore.realSize(80));
        slogan_lp.addRule(RelativeLayout.ALIGN_TOP, backgroundBorderView.getId());
        slogan_lp.topMargin = KGGiftStore.realSize(90);
        slogan_lp.leftMargin = title_lp.leftMargin;
        addView(tv_slogan, slogan_lp);

        // Gold amount line, 330 × 45, placed at 88, 175 inside the border. updateUI hides it when
        // the package has no gold.
        mTvGold = new KGTextView(getContext());
        mTvGold.setId(VTools.getId());
        mTvGold.setSingleLine();
        mTvGold.setTypeface(typeface);
        mTvGold.setGravity(Gravity.CENTER);
        mTvGold.setTextColor(Color.rgb(255, 192, 42));
        mTvGold.setKgShadowLayer(0.5f, 0.5f, KGGiftStore.realSizeF(2), KGGiftStoreViewImpl.SHADOW_COLOR);
        RelativeLayout.LayoutParams gold_lp = new RelativeLayout.LayoutParams(KGGiftStore.realSize(330), KGGiftStore.realSize(45));
        gold_lp.addRule(RelativeLayout.ALIGN_TOP, backgroundBorderView.getId());
        gold_lp.addRule(RelativeLayout.ALIGN_LEFT, backgroundBorderView.getId());
        gold_lp.leftMargin = KGGiftStore.realSize(88);
        gold_lp.topMargin = KGGiftStore.realSize(175);
        addView(mTvGold, gold_lp);
        // Vertical gradient from light yellow at the top to orange at 65% of the 45-unit height,
        // clamped below. The lower 35% is solid orange, the same colour set as the plain text
        // colour.
        int[] kColors = new int[]{Color.rgb(255, 246, 54), Color.rgb(255, 192, 42)};
        float[] positions = new float[]{0.0f, 0.65f};
        LinearGradient shader = new LinearGradient(0, 0, 0, gold_lp.height, kColors, positions, Shader.TileMode.CLAMP);
        mTvGold.setKgShader(shader);

        // Item size 78 and gap 12. px20, px35 and px45 hold scaled 15, 35 and 25 and become the
        // list's left, right and vertical padding.
        int dimen78 = KGGiftStore.realSize(78);
        int dimen12 = KGGiftStore.realSize(12);
        int px20 = KGGiftStore.realSize(15);
        int px35 = KGGiftStore.realSize(35);
        int px45 = KGGiftStore.realSize(25);

        RecyclerView mRvSingleGiftPkgProps = new RecyclerView(getContext());
        mRvSingleGiftPkgProps.setId(VTools.getId());
        mRvSingleGiftPkgProps.setHasFixedSize(true);
        mRvSingleGiftPkgProps.setItemAnimator(null);
        mRvSingleGiftPkgProps.setOverScrollMode(View.OVER_SCROLL_NEVER);
        mRvSingleGiftPkgProps.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        mRvSingleGiftPkgProps.setPadding(px20, px45, px35, px45);

        // Width fits 4.75 items plus four gaps plus the side padding. At scale 1 that is
        // (int)(370.5 + 48) = 418, then 418 + 15 + 35 = 468, so the fifth item is cut at three
        // quarters. Height is 78 + 2 × 25 = 128.
        RelativeLayout.LayoutParams rv_singleGiftPkgProps_lp = new RelativeLayout.LayoutParams((int) (dimen78 * 4.75f + dimen12 * 4) + px20 + px35, dimen78 + 2 * px45);
        rv_singleGiftPkgProps_lp.addRule(RelativeLayout.ALIGN_TOP, backgroundBorderView.getId());
        rv_singleGiftPkgProps_lp.addRule(RelativeLayout.ALIGN_LEFT, backgroundBorderView.getId());
        rv_singleGiftPkgProps_lp.leftMargin = KGGiftStore.realSize(15);
        rv_singleGiftPkgProps_lp.topMargin = KGGiftStore.realSize(215);
        addView(mRvSingleGiftPkgProps, rv_singleGiftPkgProps_lp);

        String __single_group_sales_gift_background_0 = baseImgSource.single_group_sales_gift_background_0();
        final RelativeLayout.LayoutParams finalRvSingleGiftPkgPropsLP = rv_singleGiftPkgProps_lp;
        // The list background is loaded at the list's own size and falls back to a bundled asset
        // if the load fails.
        ImgLoader.load(ImgToUrl.keyToUrl(__single_group_sales_gift_background_0))
                .setCustomKey(__single_group_sales_gift_background_0)
                .asDrawable()
                .size(finalRvSingleGiftPkgPropsLP.width,finalRvSingleGiftPkgPropsLP.height)
                .error("android_asset://kg-gift-store/sdk__gift_icon_bg.png")
                .into(mRvSingleGiftPkgProps);


        // Puts a 12-unit divider between items and gives the adapter a 78 × 78 item size, which
        // the width above is based on.
        mRvSingleGiftPkgProps.addItemDecoration(new RecyclerViewDivider(dimen12));
        mPropsAdapter = new ActivitySingleGiftPkgPropAdapter(dimen78, dimen78);
        mRvSingleGiftPkgProps.setAdapter(mPropsAdapter);
        mPropsAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(KGHolder holder, View view, int position) {
                // The detail popup is attached to the activity's content view and anchored at the
                // tapped item's right edge, in window coordinates.
                ViewGroup contentView = KGTools.getActivityContentView(KGTools.getActivity());
                int[] videLocation = new int[2];
                view.getLocationInWindow(videLocation);
                videLocation[0] += view.getWidth();

                // Looks the item up by adapter position in the first chain's current package. This
                // holds only because the adapter is refilled from that package every time the
                // index changes.
                GiftPkgChainInfo chainInfo = mTabInfo.giftPkgChainInfos.get(0);
                GiftPkgInfo giftPkgInfo = chainInfo.giftPkgInfos.get(chainInfo.curGiftPkgIndex);
                Util.showPropDetailsView(contentView, videLocation, giftPkgInfo.giftPkgItemInfos.get(position));
            }
        });

        // Discount badge, 114 × 80 at 430, 145 inside the border. tv_discount covers the same box,
        // rotated −20 degrees.
        ImageView iv_discount = new ImageView(getContext());
        iv_discount.setId(VTools.getId());
        iv_discount.setScaleType(ImageView.ScaleType.FIT_XY);
        RelativeLayout.LayoutParams iv_discount_lp = new RelativeLayout.LayoutParams(KGGiftStore.realSize(114), KGGiftStore.realSize(80));
        iv_discount_lp.addRule(RelativeLayout.ALIGN_TOP, backgroundBorderView.getId());
        iv_discount_lp.addRule(RelativeLayout.ALIGN_LEFT, backgroundBorderView.getId());
        iv_discount_lp.leftMargin = KGGiftStore.realSize(430);
        iv_discount_lp.topMargin = KGGiftStore.realSize(145);
        addView(iv_discount, iv_discount_lp);

        String __single_group_sales_discount_background = baseImgSource.single_group_sales_discount_background();
        final RelativeLayout.LayoutParams finalIvDiscountLP = iv_discount_lp;
        ImgLoader.load(ImgToUrl.keyToUrl(__single_group_sales_discount_background))
                .setCustomKey(__single_group_sales_discount_background)
                .size(finalIvDiscountLP.width,finalIvDiscountLP.height)
                .into(iv_discount);

        int px10 = KGGiftStore.realSize(10);
        tv_discount = new KGTextView(getContext());
        tv_discount.setId(VTools.getId());
        tv_discount.setGravity(Gravity.CENTER);
        tv_discount.setSingleLine();
        tv_discount.setRotation(-20);
        tv_discount.setTypeface(typeface);
        tv_discount.setTextColor(Color.rgb(255, 185, 110));
        tv_discount.setKgShadowLayer(0.5f, 0.5f, KGGiftStore.realSizeF(2), KGGiftStoreViewImpl.SHADOW_COLOR);
        RelativeLayout.LayoutParams tv_discount_lp = new RelativeLayout.LayoutParams(iv_discount_lp.width, iv_discount_lp.height);
        tv_discount_lp.addRule(RelativeLayout.ALIGN_LEFT, iv_discount.getId());
        tv_discount_lp.addRule(RelativeLayout.ALIGN_TOP, iv_discount.getId());
        addView(tv_discount, tv_discount_lp);
        int kColors_tv_discount[] = new int[]{Color.rgb(255, 255, 162), Color.rgb(255, 185, 110)};
        float poss_tv_discount[] = new float[]{0f, 0.3f};
        // The gradient ends 10 units above the box bottom. Light yellow moves to orange over the
        // first 30%: at scale 1 that is 0.3 × (80 − 10) = 21 units, with solid orange below.
        LinearGradient shader_tv_discount = new LinearGradient(0, 0, 0, tv_discount_lp.height - px10, kColors_tv_discount, poss_tv_discount, Shader.TileMode.CLAMP);
        tv_discount.setKgShader(shader_tv_discount);

        // Price row, 450 × 68, placed 20 units below the item list. The arrows sit at its two ends
        // and the price button at its centre. It has no left-align rule, so its 25 margin counts
        // from this view's edge.
        RelativeLayout rl_price = new RelativeLayout(getContext());
        rl_price.setId(VTools.getId());
        RelativeLayout.LayoutParams price_lp = new RelativeLayout.LayoutParams(KGGiftStore.realSize(450), KGGiftStore.realSize(68));
        price_lp.addRule(RelativeLayout.BELOW, mRvSingleGiftPkgProps.getId());
        price_lp.topMargin = KGGiftStore.realSize(20);
        price_lp.leftMargin = KGGiftStore.realSize(25);
        addView(rl_price, price_lp);

        // px50 holds scaled 10. With this padding each 61-unit arrow draws its icon in 41 units
        // while the whole 61-unit square still takes the tap.
        int px50 = KGGiftStore.realSize(10);
        int px61 = KGGiftStore.realSize(61);
        mIvLeftArrow = new ImageView(getContext());
        mIvLeftArrow.setId(VTools.getId());
        mIvLeftArrow.setScaleType(ImageView.ScaleType.FIT_XY);
        mIvLeftArrow.setPadding(px50, px50, px50, px50);
        RelativeLayout.LayoutParams left_arrow_lp = new RelativeLayout.LayoutParams(px61, px61);
        left_arrow_lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        left_arrow_lp.addRule(RelativeLayout.CENTER_VERTICAL);
        rl_price.addView(mIvLeftArrow, left_arrow_lp);
        mIvLeftArrow.setOnClickListener(this);

        mIvRightArrow = new ImageView(getContext());
        mIvRightArrow.setId(VTools.getId());
        mIvRightArrow.setScaleType(ImageView.ScaleType.FIT_XY);
        mIvRightArrow.setPadding(px50, px50, px50, px50);
        RelativeLayout.LayoutParams right_arrow_lp = new RelativeLayout.LayoutParams(px61, px61);
        right_arrow_lp.addRule(RelativeLayout.CENTER_VERTICAL);
        right_arrow_lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rl_price.addView(mIvRightArrow, right_arrow_lp);
        mIvRightArrow.setOnClickListener(this);

        // The 325 × 65 button is centred in the row. Its background falls back to a bundled asset
        // if the load fails.
        rl_price_parent = new RelativeLayout(getContext());
        rl_price_parent.setId(VTools.getId());
        RelativeLayout.LayoutParams price_parent_lp = new RelativeLayout.LayoutParams(KGGiftStore.realSize(325), KGGiftStore.realSize(65));
        price_parent_lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        rl_price.addView(rl_price_parent, price_parent_lp);
        rl_price_parent.setOnClickListener(this);
        String __single_group_sales_button_bg = baseImgSource.single_group_sales_button_bg();
        final RelativeLayout.LayoutParams finalPriceParentLP = price_parent_lp;
        ImgLoader.load(ImgToUrl.keyToUrl(__single_group_sales_button_bg))
                .setCustomKey(__single_group_sales_button_bg)
                .asDrawable()
                .error("android_asset://kg-gift-store/sdk__big_btn.png")
                .size(finalPriceParentLP.width,finalPriceParentLP.height)
                .into(rl_price_parent);

        // The price text and the free text share the button. updateUI shows exactly one of them,
        // chosen by giftPkgInfo.isFree().
        tv_current_price = new TextView(getContext());
        tv_current_price.setSingleLine();
        tv_current_price.setGravity(Gravity.CENTER);
        tv_current_price.setTextSize(TypedValue.COMPLEX_UNIT_PX, KGGiftStore.realSizeF(30));
        tv_current_price.setTextColor(Color.rgb(253, 246, 229));
        tv_current_price.setShadowLayer(0.5f, 0.5f, KGGiftStore.realSizeF(2), KGGiftStoreViewImpl.SHADOW_COLOR);
        tv_current_price.setTypeface(typeface);
        RelativeLayout.LayoutParams tv_current_price_lp = new RelativeLayout.LayoutParams(price_parent_lp.width, price_parent_lp.height);
        tv_current_price_lp.addRule(RelativeLayout.CENTER_VERTICAL);
        rl_price_parent.addView(tv_current_price, tv_current_price_lp);

        tv_free = new TextView(getContext());
        tv_free.setSingleLine();
        tv_free.setGravity(Gravity.CENTER);
        tv_free.setTextSize(TypedValue.COMPLEX_UNIT_PX, KGGiftStore.realSizeF(30));
        tv_free.setTextColor(Color.rgb(253, 246, 229));
        tv_free.setShadowLayer(0.5f, 0.5f, KGGiftStore.realSizeF(2), KGGiftStoreViewImpl.SHADOW_COLOR);
        RelativeLayout.LayoutParams tv_free_lp = new RelativeLayout.LayoutParams(KGGiftStore.realSize(305), KGGiftStore.realSize(42));
        tv_free_lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        rl_price_parent.addView(tv_free, tv_free_lp);

        // Pinned to the price row's top-right: lifted 60 units above it and 50 in from its right
        // edge, so it overlaps the button area. updateUI shows it only for coupon chains that have
        // an icon.
        voucherView = new VoucherView(getContext(), KGGiftStore.realSize(92), KGGiftStore.realSize(99));
        voucherView.setId(VTools.getId());
        RelativeLayout.LayoutParams voucherViewLP = new RelativeLayout.LayoutParams(KGGiftStore.realSize(92), KGGiftStore.realSize(99));
        voucherViewLP.addRule(RelativeLayout.ALIGN_TOP, rl_price.getId());
        voucherViewLP.addRule(RelativeLayout.ALIGN_RIGHT, rl_price.getId());
        voucherViewLP.topMargin = -KGGiftStore.realSize(60);
        voucherViewLP.rightMargin = KGGiftStore.realSize(50);
        addView(voucherView, voucherViewLP);

        // Time-and-count strip, as wide as the price row and 10 units below it. Its text view
        // wraps its content and is centred, while handleTimeAndCount fits the text to 260 units.
        RelativeLayout rl_time_and_count = new RelativeLayout(getContext());
        RelativeLayout.LayoutParams rl_time_and_count_lp = new RelativeLayout.LayoutParams(price_lp.width, KGGiftStore.realSize(34));
        rl_time_and_count_lp.addRule(RelativeLayout.ALIGN_LEFT, rl_price.getId());
        rl_time_and_count_lp.addRule(RelativeLayout.BELOW, rl_price.getId());
        rl_time_and_count_lp.topMargin = KGGiftStore.realSize(10);
        addView(rl_time_and_count, rl_time_and_count_lp);

        tv_time_and_count = new TextView(getContext());
        tv_time_and_count.setId(VTools.getId());
        tv_time_and_count.setSingleLine();
        tv_time_and_count.setGravity(Gravity.CENTER);
        tv_time_and_count.setTextColor(Color.rgb(246, 157, 51));
        RelativeLayout.LayoutParams tv_time_and_count_lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, KGGiftStore.realSize(34));
        tv_time_and_count_lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        rl_time_and_count.addView(tv_time_and_count, tv_time_and_count_lp);

    }

    /**
     * updateData runs first, so the adapter and mTabInfo are current before any drawing.
     * removeCallbacks comes before run(), so a re-attach does not start a second one-second loop.
     * run() draws the time at once and schedules the next tick.
     */
    @Override
    protected void onAttached() {
        updateData(mTabInfo);
        ThreadPools.getInstance().getMainHandler().removeCallbacks(countdown);
        countdown.run();

        updateUI();
    }

    /**
     * Replaces the tab data and refills only the item list, from the first chain's current
     * package. It needs initView to have created the adapter and needs at least one chain with a
     * valid index. The other views change only in updateUI.
     */
    @Override
    public void updateData(ActivityTabInfo tabInfo) {
        mTabInfo = tabInfo;

        GiftPkgChainInfo chainInfo = mTabInfo.giftPkgChainInfos.get(0);
        GiftPkgInfo giftPkgInfo = chainInfo.giftPkgInfos.get(chainInfo.curGiftPkgIndex);
        mPropsAdapter.updateAllData(giftPkgInfo.giftPkgItemInfos);
        mPropsAdapter.notifyDataSetChanged();
    }

    /**
     * Redraws every text, image and visibility from mTabInfo for the current package. onAttached
     * and both arrow clicks call it, so it must stay safe to call again and again.
     */
    @Override
    public void updateUI() {
        handleTimeAndCount();

        if(isPopup){//弹窗时才加载底图
            String big_background = mTabInfo.big_background();
            ImgLoader.load(ImgToUrl.keyToUrl(big_background))
                    .setCustomKey(big_background)
                    .error("android_asset://kg-gift-store/sdk__def_single_gift_pkg_bg.png")
                    .size(mIvBg.getLayoutParams().width,mIvBg.getLayoutParams().height)
                    .into(mIvBg);
        }

        String single_group_sales_package_background = mTabInfo.single_group_sales_package_background();
        ImgLoader.load(ImgToUrl.keyToUrl(single_group_sales_package_background))
                .setCustomKey(single_group_sales_package_background)
                .asGif()
                .size(mIvBigBanner.getLayoutParams().width,mIvBigBanner.getLayoutParams().height)
                .into(mIvBigBanner);

        // Each text's paint size is reset to its base value before fitting, so every fit starts
        // from the same size whatever an earlier string needed.
        mTvTitle.getPaint().setTextSize(KGGiftStore.realSizeF(34));
        ViewGroup.LayoutParams title_lp = mTvTitle.getLayoutParams();
        TvUtil.autoFitText(mTvTitle, mTabInfo.activityTitle, title_lp.width, title_lp.height);

        tv_slogan.getPaint().setTextSize(KGGiftStore.realSizeF(24));
        ViewGroup.LayoutParams slogan_lp = tv_slogan.getLayoutParams();
        TvUtil.autoFitMoreLine(tv_slogan, mTabInfo.activitySlogan, slogan_lp.width, slogan_lp.height);

        GiftPkgChainInfo chainInfo = mTabInfo.giftPkgChainInfos.get(0);
        GiftPkgInfo giftPkgInfo = chainInfo.giftPkgInfos.get(chainInfo.curGiftPkgIndex);
        // The gold line is hidden for "0" or an empty value. For something like "500",
        // Util.formatGold gets the value and the localised gold label followed by " +". INVISIBLE
        // keeps its space, and visibility is set only when it actually changes.
        boolean isDoGone = "0".equals(giftPkgInfo.gold) || TextUtils.isEmpty(giftPkgInfo.gold);
        if (!isDoGone) {
            CharSequence gold = UIUtil.getText(getContext(), R.string.kg_gift_store__gold);
            String gold_format = Util.formatGold(giftPkgInfo.gold, gold + " +");
            ViewGroup.LayoutParams lp = mTvGold.getLayoutParams();
            mTvGold.getPaint().setTextSize(KGGiftStore.realSizeF(35));
            TvUtil.autoFitText(mTvGold, gold_format, lp.width, lp.height);
            if (mTvGold.getVisibility() != View.VISIBLE)
                mTvGold.setVisibility(View.VISIBLE);
        } else {
            if (mTvGold.getVisibility() == View.VISIBLE)
                mTvGold.setVisibility(View.INVISIBLE);
        }

        // The coupon icon is looked up by the package's pay id. The voucher shows only when the
        // chain is a coupon chain and that lookup returns a non-empty image.
        String bestCouponImg = KGGiftStore.get().getConfig().getCouponIcon(giftPkgInfo.getPayId());
        boolean empty = TextUtils.isEmpty(bestCouponImg);
        if(chainInfo.isCoupon && !empty){
            voucherView.setVisibility(View.VISIBLE);
            voucherView.setVoucher(bestCouponImg);
        }else {
            voucherView.setVisibility(View.GONE);
        }

        // Free packages hide the price, show the free text and put "HOT" on the badge. Otherwise
        // the badge shows the discount with a percent sign, for example 30 gives "30%", and the
        // price is fitted as HTML from priceSpanned().
        if (giftPkgInfo.isFree()) {
            tv_current_price.setVisibility(View.GONE);
            tv_free.setVisibility(View.VISIBLE);

            tv_discount.getPaint().setTextSize(KGGiftStore.realSizeF(25));
            ViewGroup.LayoutParams tv_discount_lp = tv_discount.getLayoutParams();
            TvUtil.autoFitText(tv_discount, "HOT", tv_discount_lp.width, tv_discount_lp.height);
            ViewGroup.LayoutParams lp = tv_free.getLayoutParams();
            TvUtil.autoFitText(tv_free, giftPkgInfo.free(), lp.width, lp.height);
        } else {
            tv_current_price.setVisibility(View.VISIBLE);
            tv_free.setVisibility(View.GONE);

            tv_discount.getPaint().setTextSize(KGGiftStore.realSizeF(25));
            ViewGroup.LayoutParams tv_discount_lp = tv_discount.getLayoutParams();
            TvUtil.autoFitText(tv_discount, giftPkgInfo.discount + "%", tv_discount_lp.width, tv_discount_lp.height);

            ViewGroup.LayoutParams lp = tv_current_price.getLayoutParams();
            tv_current_price.getPaint().setTextSize(KGGiftStore.realSizeF(30));
            TvUtil.autoFitHtml(tv_current_price, giftPkgInfo.priceSpanned(), lp.width, lp.height);
        }

        showArrowIfNeed(chainInfo);
    }

    /**
     * isPageTurn 0 hides both arrows. Otherwise the left arrow hides at index 0 and the right at
     * the last index. With three packages, index 0 shows only the right arrow and index 2 only the
     * left. A one-package chain shows neither, since index 0 is also the last.
     */
    private void showArrowIfNeed(GiftPkgChainInfo chainInfo) {
        if (chainInfo.isPageTurn == 0) {
            mIvLeftArrow.setVisibility(View.GONE);
            mIvRightArrow.setVisibility(View.GONE);
            return;
        }

        if (chainInfo.curGiftPkgIndex == 0) {
            mIvLeftArrow.setVisibility(View.GONE);
        } else {
            mIvLeftArrow.setVisibility(View.VISIBLE);
            // An arrow's image is loaded only the first time it becomes visible, while it has no
            // drawable yet. Later page turns reuse the loaded image.
            if (mIvLeftArrow.getDrawable() == null){

                String __single_group_sales_button_left = KGGiftStore.get().getConfig().baseImgSrc.single_group_sales_button_left();
                ImgLoader.load(ImgToUrl.keyToUrl(__single_group_sales_button_left))
                        .setCustomKey(__single_group_sales_button_left)
                        .size(mIvLeftArrow.getLayoutParams().width,mIvLeftArrow.getLayoutParams().height)
                        .error("android_asset://kg-gift-store/sdk__left_arrow_2.png")
                        .into(mIvLeftArrow);
            }
        }
        if (chainInfo.curGiftPkgIndex == chainInfo.giftPkgInfos.size() - 1) {
            mIvRightArrow.setVisibility(View.GONE);
        } else {
            mIvRightArrow.setVisibility(View.VISIBLE);
            if (mIvRightArrow.getDrawable() == null){
                String __single_group_sales_button_right = KGGiftStore.get().getConfig().baseImgSrc.single_group_sales_button_right();
                ImgLoader.load(ImgToUrl.keyToUrl(__single_group_sales_button_right))
                        .setCustomKey(__single_group_sales_button_right)
                        .size(mIvRightArrow.getLayoutParams().width,mIvRightArrow.getLayoutParams().height)
                        .error("android_asset://kg-gift-store/sdk__right_arrow_2.png")
                        .into(mIvRightArrow);
            }
        }
    }

    /**
     * Always 0 here: the panel reports no visible-item range.
     */
    @Override
    public int findFirstVisibleItemPosition() {
        return 0;
    }

    @Override
    public int findLastVisibleItemPosition() {
        return 0;
    }

    /**
     * Returns null rather than a set of visible indexes.
     */
    @Override
    public Set<Integer> findVisibleItemIndexSet() {
        return  null;
    }

    /**
     * Returns at once while mTabInfo is null, which covers a countdown tick before any data is
     * set. Remaining seconds are (endTime − synced server time) / 1000, truncated: 90,500 ms left
     * gives 90, which Util.conversion writes into the buffer.
     */
    private void handleTimeAndCount() {
        if (mTabInfo == null) return;

        timeAndCount.setLength(0);

        long time = KGGiftStore.get().getConfig().syncServerTime();
        int leftSecond = (int) ((mTabInfo.endTime - time) / 1000);
        Util.conversion(timeAndCount, leftSecond, Integer.MAX_VALUE);

        // The package's times hint is appended after two spaces only if the buffer already has
        // time text, so the line never begins with spaces.
        if (!mTabInfo.giftPkgChainInfos.isEmpty()) {
            GiftPkgChainInfo giftPkgChainInfo = mTabInfo.giftPkgChainInfos.get(0);
            GiftPkgInfo giftPkgInfo = giftPkgChainInfo.giftPkgInfos.get(giftPkgChainInfo.curGiftPkgIndex);
            if(!TextUtils.isEmpty(giftPkgInfo.timesHint())) {
                if (timeAndCount.length() > 0) timeAndCount.append("  ");
                timeAndCount.append(giftPkgInfo.timesHint());
            }
        }

        // The text is fitted to a fixed 260-unit width and the strip's 34-unit height, starting
        // from size 22 on every tick.
        int height = tv_time_and_count.getLayoutParams().height;
        tv_time_and_count.getPaint().setTextSize(KGGiftStore.realSizeF(22));
        TvUtil.autoFitText(tv_time_and_count, timeAndCount.toString(), KGGiftStore.realSize(260), height);
    }

    /**
     * Fixed type key for this panel: "single_group_sales".
     */
    @Override
    public String getActivityType() {
        return "single_group_sales";
    }

    /**
     * Resolves the same big_background key that updateUI loads into mIvBg in popup mode.
     */
    @Override
    public String getBgImagePath() {
        return ImgToUrl.keyToUrl(mTabInfo.big_background());
    }

    /**
     * The index lives on the shared chain object inside mTabInfo, so a chosen page survives
     * re-attach, because updateData reads it back. Bounds checks ignore clicks that would leave
     * the range [0, size − 1].
     */
    @Override
    public void onClick(View v) {
        GiftPkgChainInfo chainInfo = mTabInfo.giftPkgChainInfos.get(0);
        if (v == mIvLeftArrow) {
            if (chainInfo.curGiftPkgIndex > 0) {
                // After each step the adapter is refilled before updateUI, so item clicks and the
                // visible list both follow the new package.
                chainInfo.curGiftPkgIndex--;
                GiftPkgInfo giftPkgInfo = chainInfo.giftPkgInfos.get(chainInfo.curGiftPkgIndex);
                mPropsAdapter.updateAllData(giftPkgInfo.giftPkgItemInfos);
                mPropsAdapter.notifyDataSetChanged();
                handleTimeAndCount();
                updateUI();
            }

        } else if (v == mIvRightArrow) {
            if (chainInfo.curGiftPkgIndex < chainInfo.giftPkgInfos.size() - 1) {
                chainInfo.curGiftPkgIndex++;
                GiftPkgInfo giftPkgInfo = chainInfo.giftPkgInfos.get(chainInfo.curGiftPkgIndex);
                mPropsAdapter.updateAllData(giftPkgInfo.giftPkgItemInfos);
                mPropsAdapter.notifyDataSetChanged();
                handleTimeAndCount();
                updateUI();
            }

        } else if (mOnActivityViewClickListener != null) {
            mOnActivityViewClickListener.onClick(this,v, chainInfo.curGiftPkgIndex);
        }
    }
}
