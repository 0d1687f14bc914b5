/*
 * Builds one promotional card for a chain of gift packages and keeps it in step with the package
 * the player is browsing. The constructor builds the whole view tree once in initView. It places
 * most children relative to an invisible border view and loads artwork by config key, with a
 * bundled asset used when a load fails. updateData stores a GiftPkgChainInfo, loads the items of
 * the package at curGiftPkgIndex into the icon strip, and then calls updateUI to fill every text,
 * image and badge from that same package. The arrow buttons move curGiftPkgIndex and render the
 * card again. A self-reposting Runnable started on attach refreshes the countdown line once a
 * second until the view is detached.
 */
package com.lorlabex.giftstore.impl.views;

import static com.lorlabex.giftstore.KGGiftStore.realSize;
import static com.lorlabex.giftstore.KGGiftStore.realSizeF;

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

import com.lorlabex.giftstore.KGGiftStore;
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
import com.lorlabex.tools.widget.KGViewGroup;
import com.lorlabex.tools.widget.recyclerview.KGHolder;
import com.lorlabex.tools.widget.recyclerview.OnItemClickListener;

import kg.sdk.giftstore.R;

/**
 * Card view for a GiftPkgChainInfo; it acts as its own click listener for the two page arrows and
 * forwards any other click with the current package index.
 */
public class GroupGiftPkgViewImpl extends KGViewGroup implements
        View.OnClickListener {

    protected float scale = 1;
    private ImageView mIvBg;
    private GifImageView mIvBigBanner;
    private KGTextView mTvTitle;
    private TextView tv_slogan;
    private KGTextView mTvGold;
    public ImageView mIvLeftArrow, mIvRightArrow;
    protected KGActivityView.OnActivityViewClickListener mOnActivityViewClickListener;
    public RelativeLayout rl_price_parent;
    private TextView tv_current_price;
    private KGTextView tv_discount;
    private TextView tv_time_and_count, tv_free;
    private VoucherView voucherView;
    private ActivitySingleGiftPkgPropAdapter mPropsAdapter;
    /**
     * Null until updateData receives a non-null info. handleTimeAndCount checks for null, but
     * updateUI, showArrowIfNeed, onClick and the item click handler read it directly, so
     * updateData must come first. onClick changes curGiftPkgIndex on this object, so any other
     * holder of the same instance sees the new page.
     */
    protected GiftPkgChainInfo mTabInfo;
    private ImageView mIvHourglass;
    /**
     * Decides whether the nine-patch border and the big background image are loaded; initView
     * reads it, so it must be set before initView runs.
     */
    private boolean isPopup;
    /**
     * Countdown tick: renders the time line and then posts itself again 1000 ms later on the main
     * handler, for as long as the view is not detached. Once detached, the chain stops after the
     * current run.
     */
    private Runnable countdown = new Runnable() {
        @Override
        public void run() {
            handleTimeAndCount();
            if (!isDetached()) {
                ThreadPools.getInstance().getMainHandler().postDelayed(this, 1000L);
            }
        }
    };
    /**
     * Reused buffer for the countdown text. handleTimeAndCount empties it with setLength(0) on
     * every tick instead of allocating a new one.
     */
    private StringBuilder timeAndCount;

    /**
     * isPopup is assigned before initView because initView reads it to decide whether to load the
     * border image. timeAndCount is created afterwards, which works because it is used only by
     * handleTimeAndCount, and that method does nothing until mTabInfo is set.
     */
    public GroupGiftPkgViewImpl(boolean isPopup) {
        super(KGTools.getActivity());
        this.isPopup = isPopup;
        setIsAddToWindowManager(false);
        initView();
        setId(VTools.getId());
        timeAndCount = new StringBuilder();
    }

    /**
     * Builds the view and fills it in one step; a null info leaves every view empty, because
     * updateData ignores null.
     */
    public GroupGiftPkgViewImpl(GiftPkgChainInfo info, boolean isPopup) {
        this(isPopup);
        updateData(info);
    }

    /**
     * Lays out every child in design units scaled through realSize. Most children are pinned to
     * the top-left of borderNine with fixed margins, so moving or resizing borderNine moves the
     * whole card.
     */
    protected void initView() {
        // The card is 936 units wide, fills the parent's height and is inset 30 units from the
        // left.
        ViewGroup.MarginLayoutParams mlp = new ViewGroup.MarginLayoutParams(realSize(936), ViewGroup.LayoutParams.MATCH_PARENT);
        mlp.leftMargin = realSize(30);
        setLayoutParams(mlp);
        BaseImgSource baseImgSource = KGGiftStore.get().getConfig().baseImgSrc;

        RelativeLayout.LayoutParams layoutParams;
        View borderNine = new View(getContext());
        borderNine.setId(VTools.getId());
        // borderNine is 916 x 510 units and vertically centred in the card. It is the anchor that
        // the ALIGN rules below refer to, and it only gets an image in popup mode.
        layoutParams = new RelativeLayout.LayoutParams(realSize(910 + 6), realSize(500 + 10));
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL); // 缩放的中心点居中
        addView(borderNine, layoutParams);
        if (isPopup) {
            String bgUrl = baseImgSource.single_group_sales_background_border();
            ImgLoader.load(ImgToUrl.keyToUrl(bgUrl))
                     .setCustomKey(bgUrl)
                     .asDrawable()
                     .size(layoutParams.width, layoutParams.height)
                     .transformDrawable(new TransformTo9Patch(KGGiftStore.SCALE) {
                         // Both overrides mark one middle pixel as the stretchable span, so the
                         // corners and edges keep their size while the middle stretches; for a
                         // source 200 px wide, divOffset is 100 and the span is {100, 101}.
                         // getDivY does the same with the height.
                         @Override
                         public int[] getDivX(int widthOrigin) {
                             int divOffset = widthOrigin / 2;
                             return new int[]{divOffset, divOffset + 1};
                         }

                         @Override
                         public int[] getDivY(int heightOrigin) {
                             int divOffset = heightOrigin / 2;
                             return new int[]{divOffset, divOffset + 1};
                         }
                     })
                     .into(borderNine);
        }


        mIvBg = new ImageView(getContext());
        mIvBg.setId(VTools.getId());
        mIvBg.setScaleType(ImageView.ScaleType.FIT_XY);
        // The background is 910 x 504 units, inset 3 from the border's top-left. This leaves 3
        // units of border on each side: (916 - 910) / 2 = 3 and (510 - 504) / 2 = 3.
        layoutParams = new RelativeLayout.LayoutParams(realSize(900 + 10), realSize(494 + 10));
        layoutParams.leftMargin = layoutParams.topMargin = realSize(3);
        layoutParams.addRule(RelativeLayout.ALIGN_LEFT, borderNine.getId());
        layoutParams.addRule(RelativeLayout.ALIGN_TOP, borderNine.getId());
        addView(mIvBg, layoutParams);

        mIvBigBanner = new GifImageView(getContext());
        mIvBigBanner.setId(VTools.getId());
        mIvBigBanner.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // The banner is 536 units tall, which is taller than the 510-unit border. Its bottom is
        // aligned 7 units above the border's bottom, so its top sits 536 + 7 - 510 = 33 units
        // above the border. The negative right margin pushes it 20 units past the border's right
        // edge.
        layoutParams = new RelativeLayout.LayoutParams(realSize(440), realSize(536));
        layoutParams.addRule(RelativeLayout.ALIGN_RIGHT, borderNine.getId());
        layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, borderNine.getId());
        layoutParams.rightMargin = -realSize(20);
        layoutParams.bottomMargin = realSize(7);
        addView(mIvBigBanner, layoutParams);

        // [start] titles
        Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/CALISTB.TTF");
        // The bold face (typeface) is used for gold, discount and price; the regular face
        // (typefaceNro) is used for title and slogan.
        Typeface typefaceNro = Typeface.createFromAsset(getContext().getAssets(), "fonts/CALIST.TTF");
        mTvTitle = new KGTextView(getContext());
        mTvTitle.setId(VTools.getId());
        mTvTitle.setSingleLine();
        mTvTitle.setGravity(Gravity.LEFT | Gravity.BOTTOM);
        mTvTitle.setTextColor(Color.parseColor("#FFFFFECE"));
        mTvTitle.setKgShadowLayer(.5f,
                realSizeF(2), realSizeF(2), KGGiftStoreViewImpl.SHADOW_COLOR);
        mTvTitle.setTypeface(typefaceNro);
        layoutParams = new RelativeLayout.LayoutParams(realSize(540), realSize(45));
        layoutParams.addRule(RelativeLayout.ALIGN_TOP, borderNine.getId());
        layoutParams.addRule(RelativeLayout.ALIGN_LEFT, borderNine.getId());
        layoutParams.topMargin = realSize(35);
        layoutParams.leftMargin = realSize(30);
        addView(mTvTitle, layoutParams);

        tv_slogan = new TextView(getContext());
        tv_slogan.setId(VTools.getId());
        tv_slogan.setGravity(Gravity.LEFT | Gravity.TOP);
        tv_slogan.setMaxLines(2);
        tv_slogan.setTextColor(Color.parseColor("#FFDECDA6"));
        tv_slogan.setTypeface(typefaceNro);
        tv_slogan.setShadowLayer(0.5f, 0.5f, realSize(2), KGGiftStoreViewImpl.SHADOW_COLOR);
        tv_slogan.setLineSpacing(0, 1.2f);
        // The slogan reuses the title's 540-unit width and 30-unit left margin so both texts start
        // in the same column. It starts at 90, below the title's bottom edge at 35 + 45 = 80.
        layoutParams = new RelativeLayout.LayoutParams(mTvTitle.getLayoutParams().width, realSize(80));
        layoutParams.addRule(RelativeLayout.ALIGN_TOP, borderNine.getId());
        layoutParams.topMargin = realSize(90);
        layoutParams.leftMargin = ((ViewGroup.MarginLayoutParams) mTvTitle.getLayoutParams()).leftMargin;
        addView(tv_slogan, layoutParams);

        mTvGold = new KGTextView(getContext());
        mTvGold.setId(VTools.getId());
        mTvGold.setSingleLine();
        mTvGold.setTypeface(typeface);
        mTvGold.setGravity(Gravity.CENTER);
        mTvGold.setTextColor(Color.rgb(255, 192, 42));
        mTvGold.setKgShadowLayer(0.5f, 0.5f, realSizeF(2), KGGiftStoreViewImpl.SHADOW_COLOR);
        layoutParams = new RelativeLayout.LayoutParams(realSize(330), realSize(45));
        layoutParams.addRule(RelativeLayout.ALIGN_TOP, borderNine.getId());
        layoutParams.addRule(RelativeLayout.ALIGN_LEFT, borderNine.getId());
        layoutParams.leftMargin = realSize(88);
        layoutParams.topMargin = realSize(175);
        addView(mTvGold, layoutParams);

        int[] mt_gold = {Color.rgb(255, 246, 54), Color.rgb(255, 192, 42)};
        float[] mt_ratio = {0.0F, 0.65F};
        // The gradient runs vertically over the 45-unit height of the gold text, from bright
        // yellow at the top to orange at 65%. CLAMP holds the orange below that point.
        Shader shader = new LinearGradient(0, 0, 0, layoutParams.height, mt_gold, mt_ratio, Shader.TileMode.CLAMP);
        mTvGold.setKgShader(shader);
        // [end] titles

        int propLength = realSize(78);
        int propDivider = realSize(12);
        int leftPadding = realSize(15);
        int rightPadding = realSize(35);
        int verticalPadding = realSize(25);
        InterceptTouchRecyclerView mRecyclerView = new InterceptTouchRecyclerView(getContext());
        mRecyclerView.setId(VTools.getId());
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setItemAnimator(null);
        mRecyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        mRecyclerView.setPadding(leftPadding, verticalPadding, rightPadding, verticalPadding);
        // The width fits 4.75 icons plus 4 dividers plus the paddings: 78 × 4.75 + 12 × 4 + 15 +
        // 35 is about 468 units, so a fifth icon shows partly. The height is one 78-unit icon plus
        // 25 units of padding above and below, 128 in all.
        layoutParams = new RelativeLayout.LayoutParams((int) (propLength * 4.75F + propDivider * 4) + leftPadding + rightPadding, propLength + verticalPadding * 2);
        layoutParams.addRule(RelativeLayout.ALIGN_TOP, borderNine.getId());
        layoutParams.addRule(RelativeLayout.ALIGN_LEFT, borderNine.getId());
        layoutParams.leftMargin = realSize(15);
        layoutParams.topMargin = realSize(215);
        addView(mRecyclerView, layoutParams);

        String giftBgKey = baseImgSource.single_group_sales_gift_background_0();
        // The strip's background image is loaded straight into the RecyclerView, sized to the
        // strip, with a bundled icon background as the fallback.
        ImgLoader.load(ImgToUrl.keyToUrl(giftBgKey))
                 .setCustomKey(giftBgKey)
                 .asDrawable()
                 .size(layoutParams.width, layoutParams.height)
                 .error("android_asset://kg-gift-store/sdk__gift_icon_bg.png")
                 .into(mRecyclerView);
        mRecyclerView.addItemDecoration(new RecyclerViewDivider(propDivider));
        // Each item cell is 78 x 78 units, the same propLength used in the width above.
        mPropsAdapter = new ActivitySingleGiftPkgPropAdapter(propLength, propLength);
        mRecyclerView.setAdapter(mPropsAdapter);
        mPropsAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(KGHolder holder, final View view, final int position) {
                // Opens the item detail next to the tapped icon. The anchor x is moved from the
                // icon's left edge to its right edge, and y stays at the icon's top. The item is
                // read from the current package in mTabInfo, the same list that updateData and
                // onClick give to the adapter, so position matches it.
                ViewGroup activityView = KGTools.getActivityContentView(KGTools.getActivity());
                int[] location = new int[2];
                view.getLocationInWindow(location);
                int offsetX = location[0] + view.getWidth();
                location[0] = offsetX;
                Util.showPropDetailsView(activityView, location, mTabInfo.giftPkgInfos.get(mTabInfo.curGiftPkgIndex).giftPkgItemInfos.get(position));
            }
        });

        // mIvLeftBottom holds the discount badge image. tv_discount is laid over the same 114 x 80
        // box, placed by ALIGN_LEFT and ALIGN_TOP against it, and rotated -20 degrees.
        ImageView mIvLeftBottom = new ImageView(getContext());
        mIvLeftBottom.setId(VTools.getId());
        mIvLeftBottom.setScaleType(ImageView.ScaleType.FIT_XY);

        tv_discount = new KGTextView(getContext());
        tv_discount.setId(VTools.getId());
        tv_discount.setGravity(Gravity.CENTER);
        tv_discount.setSingleLine();
        tv_discount.setRotation(-20);
        tv_discount.setTypeface(typeface);
        tv_discount.setTextColor(Color.rgb(255, 185, 110));
        tv_discount.setKgShadowLayer(0.5f, 0.5f, realSizeF(2), KGGiftStoreViewImpl.SHADOW_COLOR);

        int mt_w = realSize(114), mt_h = realSize(80), mt_p = realSize(10);
        String smallDisCountBG = baseImgSource.single_group_sales_discount_background();
        ImgLoader.load(ImgToUrl.keyToUrl(smallDisCountBG))
                 .setCustomKey(smallDisCountBG)
                 .size(mt_w, mt_h)
                 .into(mIvLeftBottom);
        layoutParams = new RelativeLayout.LayoutParams(mt_w, mt_h);
        layoutParams.addRule(RelativeLayout.ALIGN_TOP, borderNine.getId());
        layoutParams.addRule(RelativeLayout.ALIGN_LEFT, borderNine.getId());
        layoutParams.leftMargin = realSize(430);
        layoutParams.topMargin = realSize(145);
        addView(mIvLeftBottom, layoutParams);

        layoutParams = new RelativeLayout.LayoutParams(mt_w, mt_h);
        layoutParams.addRule(RelativeLayout.ALIGN_LEFT, mIvLeftBottom.getId());
        layoutParams.addRule(RelativeLayout.ALIGN_TOP, mIvLeftBottom.getId());
        addView(tv_discount, layoutParams);

        int[] mt_discount = {Color.rgb(255, 255, 162), Color.rgb(255, 185, 110)};
        float[] discountRatio = {0.0F, 0.3F};
        // The badge gradient spans the badge height minus 10 units, going from pale yellow to
        // orange by 30%.
        shader = new LinearGradient(0, 0, 0, layoutParams.height - mt_p, mt_discount, discountRatio, Shader.TileMode.CLAMP);
        tv_discount.setKgShader(shader);

        // This 450 x 68 row sits 20 units below the icon strip. It holds the two arrows at its
        // edges and the price button in its centre.
        RelativeLayout rl_container = new RelativeLayout(getContext());
        rl_container.setId(VTools.getId());
        layoutParams = new RelativeLayout.LayoutParams(realSize(450), realSize(68));
        layoutParams.addRule(RelativeLayout.BELOW, mRecyclerView.getId());
        layoutParams.topMargin = realSize(20);
        layoutParams.leftMargin = realSize(25);
        addView(rl_container, layoutParams);

        // Each arrow is a 61-unit square with 10 units of padding, so its image draws in about 41
        // units. No image is loaded here; showArrowIfNeed loads it the first time the arrow is
        // shown.
        RelativeLayout.LayoutParams mt_arrow_l = new RelativeLayout.LayoutParams(realSize(61), realSize(61));
        int mt_padding = realSize(10);
        mt_arrow_l.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        mt_arrow_l.addRule(RelativeLayout.CENTER_VERTICAL); // 缩放的中心点居中
        mIvLeftArrow = new ImageView(getContext());
        mIvLeftArrow.setId(VTools.getId());
        mIvLeftArrow.setScaleType(ImageView.ScaleType.FIT_XY);
        mIvLeftArrow.setPadding(mt_padding, mt_padding, mt_padding, mt_padding);
        rl_container.addView(mIvLeftArrow, mt_arrow_l);
        // Both arrows share this view as their listener; onClick tells them apart by reference.
        mIvLeftArrow.setOnClickListener(this);

        RelativeLayout.LayoutParams mt_arrow_r = new RelativeLayout.LayoutParams(realSize(61), realSize(61));
        mt_arrow_r.addRule(RelativeLayout.CENTER_VERTICAL); // 缩放的中心点居中
        mt_arrow_r.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        mIvRightArrow = new ImageView(getContext());
        mIvRightArrow.setId(VTools.getId());
        mIvRightArrow.setScaleType(ImageView.ScaleType.FIT_XY);
        mIvRightArrow.setPadding(mt_padding, mt_padding, mt_padding, mt_padding);
        rl_container.addView(mIvRightArrow, mt_arrow_r);
        mIvRightArrow.setOnClickListener(this);

        // [start] 当前价格面板
        rl_price_parent = new RelativeLayout(getContext());
        rl_price_parent.setId(VTools.getId());
        // The price button is 325 x 65 units, centred in the row, and gets the button background
        // image with a bundled fallback.
        RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(realSize(325), realSize(65));
        layoutParams2.addRule(RelativeLayout.CENTER_IN_PARENT);
        rl_container.addView(rl_price_parent, layoutParams2);

        String bgKey = baseImgSource.single_group_sales_button_bg();
        ImgLoader.load(ImgToUrl.keyToUrl(bgKey))
                 .setCustomKey(bgKey)
                 .asDrawable()
                 .error("android_asset://kg-gift-store/sdk__big_btn.png")
                 .size(layoutParams2.width, layoutParams2.height)
                 .into(rl_price_parent);

        // tv_current_price and tv_free share the button; updateUI keeps exactly one of them
        // visible, depending on isFree().
        tv_current_price = new TextView(getContext());
        tv_current_price.setSingleLine();
        tv_current_price.setGravity(Gravity.CENTER);
        tv_current_price.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSizeF(30));
        tv_current_price.setTextColor(Color.rgb(253, 246, 229));
        tv_current_price.setShadowLayer(0.5f, 0.5f, realSizeF(2), KGGiftStoreViewImpl.SHADOW_COLOR);
        tv_current_price.setTypeface(typeface);

        // The width argument reads layoutParams2.width before the variable is reassigned, so the
        // price text gets the button's full 325 units.
        layoutParams2 = new RelativeLayout.LayoutParams(layoutParams2.width, realSize(65));
        layoutParams2.addRule(RelativeLayout.CENTER_VERTICAL); // 缩放的中心点居中
        rl_price_parent.addView(tv_current_price, layoutParams2);

        tv_free = new TextView(getContext());
        tv_free.setSingleLine();
        tv_free.setGravity(Gravity.CENTER);
        tv_free.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSizeF(30));
        tv_free.setTextColor(Color.rgb(253, 246, 229));
        tv_free.setShadowLayer(0.5f, 0.5f, realSizeF(2), KGGiftStoreViewImpl.SHADOW_COLOR);

        RelativeLayout.LayoutParams layoutParams3 = new RelativeLayout.LayoutParams(realSize(305), realSize(42));
        layoutParams3.addRule(RelativeLayout.CENTER_IN_PARENT);
        rl_price_parent.addView(tv_free, layoutParams3);

        // The voucher badge is pinned to the row's top-right, then moved 60 units up and 50 units
        // left so it overlaps the top of the button area.
        voucherView = new VoucherView(getContext(), realSize(92), realSize(99));
        voucherView.setId(VTools.getId());
        RelativeLayout.LayoutParams vouvherParams = new RelativeLayout.LayoutParams(realSize(92), realSize(99));
        vouvherParams.addRule(RelativeLayout.ALIGN_TOP, rl_container.getId());
        vouvherParams.addRule(RelativeLayout.ALIGN_RIGHT, rl_container.getId());
        vouvherParams.topMargin = -realSize(60);
        vouvherParams.rightMargin = realSize(50);
        addView(voucherView, vouvherParams);

        // This row gets no id, since no other view is positioned against it.
        RelativeLayout rl_timeandgift = new RelativeLayout(getContext());

        layoutParams = new RelativeLayout.LayoutParams(rl_container.getLayoutParams().width, realSize(34));
        layoutParams.addRule(RelativeLayout.ALIGN_LEFT, rl_container.getId());
        layoutParams.addRule(RelativeLayout.BELOW, rl_container.getId());
        layoutParams.topMargin = realSize(10);
        addView(rl_timeandgift, layoutParams);

        tv_time_and_count = new TextView(getContext());
        tv_time_and_count.setId(VTools.getId());
        tv_time_and_count.setSingleLine();
        tv_time_and_count.setGravity(Gravity.CENTER);
        tv_time_and_count.setTextColor(Color.rgb(246, 157, 51));
        // The countdown text wraps its content and stays centred, so its width follows the text.
        // The hourglass is placed LEFT_OF it, so the pair shifts together as the text changes
        // length.
        layoutParams3 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, realSize(34));
        layoutParams3.addRule(RelativeLayout.CENTER_IN_PARENT);
        rl_timeandgift.addView(tv_time_and_count, layoutParams3);

        mIvHourglass = new ImageView(getContext());
        // layoutParams.height is still the row's 34 units here, so the hourglass is a 34 x 34
        // square.
        layoutParams = new RelativeLayout.LayoutParams(layoutParams.height, layoutParams.height);
        layoutParams.addRule(RelativeLayout.LEFT_OF, tv_time_and_count.getId());
        rl_timeandgift.addView(mIvHourglass, layoutParams);
        String hourGlassIcon = baseImgSource.single_group_sales_time_hourglass();
        ImgLoader.load(ImgToUrl.keyToUrl(hourGlassIcon))
                 .setCustomKey(hourGlassIcon)
                 .error("android_asset://kg-gift-store/sdk__hourglass_icon.png")
                 .size(layoutParams.width, layoutParams.height)
                 .into(mIvHourglass);
    }

    /**
     * Any pending tick is removed before running one right away. Without this, attaching the view
     * a second time would start a second one-second chain next to the first.
     */
    @Override
    protected void onAttached() {
        ThreadPools.getInstance().getMainHandler().removeCallbacks(countdown);
        countdown.run();
    }

    /**
     * A null info is ignored and the old content stays. curGiftPkgIndex must be a valid index into
     * giftPkgInfos, because the items of that package are loaded into the adapter before updateUI
     * renders the rest.
     */
    public void updateData(GiftPkgChainInfo info) {
        if (info != null) {
            mTabInfo = info;
            mPropsAdapter.updateAllData(mTabInfo.giftPkgInfos.get(mTabInfo.curGiftPkgIndex).giftPkgItemInfos);
            mPropsAdapter.notifyDataSetChanged();
            updateUI();
        }
    }

    /**
     * Renders the package at mTabInfo.curGiftPkgIndex and needs mTabInfo to be set. The countdown
     * line is filled first, then images, texts, badges and arrows.
     */
    public void updateUI() {
        handleTimeAndCount();
        // The big background is loaded only in popup mode, matching the border loaded in initView.
        if (isPopup) {
            String bgUrl = big_background();
            ImgLoader.load(ImgToUrl.keyToUrl(bgUrl))
                     .setCustomKey(bgUrl)
                     .error("android_asset://kg-gift-store/sdk__def_single_gift_pkg_bg.png")
                     .size(mIvBg.getLayoutParams().width, mIvBg.getLayoutParams().height)
                     .into(mIvBg);
        }

        String imgbanner = single_group_sales_package_background();
        ImgLoader.load(ImgToUrl.keyToUrl(imgbanner))
                 .setCustomKey(imgbanner)
                 .asGif()
                 .size(mIvBigBanner.getLayoutParams().width, mIvBigBanner.getLayoutParams().height)
                 .into(mIvBigBanner);

        // The paint size is reset to its base value before each fit, so TvUtil always fits from
        // the same starting size into the view's width and height.
        mTvTitle.getPaint().setTextSize(realSizeF(34));
        ViewGroup.LayoutParams layoutParams = mTvTitle.getLayoutParams();
        TvUtil.autoFitText(mTvTitle, mTabInfo.name, layoutParams.width, layoutParams.height);

        tv_slogan.getPaint().setTextSize(realSizeF(24));
        layoutParams = tv_slogan.getLayoutParams();
        TvUtil.autoFitMoreLine(tv_slogan, mTabInfo.slogan, layoutParams.width, layoutParams.height);

        GiftPkgInfo current_giftpkg = mTabInfo.giftPkgInfos.get(mTabInfo.curGiftPkgIndex);
        String icon_coupon = KGGiftStore.get().getConfig().getCouponIcon(current_giftpkg.getPayId());

        // The voucher badge shows only when all three hold: the chain is flagged as a coupon, the
        // config has an icon for the package's pay id, and the package is not free. Otherwise it
        // is GONE.
        if (mTabInfo.isCoupon && !TextUtils.isEmpty(icon_coupon) && !current_giftpkg.isFree()) {
            voucherView.setVisibility(View.VISIBLE);
            voucherView.setVoucher(icon_coupon);
        } else {
            voucherView.setVisibility(View.GONE);
        }

        // The gold line is hidden for the exact string "0" and for null or empty, since
        // TextUtils.isEmpty treats null as empty. A value such as "0.0" would still be shown.
        // INVISIBLE rather than GONE keeps its space in the layout.
        if (!"0".equals(current_giftpkg.gold)
                && !TextUtils.isEmpty(current_giftpkg.gold)) {
            CharSequence gold = UIUtil.getText(getContext(), R.string.kg_gift_store__gold);
            // The gold label plus " +" is passed to Util.formatGold together with the amount.
            String goldTxt = Util.formatGold(current_giftpkg.gold, gold + " +");
            ViewGroup.LayoutParams vp = mTvGold.getLayoutParams();
            mTvGold.getPaint().setTextSize(realSizeF(35));
            TvUtil.autoFitText(mTvGold, goldTxt, vp.width, vp.height);
            if (mTvGold.getVisibility() != View.VISIBLE)
                mTvGold.setVisibility(View.VISIBLE);
        } else {
            if (mTvGold.getVisibility() == View.VISIBLE)
                mTvGold.setVisibility(View.INVISIBLE);
        }
        // A free package shows the free text in place of the price and a "HOT" badge. A paid one
        // shows the discount with a percent sign, for example discount "30" becomes "30%", and
        // fits the price as HTML.
        if (current_giftpkg.isFree()) {
            tv_current_price.setVisibility(View.GONE);
            tv_free.setVisibility(View.VISIBLE);
            tv_discount.getPaint().setTextSize(realSizeF(25));
            layoutParams = tv_discount.getLayoutParams();
            TvUtil.autoFitText(tv_discount, "HOT", layoutParams.width, layoutParams.height);

            layoutParams = tv_free.getLayoutParams();
            TvUtil.autoFitText(tv_free, current_giftpkg.free(), layoutParams.width, layoutParams.height);
        } else {
            tv_current_price.setVisibility(View.VISIBLE);
            tv_free.setVisibility(View.GONE);
            tv_discount.getPaint().setTextSize(realSizeF(25));
            layoutParams = tv_discount.getLayoutParams();
            TvUtil.autoFitText(tv_discount, current_giftpkg.discount + "%", layoutParams.width, layoutParams.height);

            layoutParams = tv_current_price.getLayoutParams();
            tv_current_price.getPaint().setTextSize(realSizeF(30));
            TvUtil.autoFitHtml(tv_current_price, current_giftpkg.priceSpanned(), layoutParams.width, layoutParams.height);
        }

        showArrowIfNeed(mTabInfo);

    }

    /**
     * With isPageTurn 0 both arrows are hidden. Otherwise the left arrow is hidden on the first
     * package and the right arrow on the last. With 3 packages: index 0 shows only right, index 1
     * shows both, index 2 shows only left. With 1 package, index 0 is both first and last, so both
     * are hidden.
     */
    private void showArrowIfNeed(GiftPkgChainInfo info) {
        if (info.isPageTurn == 0) {
            mIvLeftArrow.setVisibility(View.GONE);
            mIvRightArrow.setVisibility(View.GONE);
        } else {
            if (info.curGiftPkgIndex == 0) {
                mIvLeftArrow.setVisibility(View.GONE);
            } else {
                mIvLeftArrow.setVisibility(View.VISIBLE);
                // The image is loaded only while the arrow has no drawable, so later page turns
                // reuse the loaded image.
                if (mIvLeftArrow.getDrawable() == null) {
                    String left = KGGiftStore.get().getConfig().baseImgSrc.single_group_sales_button_left();
                    ImgLoader.load(ImgToUrl.keyToUrl(left))
                             .setCustomKey(left)
                             .size(mIvLeftArrow
                                     .getLayoutParams().width, mIvLeftArrow.getLayoutParams().height)
                             .error("android_asset://kg-gift-store/sdk__left_arrow_2.png")
                             .into(mIvLeftArrow);
                }
            }
            if (info.curGiftPkgIndex == info.giftPkgInfos.size() - 1) {
                mIvRightArrow.setVisibility(View.GONE);
            } else {
                mIvRightArrow.setVisibility(View.VISIBLE);
                if (mIvRightArrow.getDrawable() == null) {
                    String right = KGGiftStore.get().getConfig().baseImgSrc.single_group_sales_button_right();
                    ImgLoader.load(ImgToUrl.keyToUrl(right))
                             .setCustomKey(right)
                             .size(mIvRightArrow
                                     .getLayoutParams().width, mIvRightArrow.getLayoutParams().height)
                             .error("android_asset://kg-gift-store/sdk__right_arrow_2.png")
                             .into(mIvRightArrow);
                }
            }
        }
    }

    /**
     * Remaining seconds are (endTime - server time) / 1000, cut toward zero by the integer
     * division; an end 90,500 ms away gives 90. Util.conversion writes them into the buffer, and
     * the hourglass is shown only when it wrote something. The current package's times hint is
     * then appended, after two spaces if a time is already present. The result is fitted into 260
     * x 34 units from a base size of 22.
     */
    private void handleTimeAndCount() {
        if (mTabInfo != null) {
            timeAndCount.setLength(0);
            long time = KGGiftStore.get().getConfig().syncServerTime();
            int sec = (int) ((mTabInfo.endTime - time) / 1000);
            Util.conversion(timeAndCount, sec, Integer.MAX_VALUE);

            if (timeAndCount.length() == 0) {
                if (mIvHourglass.getVisibility() == View.VISIBLE)
                    mIvHourglass.setVisibility(View.INVISIBLE);
            } else if (timeAndCount.length() > 0) {
                if (mIvHourglass.getVisibility() != View.VISIBLE)
                    mIvHourglass.setVisibility(View.VISIBLE);
            }

            GiftPkgInfo currentGiftPkgInfo = mTabInfo.giftPkgInfos.get(mTabInfo.curGiftPkgIndex);
            if (!TextUtils.isEmpty(currentGiftPkgInfo.timesHint())) {
                if (timeAndCount.length() > 0) {
                    timeAndCount.append("  ");
                }
                timeAndCount.append(currentGiftPkgInfo.timesHint());
            }

            int lParams = tv_time_and_count.getLayoutParams().height;
            tv_time_and_count.getPaint().setTextSize(realSizeF(22));
            TvUtil.autoFitText(tv_time_and_count, timeAndCount.toString(), realSize(260), lParams);
        }
    }

    /**
     * An arrow at its limit does nothing. Otherwise the index is moved by one on the shared info,
     * the adapter gets that package's items, and the card is rendered again. Any other view is
     * forwarded to the listener, if one is set, with the current index.
     */
    @Override
    public void onClick(View v) {
        GiftPkgChainInfo info = mTabInfo;
        if (v == mIvLeftArrow) {
            if (info.curGiftPkgIndex <= 0) {

            } else {
                info.curGiftPkgIndex--;

                mPropsAdapter.updateAllData(info.giftPkgInfos.get(info.curGiftPkgIndex).giftPkgItemInfos);
                mPropsAdapter.notifyDataSetChanged();
                handleTimeAndCount();
                updateUI();
            }

        } else if (v == mIvRightArrow) {
            if (info.curGiftPkgIndex >= info.giftPkgInfos.size() - 1) {

            } else {
                info.curGiftPkgIndex++;

                mPropsAdapter.updateAllData(info.giftPkgInfos.get(info.curGiftPkgIndex).giftPkgItemInfos);
                mPropsAdapter.notifyDataSetChanged();
                handleTimeAndCount();
                updateUI();
            }

        } else {
            if (mOnActivityViewClickListener != null) {
                mOnActivityViewClickListener.onClick(this, v, info.curGiftPkgIndex);
            }
        }
    }

    /**
     * Returns the "big_bg" entry of the chain's image map, or null when the chain has no map.
     */
    public String big_background() {
        return mTabInfo.imgSrc == null ? null : mTabInfo.imgSrc.get("big_bg");
    }

    /**
     * Returns the "big_banner" entry of the chain's image map, or null when the chain has no map.
     */
    public String single_group_sales_package_background() {
        return mTabInfo.imgSrc == null ? null : mTabInfo.imgSrc.get("big_banner");
    }

}
