/*
 * Builds, in code, a fixed-size home-page panel that shows one selected gift package chain from a
 * TabInfo. The left side holds a title, a banner, a gold amount and a horizontal item list, with a
 * price button flanked by page arrows. The right side holds a vertical list of all chains.
 * updateData only stores data, and updateUI (run on attach) redraws the selected chain and rebinds
 * the list. The chain list click and both arrow clicks share the updateGiftChain refresh path. A
 * self-rescheduling runnable refreshes the time and count hint once per second until detach.
 */
package com.lorlabex.giftstore.impl.views.homepage;

import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Rect;
import android.graphics.Shader;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorlabex.giftstore.KGGiftStore;
import com.lorlabex.giftstore.data.GiftPkgChainInfo;
import com.lorlabex.giftstore.data.GiftPkgInfo;
import com.lorlabex.giftstore.data.TabInfo;
import com.lorlabex.giftstore.impl.KGGiftStoreViewImpl;
import com.lorlabex.giftstore.impl.adapter.PropsAdapter;
import com.lorlabex.giftstore.impl.adapter.homepage.GiftPackAdapter;
import com.lorlabex.giftstore.impl.views.component.DiscountView;
import com.lorlabex.giftstore.impl.views.component.VoucherView;
import com.lorlabex.giftstore.utils.BiUtil;
import com.lorlabex.giftstore.utils.GiftImgLoader;
import com.lorlabex.giftstore.utils.TypefaceManager;
import com.lorlabex.giftstore.utils.Util;
import com.lorlabex.giftstore.views.KGCommonActivityView;
import com.lorlabex.giftstore.views.KGGiftStoreView;
import com.lorlabex.giftstore.impl.views.KGTextView;
import com.lorlabex.tools.KGWindowManager;
import com.lorlabex.tools.ThreadUtil;
import com.lorlabex.tools.VTools;
import com.lorlabex.tools.imgloader.ImgLoader;
import com.lorlabex.tools.widget.recyclerview.KGHolder;
import com.lorlabex.tools.widget.recyclerview.OnItemClickListener;

import java.util.Set;

/**
 * The view is its own click listener, so the two arrows and the price button share onClick, which
 * tells them apart by reference.
 */
public class KGHomePageActivityView extends KGCommonActivityView
        implements View.OnClickListener {

    private ImageView bannerIv;
    private TextView goldTv;
    private TextView giftPackTitleTv;
    private DiscountView discountView;
    private KGTextView giftTitleTv;
    public  TextView    priceTv;
    private TextView    timeTv;
    private ImageView   iv_left_arrow;
    private ImageView   iv_right_arrow;
    /**
     * propsAdapter lists the items of the currently shown package, and giftPackAdapter holds one
     * row per chain; both get new data and a new item listener on every refresh.
     */
    private PropsAdapter   propsAdapter;
    private GiftPackAdapter giftPackAdapter;
    private VoucherView voucherView;


    /**
     * Index into mTabInfo.giftPkgChainInfos. updateData resets it to 0 when the new data no longer
     * contains this index.
     */
    private int selectChainIndex = 0;

    // Refreshes the countdown / remaining-times hint once per second while there is something to show
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            // Each tick re-reads the selected chain and its current package, so a tick queued
            // before a selection change still reads the current selection.
            GiftPkgChainInfo info = mTabInfo.giftPkgChainInfos.get(selectChainIndex);
            GiftPkgInfo      data = info.giftPkgInfos.get(info.curGiftPkgIndex);

            // The tick reschedules itself only while handleTimeAndCount reports visible text; once
            // it returns false the loop stays stopped until handleTimeView runs again.
            if (handleTimeAndCount(data, info.endTime)) {
                ThreadUtil.runOnUI(mRunnable, 1_000L);
            }
        }
    };

    /**
     * One buffer is reused for every tick; handleTimeAndCount clears it with setLength(0) before
     * building new text.
     */
    private StringBuilder timeAndCount = new StringBuilder();

    public KGHomePageActivityView(TabInfo data, String theme, int i) {
        super(data, theme, i);
        setId(VTools.getId());
    }


    @Override
    protected void initView(int theme) {
        // The panel itself is sized through KGGiftStore.realSize and centered in its parent; most
        // children size themselves with the inherited realSizeSelf helpers.
        int realSize = KGGiftStore.realSize(920);
        int realSize1 = KGGiftStore.realSize(570);
        LayoutParams    kgHomePageViewLp = new LayoutParams(realSize, realSize1);
        kgHomePageViewLp.addRule(RelativeLayout.CENTER_IN_PARENT);
        setLayoutParams(kgHomePageViewLp);

        ImageView shengzhuIv = new ImageView(getContext());
        shengzhuIv.setId(VTools.getId());
        LayoutParams sZLp = new LayoutParams(realSizeSelf(400), realSizeSelf(380));
        sZLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        sZLp.leftMargin = realSizeSelf(30);
        addView(shengzhuIv, sZLp);
        ImgLoader.load("android_asset://kg-gift-store/homepage/banner_bg.png").into(shengzhuIv);

        giftTitleTv = new KGTextView(getContext());
        giftTitleTv.setId(VTools.getId());
        giftTitleTv.setSingleLine();
        giftTitleTv.setTextColor(Color.parseColor("#FFDB6E"));
        giftTitleTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSizeFSelf(32));
        LayoutParams    tipKGTextViewLp = new LayoutParams(LayoutParams.WRAP_CONTENT, realSizeSelf(40));
        // The gradient runs from y=0 to the title row's fixed height of realSizeSelf(40), so the
        // vertical colour blend spans exactly one line of text; CLAMP holds the end colours
        // outside that range.
        LinearGradient  lg              = new LinearGradient(0, 0, 0, tipKGTextViewLp.height, Color.parseColor("#ffff3a"), Color.parseColor("#e1b421"), Shader.TileMode.CLAMP);
        giftTitleTv.setKgShader(lg);
        giftTitleTv.setKgShadowLayer(1, 1, 1, KGGiftStoreViewImpl.SHADOW_COLOR);
        tipKGTextViewLp.addRule(RelativeLayout.ALIGN_PARENT_TOP);

        addView(giftTitleTv, tipKGTextViewLp);

        bannerIv = new ImageView(getContext());
        bannerIv.setId(VTools.getId());
        LayoutParams bannerLp = new LayoutParams(realSizeSelf(261), realSizeSelf(251));
        bannerLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        // RelativeLayout rules refer to sibling ids, which is why each referenced view gets
        // VTools.getId() before a rule such as BELOW uses it.
        bannerLp.addRule(RelativeLayout.BELOW, giftTitleTv.getId());
        bannerLp.leftMargin = realSizeFSelf(100);
        addView(bannerIv, bannerLp);


        RelativeLayout propsLayout = new RelativeLayout(getContext());
        propsLayout.setId(VTools.getId());
        LayoutParams propsLayoutLp = new LayoutParams(realSizeSelf(518), realSizeSelf(153));
        propsLayoutLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // A bottom margin of 116 matches the 116-high bottom bar that is also aligned to the
        // parent bottom, so this box sits directly on top of that bar.
        propsLayoutLp.bottomMargin = realSizeSelf(116);
        addView(propsLayout, propsLayoutLp);
        propsLayout.setBackgroundColor(Color.parseColor("#4D000000"));

        ImageView spIv = new ImageView(getContext());
        spIv.setId(VTools.getId());
        LayoutParams spIvLp = new LayoutParams(realSizeSelf(48), realSizeSelf(37));
        spIvLp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        spIvLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        spIvLp.topMargin = realSizeSelf(15);
        spIvLp.leftMargin = realSizeSelf(30);
        propsLayout.addView(spIv, spIvLp);
        ImgLoader.load("android_asset://kg-gift-store/sdk__icon_small_gold.png").into(spIv);


        goldTv = new TextView(getContext());
        goldTv.setId(VTools.getId());
        goldTv.setSingleLine();
        goldTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSizeFSelf(24));
        goldTv.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        goldTv.setTypeface(TypefaceManager.getCalistBFont());
        goldTv.setTextColor(Color.parseColor("#FFFECE"));
        LayoutParams goldTvLp = new LayoutParams(LayoutParams.WRAP_CONTENT, realSizeSelf(37));
        goldTvLp.addRule(RelativeLayout.RIGHT_OF, spIv.getId());
        goldTvLp.addRule(RelativeLayout.ALIGN_TOP, spIv.getId());

        propsLayout.addView(goldTv, goldTvLp);

        //add recycleView
        RecyclerView propsRv = new RecyclerView(getContext());
        propsRv.setNestedScrollingEnabled(false);
        propsRv.setItemAnimator(null);

        propsRv.setOverScrollMode(View.OVER_SCROLL_NEVER);
        RecyclerView.LayoutManager propsLm = new LinearLayoutManager(getContext(),
                RecyclerView.HORIZONTAL,
                false);
        propsRv.setLayoutManager(propsLm);
        LayoutParams propsRvlp = new LayoutParams(realSizeSelf(450),
                realSizeSelf(72));
        propsRvlp.addRule(RelativeLayout.BELOW, spIv.getId());
        propsRvlp.addRule(RelativeLayout.ALIGN_LEFT, spIv.getId());
        // Each item cell is 70 by 70 inside a strip 450 wide and 72 high.
        propsAdapter = new PropsAdapter(realSizeSelf(70), realSizeSelf(70));

        propsLayout.addView(propsRv, propsRvlp);
        propsRv.setAdapter(propsAdapter);

        //item装饰
        propsRv.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                // Every item except the last gets a 16-unit gap on its right. With 4 items,
                // positions 0 to 2 get the gap and position 3 gets none, so the strip has no
                // trailing space.
                if (parent.getChildAdapterPosition(view) < state.getItemCount() - 1) {
                    outRect.set(0, 0, realSizeSelf(16), 0);
                } else {
                    outRect.set(0, 0, 0, 0);
                }
            }
        });

        //折扣
        discountView = new DiscountView(getContext());
        discountView.setId(VTools.getId());
        discountView.setBackground("");
        LayoutParams    layoutParams = new LayoutParams(realSizeSelf(152), realSizeSelf(150));
        layoutParams.addRule(RelativeLayout.ALIGN_TOP, propsLayout.getId());
        layoutParams.addRule(RelativeLayout.ALIGN_RIGHT, propsLayout.getId());
        // The negative margins lift the discount badge 80 units above the props box top and push
        // it 20 units past its right edge, so it overlaps the box corner.
        layoutParams.topMargin = -(realSizeSelf(80));
        layoutParams.rightMargin = -realSizeSelf(20);
        addView(discountView, layoutParams);


        //右边
        RelativeLayout giftPackLayout = new RelativeLayout(getContext());
        giftPackLayout.setId(VTools.getId());
        giftPackLayout.setBackgroundColor(Color.parseColor("#4D000000"));
        // A height of -1 is LayoutParams.MATCH_PARENT, so the chain column fills the panel height.
        LayoutParams giftPacklp = new LayoutParams(realSizeSelf(330), -1);
        giftPacklp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        addView(giftPackLayout, giftPacklp);

        giftPackTitleTv = new TextView(getContext());
        giftPackTitleTv.setSingleLine();
        giftPackTitleTv.setTextColor(Color.parseColor("#FFFECE"));
        giftPackTitleTv.setGravity(Gravity.CENTER_VERTICAL);
        giftPackTitleTv.setPadding(realSizeSelf(6), 0, realSizeFSelf(6), 0);
        giftPackTitleTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSizeFSelf(28));

        giftPackTitleTv.setId(VTools.getId());
        LayoutParams giftPackTitlelp = new LayoutParams(realSizeSelf(330),
                realSizeSelf(62));
        giftPackLayout.addView(giftPackTitleTv, giftPackTitlelp);
        ImgLoader.load("android_asset://kg-gift-store/homepage/tab_left_light.png").asDrawable().into(giftPackTitleTv);

        RecyclerView giftPackRv = new RecyclerView(getContext());
        giftPackRv.setNestedScrollingEnabled(false);
        giftPackRv.setItemAnimator(null);
        giftPackRv.setOverScrollMode(View.OVER_SCROLL_NEVER);
        RecyclerView.LayoutManager giftPackLm = new LinearLayoutManager(getContext(),
                RecyclerView.VERTICAL,
                false);
        giftPackRv.setLayoutManager(giftPackLm);
        // The 508-high list plus the 62-high title above it adds up to 570, the same unscaled
        // figure passed for the panel height.
        LayoutParams lp = new LayoutParams(realSizeSelf(330), realSizeSelf(508));
        lp.addRule(RelativeLayout.BELOW, giftPackTitleTv.getId());
        giftPackLayout.addView(giftPackRv, lp);

        giftPackAdapter = new GiftPackAdapter();
        giftPackRv.setAdapter(giftPackAdapter);

        RelativeLayout bottomLayout = new RelativeLayout(this.getContext());
        bottomLayout.setId(VTools.getId());

        LayoutParams bottomLayoutLp = new LayoutParams(realSizeSelf(518),
                realSizeSelf(116));
        bottomLayoutLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // The bottom bar is as wide as the props box (518) and shares its left edge, so the two
        // stack into one left column.
        bottomLayoutLp.addRule(RelativeLayout.ALIGN_LEFT, propsLayout.getId());

        addView(bottomLayout, bottomLayoutLp);

        priceTv = new TextView(getContext());
        priceTv.setId(VTools.getId());
        priceTv.setGravity(Gravity.CENTER);
        priceTv.setSingleLine();
        priceTv.setTypeface(TypefaceManager.getCalistBFont());
        priceTv.setTextColor(Color.parseColor("#FFF5EB"));
        priceTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSizeSelf(30));
        // Taps on the price button reach onClick, which forwards them with the current chain and
        // package indexes.
        priceTv.setOnClickListener(this);
        LayoutParams priceTvLp = new LayoutParams(realSizeSelf(270), realSizeFSelf(64));
        priceTvLp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        priceTvLp.topMargin = realSizeSelf(10);
        priceTvLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        bottomLayout.addView(priceTv, priceTvLp);
        ImgLoader.load("android_asset://kg-gift-store/sdk__small_btn_yellow.png").asDrawable().into(priceTv);

        //优惠券
        voucherView = new VoucherView(getContext(), KGGiftStore.realSize(92), KGGiftStore.realSize(99));
        voucherView.setId(VTools.getId());
        LayoutParams params = new LayoutParams(KGGiftStore.realSize(92), KGGiftStore.realSize(99));
        params.addRule(RelativeLayout.ALIGN_TOP, bottomLayout.getId());
        params.addRule(RelativeLayout.ALIGN_RIGHT, bottomLayout.getId());
        params.topMargin = -(KGGiftStore.realSize(55));
        params.rightMargin = KGGiftStore.realSize(120);
        addView(voucherView, params);


        // A 12-unit padding on each side of the 64-unit arrow leaves 64 - 2*12 = 40 units for the
        // FIT_XY image.
        int padSize = realSizeSelf(12);
        //向左
        iv_left_arrow = new ImageView(getContext());
        iv_left_arrow.setScaleType(ImageView.ScaleType.FIT_XY);
        iv_left_arrow.setPadding(padSize, padSize, padSize, padSize);
        LayoutParams ivLeftLp = new LayoutParams(realSizeSelf(64), realSizeFSelf(64));
        // LEFT_OF/RIGHT_OF the price button plus ALIGN_TOP keep both arrows beside the button on
        // the same top line; this needs priceTv's id to be set first.
        ivLeftLp.addRule(RelativeLayout.LEFT_OF, priceTv.getId());
        ivLeftLp.addRule(RelativeLayout.ALIGN_TOP, priceTv.getId());

        bottomLayout.addView(iv_left_arrow, ivLeftLp);
        ImgLoader.load("android_asset://kg-gift-store/sdk__left_arrow_2.png").into(iv_left_arrow);
        iv_left_arrow.setOnClickListener(this);


        iv_right_arrow = new ImageView(getContext());
        iv_right_arrow.setScaleType(ImageView.ScaleType.FIT_XY);
        iv_right_arrow.setPadding(padSize, padSize, padSize, padSize);
        LayoutParams ivRightLp = new LayoutParams(realSizeSelf(64), realSizeSelf(64));
        ivRightLp.addRule(RelativeLayout.RIGHT_OF, priceTv.getId());
        ivRightLp.addRule(RelativeLayout.ALIGN_TOP, priceTv.getId());
        bottomLayout.addView(iv_right_arrow, ivRightLp);
        ImgLoader.load("android_asset://kg-gift-store/sdk__right_arrow_2.png").into(iv_right_arrow);
        iv_right_arrow.setOnClickListener(this);


        // The hint's visibility is managed by handleTimeAndCount, which switches it between
        // VISIBLE and INVISIBLE so the bar layout does not shift.
        timeTv = new TextView(this.getContext());
        timeTv.setId(VTools.getId());
        timeTv.setSingleLine();
        timeTv.setGravity(Gravity.CENTER);
        timeTv.setTextColor(Color.parseColor("#F29D49"));
        timeTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSizeFSelf(16));
        LayoutParams timeTvLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        timeTvLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        timeTvLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        timeTvLp.bottomMargin = realSizeSelf(14);
        bottomLayout.addView(timeTv, timeTvLp);
    }

    @Override
    protected void onAttached() {
        super.onAttached();
        updateUI();
    }

    @Override
    public void updateData(TabInfo data) {
        // Only stores the data and keeps the selection in range. Views are refreshed by updateUI.
        this.mTabInfo = data;
        // Example: if chain 3 was selected and the new data has 2 chains, the selection falls back
        // to 0; an index still in range is kept.
        if (selectChainIndex >= data.giftPkgChainInfos.size()) selectChainIndex = 0;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The loop starts again through updateUI when the view is attached again.
        ThreadUtil.UIHandler().removeCallbacks(mRunnable);
    }

    @Override
    public void updateUI() {
        // This requires mTabInfo to be set and to contain at least selectChainIndex + 1 chains.
        updateGiftChain(mTabInfo.giftPkgChainInfos.get(selectChainIndex));

        giftPackTitleTv.setText(mTabInfo.title);
        giftPackAdapter.updateAllData(mTabInfo.giftPkgChainInfos);
        giftPackAdapter.notifyDataSetChanged();

        // Each updateUI installs a fresh listener that replaces the previous one. A click
        // refreshes the left side for the tapped chain and then reports the selection; positions
        // beyond the current list are ignored.
        giftPackAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(KGHolder holder, View view, int position) {
                if (position < mTabInfo.giftPkgChainInfos.size()) {
                    selectChainIndex = position;
                    updateGiftChain(mTabInfo.giftPkgChainInfos.get(selectChainIndex));
                    BiUtil.get().homePageClickChain(mTabInfo, selectChainIndex);
                }
            }
        });
    }

    /**
     * The shown package comes from the chain's own curGiftPkgIndex, which the arrows change on the
     * chain object. Because of this, each chain keeps its page when another chain is selected and
     * later reselected.
     */
    private void updateGiftChain(GiftPkgChainInfo info) {
        handleLeftAndRightArrow(info);
        GiftPkgInfo giftPkgInfo = info.giftPkgInfos.get(info.curGiftPkgIndex);

        giftTitleTv.setText(info.name);

        goldTv.setText(Util.formatGold(giftPkgInfo.gold, "+"));

        GiftImgLoader.load(info.bigBanner())
                .placeholder("android_asset://kg-gift-store/sdk__def_big_banner.png")
                .error("android_asset://kg-gift-store/sdk__def_big_banner.png")
                .into(bannerIv);

        // The coupon icon is looked up by the package's pay id. The voucher shows only when the
        // chain has isCoupon set and the icon string is non-empty; otherwise it is GONE and takes
        // no space.
        String couponIcon = KGGiftStore.get().getConfig().getCouponIcon(giftPkgInfo.getPayId());
        if (info.isCoupon && !TextUtils.isEmpty(couponIcon)) {
            voucherView.setVisibility(VISIBLE);
            voucherView.setVoucher(couponIcon);
        } else {
            voucherView.setVisibility(GONE);
        }

        propsAdapter.updateAllData(giftPkgInfo.giftPkgItemInfos);
        propsAdapter.notifyDataSetChanged();

        // The lambda captures this package's giftPkgInfo, so position indexes that package's item
        // list; the next refresh replaces the listener.
        propsAdapter.setOnItemClickListener((holder, view, position) -> {
            int[] outLocation = new int[2];
            view.getLocationInWindow(outLocation);
            // The detail popup is anchored at the item's top-right corner in window coordinates.
            // Example: an item at (200, 300) that is 70 wide gives (270, 300).
            outLocation[0] += view.getWidth();
            Util.showPropDetailsView(
                    (KGGiftStoreView) KGWindowManager.getNativeWindow(KGGiftStoreView.class),
                    outLocation,
                    giftPkgInfo.giftPkgItemInfos.get(position));
        });

        // The discount number gets a percent sign added, so a discount of 20 displays as "20%".
        discountView.setDiscount(giftPkgInfo.discount + "%", realSizeFSelf(30));
        priceTv.setText(giftPkgInfo.priceSpanned());
        // The timer restarts last, after all other views show the new package.
        handleTimeView();
    }

    private void handleLeftAndRightArrow(GiftPkgChainInfo info) {
        // When isPageTurn is 0, both arrows are hidden whatever the index. INVISIBLE keeps their
        // layout slots, so the bar does not reflow.
        if (info.isPageTurn == 0) {
            iv_left_arrow.setVisibility(INVISIBLE);
            iv_right_arrow.setVisibility(INVISIBLE);
        } else {
            // Example with 3 packages: index 0 hides left and shows right, index 1 shows both, and
            // index 2 shows left and hides right. A negative index matches neither left branch and
            // leaves the left arrow unchanged.
            if (info.curGiftPkgIndex == 0) {
                iv_left_arrow.setVisibility(INVISIBLE);
            } else if (info.curGiftPkgIndex > 0) {
                iv_left_arrow.setVisibility(VISIBLE);
            }

            if (info.curGiftPkgIndex < info.giftPkgInfos.size() - 1) {
                iv_right_arrow.setVisibility(VISIBLE);
            } else {
                iv_right_arrow.setVisibility(INVISIBLE);
            }
        }
    }


    /**
     * Dropping any queued tick before running one immediately keeps a single per-second chain.
     * Without it, every refresh would add another loop.
     */
    private void handleTimeView() {
        ThreadUtil.UIHandler().removeCallbacks(mRunnable);
        mRunnable.run();
    }

    private boolean handleTimeAndCount(GiftPkgInfo info, long time) {
        // The remaining time is measured against the config's currentTimeStamp rather than the
        // device clock. The difference is divided by 1000 and truncated, so 65,500 units ahead
        // gives 65 seconds.
        long currentTimeStamp = KGGiftStore.get().getConfig().currentTimeStamp;
        timeAndCount.setLength(0);

        // An end time of zero or less means there is no countdown, and an end time already reached
        // is skipped too.
        if (time > 0L && time > currentTimeStamp) {
            int seconds = (int)((time - currentTimeStamp) / 1_000L);
            Util.conversion(timeAndCount, seconds, 7);
            // The space is added only if the formatted time wrote something, so it separates the
            // time from a following times hint and never leads the text.
            if (timeAndCount.length() > 0) timeAndCount.append(' ');
        }
        // A negative times value adds no count hint.
        if (info.times >= 0) timeAndCount.append(info.timesHint());

        // Returning true keeps the loop running. When both parts are empty, the hint is hidden and
        // false ends the loop.
        if (timeAndCount.length() > 0) {
            // The visibility checks skip setVisibility calls when the state already matches.
            if (timeTv.getVisibility() != VISIBLE) timeTv.setVisibility(VISIBLE);
            timeTv.setText(timeAndCount);
            return true;
        }

        if (timeTv.getVisibility() == VISIBLE) timeTv.setVisibility(INVISIBLE);
        return false;
    }

    @Override
    public void onClick(View v) {
        // The selected chain is looked up before the branches, so all three click targets act on
        // the same chain.
        GiftPkgChainInfo info = mTabInfo.giftPkgChainInfos.get(selectChainIndex);
        if (v == iv_left_arrow) {
            // At the first package the left click does nothing, matching the hidden arrow from
            // handleLeftAndRightArrow.
            if (info.curGiftPkgIndex - 1 >= 0) {
                --info.curGiftPkgIndex;
                updateGiftChain(info);
                // Only the selected row of the chain list is notified, with the payload
                // "discount", through RecyclerView's partial-change mechanism.
                giftPackAdapter.notifyItemChanged(selectChainIndex, "discount");
            }

        } else if (v == iv_right_arrow) {
            // At the last package (index size - 1) the right click does nothing.
            if (info.curGiftPkgIndex + 1 < info.giftPkgInfos.size()) {
                ++info.curGiftPkgIndex;
                updateGiftChain(info);
                giftPackAdapter.notifyItemChanged(selectChainIndex, "discount");
            }
        } else if (v == priceTv) {
            // The purchase is not handled here. The click goes to the listener held by the parent
            // class, with the selected chain index and that chain's package index.
            mOnActivityViewClickListener.onClick(this, v, selectChainIndex, info.curGiftPkgIndex);
        }
    }

    @Override
    public int findFirstVisibleItemPosition() {
        return 0;
    }

    @Override
    public int findLastVisibleItemPosition() {
        return 0;
    }

    @Override
    public Set<Integer> findVisibleItemIndexSet() {
        return null;
    }
}
