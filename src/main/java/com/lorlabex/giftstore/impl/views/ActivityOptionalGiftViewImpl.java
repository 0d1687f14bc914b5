/*
 * Builds and drives one activity tab for selectable gift packages: a free gift box at the top
 * right, a horizontal row of up to four tier boxes, a tip line, a vertical list of the packages in
 * the chosen tier, and a countdown. initView builds the whole view tree once. onAttached then runs
 * updateData to derive the tier box data, the selected tier and freeStatus from mTabInfo, starts
 * the one-second countdown timer, and calls updateUI to push that state into the adapters and
 * widgets. Clicking a tier box changes mGiftChainSelectedIndex and reloads the package list, while
 * clicks on the free box and on package rows go to mOnActivityViewClickListener.
 * mVisibleItemIndexSet gathers every tier index shown, and onDetached reports it through BiUtil.
 */
package com.lorlabex.giftstore.impl.views;

import android.animation.ObjectAnimator;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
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
import com.lorlabex.giftstore.animation.AnimationUtil;
import com.lorlabex.giftstore.data.ActivityTabInfo;
import com.lorlabex.giftstore.data.BaseImgSource;
import com.lorlabex.giftstore.data.FreeGroupData;
import com.lorlabex.giftstore.data.GiftPkgChainInfo;
import com.lorlabex.giftstore.data.GiftPkgInfo;
import com.lorlabex.giftstore.impl.KGGiftStoreViewImpl;
import com.lorlabex.giftstore.impl.adapter.OptionalGiftBoxAdapter;
import com.lorlabex.giftstore.impl.adapter.OptionalGiftPkgAdapter;
import com.lorlabex.giftstore.utils.BiUtil;
import com.lorlabex.giftstore.utils.ImgToUrl;
import com.lorlabex.giftstore.utils.Util;
import com.lorlabex.giftstore.views.KGActivityView;
import com.lorlabex.tools.ThreadPools;
import com.lorlabex.tools.TvUtil;
import com.lorlabex.tools.UIUtil;
import com.lorlabex.tools.VTools;
import com.lorlabex.tools.imgloader.ImgLoader;
import com.lorlabex.tools.widget.recyclerview.KGHolder;
import com.lorlabex.tools.widget.recyclerview.OnItemClickListener;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 自选礼包
 */
public class ActivityOptionalGiftViewImpl extends KGActivityView {

    /**
     * Kept as a field because the tier click listener and updateUI both reuse its width and height
     * when fitting the tip text.
     */
    private RelativeLayout.LayoutParams lpOptionTip;
    private TextView optionTip;

    private ImageView ivFreeBg;
    /**
     * The 67-pixel box icon that sits inside ivFreeBg; its image and shake animation follow
     * freeStatus.
     */
    public ImageView ivFree;
    private ImageView iv_receive_bg;
    private TextView tv_receive;
    private ImageView iv_hourglass;
    private TextView tv_time;

    private ImageView ivFreeSpe;
    private OptionalGiftBoxAdapter optionalGiftBoxAdapter;
    private OptionalGiftPkgAdapter optionalGiftPkgAdapter;
    private RecyclerView rvGiftsPkg;


    /**
     * One entry per tier box shown, in tier order, built by initOptionGiftData; it stays null
     * until updateData runs, so updateUI must not run before updateData.
     */
    private List<OptionalGiftBoxAdapter.OptionGiftData> optionGiftData;

    // 免费礼包状态：0-无，1-可领取，2-已领取
    private int freeStatus;


    // 可见Item
    private Set<Integer> mVisibleItemIndexSet;
    private BaseImgSource baseImgSrc;
    /**
     * Shake animation on ivFree, started while the free gift is claimable and ended once it is
     * claimed; null until the first claimable state.
     */
    private ObjectAnimator objectAnimator;

    public ActivityOptionalGiftViewImpl(ActivityTabInfo tabInfo, String actionFrom, int idx) {
        super(tabInfo, actionFrom, idx);
    }

    /**
     * Sizes pass through KGGiftStore.realSize, so every literal here is in design units. The outer
     * view is 926 by 566 units; most content lives in rlKuangTop, while the free box widgets are
     * added to this view directly so they can sit above the frame.
     */
    @Override
    protected void initView(int idx) {
        final RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(KGGiftStore.realSize(926), KGGiftStore.realSize(566));
        lp.leftMargin = KGGiftStore.realSize(30);
        setLayoutParams(lp);

        // Created before any listener can fire, because both the tier click handler and updateUI
        // add indexes to it.
        mVisibleItemIndexSet = new HashSet<>();

        baseImgSrc = KGGiftStore.get().getConfig().baseImgSrc;
        Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/CALISTB.TTF");

        final RelativeLayout rlKuangTop = new RelativeLayout(getContext());
        rlKuangTop.setId(VTools.getId());
        // 绘制背景
        RelativeLayout.LayoutParams lpKuangTop = new RelativeLayout.LayoutParams(KGGiftStore.realSize(926), KGGiftStore.realSize(566 - 50));
        // The frame is 50 units shorter than the outer view and sits 10 units above its bottom,
        // leaving a top strip where the free box overhangs the frame.
        lpKuangTop.bottomMargin = KGGiftStore.realSize(10);
        lpKuangTop.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lpKuangTop.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        this.addView(rlKuangTop, lpKuangTop);
        final String bigBg = mTabInfo.big_background();
        // The tab's own background key is loaded at the frame's size; if it fails, the bundled
        // optional package asset is shown instead.
        ImgLoader.load(ImgToUrl.keyToUrl(bigBg)).setCustomKey(bigBg)
                .asDrawable().error("android_asset://kg-gift-store/sdk__optional_package_bg.png")
                .size(lpKuangTop.width, lpKuangTop.height)
                .into(rlKuangTop);

        // 免费礼包
        /******************************start免费部分**********************************/
        ivFreeBg = new ImageView(getContext());
        ivFreeBg.setId(VTools.getId());
        ivFreeBg.setScaleType(ImageView.ScaleType.FIT_XY);
        // An 85 by 85 box background pinned to the top right with a 75-unit right margin, so it
        // spans 75 to 160 units from the right edge.
        RelativeLayout.LayoutParams lpFreeBg = new RelativeLayout.LayoutParams(KGGiftStore.realSize(85), KGGiftStore.realSize(85));
        lpFreeBg.rightMargin = KGGiftStore.realSize(75);
        lpFreeBg.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lpFreeBg.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        this.addView(ivFreeBg, lpFreeBg);
        final String freeBoxBg = baseImgSrc.optional_package_free_box_receive_bg();
        ImgLoader.load(ImgToUrl.keyToUrl(freeBoxBg)).setCustomKey(freeBoxBg).size(lpFreeBg.width, lpFreeBg.height).into(ivFreeBg);

        ivFree = new ImageView(getContext());
        ivFree.setScaleType(ImageView.ScaleType.FIT_XY);
        // The 67-unit icon is inset 9 units from the top and right of the 85-unit background,
        // leaving 9 units free on the bottom and left as well.
        RelativeLayout.LayoutParams lpIvFree = new RelativeLayout.LayoutParams(KGGiftStore.realSize(67), KGGiftStore.realSize(67));
        lpIvFree.rightMargin = KGGiftStore.realSize(9);
        lpIvFree.topMargin = KGGiftStore.realSize(9);
        lpIvFree.addRule(RelativeLayout.ALIGN_TOP, ivFreeBg.getId());
        lpIvFree.addRule(RelativeLayout.ALIGN_RIGHT, ivFreeBg.getId());
        ivFree.setLayoutParams(lpIvFree);
        this.addView(ivFree, lpIvFree);
        // 免费礼包领取
        ivFree.setOnClickListener(new OnClickListener() {
            // Taps only do something while freeStatus is 1 (claimable); the claim is forwarded
            // with index 0, and taps while claimed or absent are ignored.
            @Override
            public void onClick(View v) {
                // 判断是否能领取
                if (freeStatus == 1) {
                    // 领取free礼包
                    mOnActivityViewClickListener.onClick(ActivityOptionalGiftViewImpl.this, v, 0);
                }
            }
        });

        // free特效
        ivFreeSpe = new ImageView(getContext());
        ivFreeSpe.setScaleType(ImageView.ScaleType.FIT_XY);
        // The effect overlay is 95 by 85, 10 units wider than the box background, and aligned to
        // its top and right, so the extra width spills to the left.
        RelativeLayout.LayoutParams lpFreeSpe = new RelativeLayout.LayoutParams(KGGiftStore.realSize(95), KGGiftStore.realSize(85));
        lpFreeSpe.addRule(RelativeLayout.ALIGN_TOP, ivFreeBg.getId());
        lpFreeSpe.addRule(RelativeLayout.ALIGN_RIGHT, ivFreeBg.getId());
        this.addView(ivFreeSpe, lpFreeSpe);
        ivFreeSpe.setImageDrawable(UIUtil.getDrawable(getContext(), "kg_sdk_giftstore__comp"));
        // The cast assumes the named drawable resource is an AnimationDrawable; any other type
        // throws ClassCastException here. The animation starts at once, and updateUI later only
        // toggles its visibility.
        AnimationDrawable ad = (AnimationDrawable) ivFreeSpe.getDrawable();
        ad.start();

        iv_receive_bg = new ImageView(getContext());
        iv_receive_bg.setId(VTools.getId());
        iv_receive_bg.setScaleType(ImageView.ScaleType.FIT_XY);
        // A 120 by 28 label strip with a 55-unit right margin spans 55 to 175 units from the right
        // edge, so its centre (115) lies close to the box's centre (117.5).
        RelativeLayout.LayoutParams lpIvReceiveBg = new RelativeLayout.LayoutParams(KGGiftStore.realSize(120), KGGiftStore.realSize(28));
        lpIvReceiveBg.rightMargin = KGGiftStore.realSize(55);
        lpIvReceiveBg.addRule(RelativeLayout.ALIGN_BOTTOM, ivFreeBg.getId());
        lpIvReceiveBg.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        this.addView(iv_receive_bg, lpIvReceiveBg);
        final String receiveTxtBg = baseImgSrc.optional_package_free_txt_receive_bg();
        ImgLoader.load(ImgToUrl.keyToUrl(receiveTxtBg)).setCustomKey(receiveTxtBg).size(lpIvReceiveBg.width, lpIvReceiveBg.height).into(iv_receive_bg);

        tv_receive = new TextView(getContext());
        tv_receive.setTypeface(typeface);
        tv_receive.setIncludeFontPadding(false);
        tv_receive.setGravity(Gravity.CENTER);
        tv_receive.setTextColor(Color.parseColor("#d3c9aa"));
        // Same size and top-right anchor as iv_receive_bg, so the text sits exactly on the label
        // strip; its content is set in updateUI.
        RelativeLayout.LayoutParams lpTvReceive = new RelativeLayout.LayoutParams(KGGiftStore.realSize(120), KGGiftStore.realSize(28));
        lpTvReceive.addRule(RelativeLayout.ALIGN_TOP, iv_receive_bg.getId());
        lpTvReceive.addRule(RelativeLayout.ALIGN_RIGHT, iv_receive_bg.getId());
        tv_receive.setLayoutParams(lpTvReceive);
        this.addView(tv_receive, lpTvReceive);
        /******************************end免费部分**********************************/


        /******************************start自选部分**********************************/
        // 自选标题
        final KGTextView tvOptionTitle = new KGTextView(getContext());
        tvOptionTitle.setId(VTools.getId());
        tvOptionTitle.setIncludeFontPadding(false);
        tvOptionTitle.setTextColor(Color.parseColor("#d4b788"));
        // The gradient runs vertically from 0 to the 40-unit title height, shading the text from
        // the lighter colour at the top to #d4b788 at the bottom.
        RelativeLayout.LayoutParams optionTitleParams = new RelativeLayout.LayoutParams(KGGiftStore.realSize(520), KGGiftStore.realSize(40));
        tvOptionTitle.setKgShader(new LinearGradient(0, 0, 0, optionTitleParams.height,
                Color.parseColor("#fffaee"), Color.parseColor("#d4b788"), Shader.TileMode.CLAMP));
        tvOptionTitle.setKgShadowLayer(0.5f, KGGiftStore.realSizeF(2), KGGiftStore.realSizeF(2), KGGiftStoreViewImpl.SHADOW_COLOR);
        optionTitleParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        optionTitleParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        tvOptionTitle.setPadding(KGGiftStore.realSize(20), KGGiftStore.realSize(10), 0, 0);
        rlKuangTop.addView(tvOptionTitle, optionTitleParams);
        tvOptionTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, KGGiftStore.realSizeF(26));
        // The title text comes from the tab data and is fitted into the 520 by 40 title box.
        TvUtil.autoFitText(tvOptionTitle, mTabInfo.activityTitle, optionTitleParams.width, optionTitleParams.height);

        // 沙漏图
        iv_hourglass = new ImageView(getContext());
        iv_hourglass.setId(VTools.getId());
        iv_hourglass.setScaleType(ImageView.ScaleType.FIT_XY);
        // The hourglass sits under the title; handleTimeAndCount hides it whenever the countdown
        // text is empty.
        RelativeLayout.LayoutParams lpImgHourGlass = new RelativeLayout.LayoutParams(KGGiftStore.realSize(20), KGGiftStore.realSize(25));
        lpImgHourGlass.leftMargin = KGGiftStore.realSize(20);
        lpImgHourGlass.addRule(RelativeLayout.BELOW, tvOptionTitle.getId());
        rlKuangTop.addView(iv_hourglass, lpImgHourGlass);
        final String hourglassImg = baseImgSrc.optional_package_time_hourglass();
        ImgLoader.load(ImgToUrl.keyToUrl(hourglassImg)).setCustomKey(hourglassImg)
                .size(lpImgHourGlass.width, lpImgHourGlass.height).into(iv_hourglass);

        // 剩余时间
        tv_time = new TextView(getContext());
        tv_time.setTextColor(Color.parseColor("#58a51e"));
        tv_time.setIncludeFontPadding(false);
        tv_time.setPadding(KGGiftStore.realSize(6), 0, 0, 0);
        // Placed to the right of the hourglass and under the title; the timer rewrites its text
        // every second.
        RelativeLayout.LayoutParams lpLeftTime = new RelativeLayout.LayoutParams(KGGiftStore.realSize(180), KGGiftStore.realSize(25));
        lpLeftTime.addRule(RelativeLayout.BELOW, tvOptionTitle.getId());
        lpLeftTime.addRule(RelativeLayout.RIGHT_OF, iv_hourglass.getId());
        rlKuangTop.addView(tv_time, lpLeftTime);

        final RecyclerView rvGiftsBox = new RecyclerView(this.getContext());
        rvGiftsBox.setId(VTools.getId());
        rvGiftsBox.setNestedScrollingEnabled(false);
        // 不要让RecyclerView有刷新动画
        rvGiftsBox.setItemAnimator(null);
        rvGiftsBox.setOverScrollMode(RecyclerView.OVER_SCROLL_NEVER);
        final LinearLayoutManager linearLayoutManager =
                new LinearLayoutManager(this.getContext(), LinearLayoutManager.HORIZONTAL, false);
        rvGiftsBox.setLayoutManager(linearLayoutManager);
        rvGiftsBox.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Each tier box gets a 30-unit gap on its right. With 181-unit boxes, four tiers
                // take 4 × (181 + 30) = 844 units, which fits the 850-unit row.
                outRect.set(0, 0, KGGiftStore.realSize(30), 0);
            }
        });
        final RelativeLayout.LayoutParams rvBoxLayoutParams = new RelativeLayout.LayoutParams(
                KGGiftStore.realSize(850),
                KGGiftStore.realSize(128 + 32));
        rvBoxLayoutParams.leftMargin = KGGiftStore.realSize(50);
        rvBoxLayoutParams.topMargin = KGGiftStore.realSize(60);
        rvBoxLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        rvBoxLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        rlKuangTop.addView(rvGiftsBox, rvBoxLayoutParams);
        // Item cells are 181 by 159 units, matching the 160-unit row height set above.
        optionalGiftBoxAdapter = new OptionalGiftBoxAdapter(KGGiftStore.realSize(145 + 36), KGGiftStore.realSize(127 + 32));
        rvGiftsBox.setAdapter(optionalGiftBoxAdapter);
        optionalGiftBoxAdapter.setOnItemClickListener(new OnItemClickListener() {
            // Selecting a tier stores it as the shared selection, records it as seen, rewrites the
            // tip for that tier's bought state, swaps the package list to that tier and scrolls
            // the list back to the top.
            @Override
            public void onItemClick(KGHolder holder, View view, int position) {
                // 记录选中的档次
                mGiftChainSelectedIndex = position;
                mVisibleItemIndexSet.add(position);
                // 选择档次，提示文案
                final GiftPkgChainInfo giftPkgChainInfo = mTabInfo.giftPkgChainInfos.get(mGiftChainSelectedIndex);
                // A tier already bought shows the sold-out text; otherwise it shows the
                // purchase-only text.
                String tipTxt = giftPkgChainInfo.isOptionalIsBuy() ? UIUtil.getString(getContext(), "kg_gift_store__optional_sale_out") : UIUtil.getString(getContext(), "kg_gift_store__optional_only_purchase");
                // The paint size is reset to 20 before each fit, so every fit starts from the same
                // size whatever the previous text was.
                optionTip.getPaint().setTextSize(KGGiftStore.realSizeF(20));
                TvUtil.autoFitText(optionTip, tipTxt, lpOptionTip.width, lpOptionTip.height);
                optionalGiftPkgAdapter.updateAllData(giftPkgChainInfo.giftPkgInfos);
                optionalGiftPkgAdapter.notifyDataSetChanged();
                // Guards the scroll in case the list has no layout manager.
                if (rvGiftsPkg.getLayoutManager() != null) {
                    rvGiftsPkg.getLayoutManager().scrollToPosition(0);
                }
            }
        });

        // Shared 15-unit horizontal inset used by the tip text, the divider line and the package
        // list.
        final int padding = KGGiftStore.realSize(15);
        // 提示文案
        optionTip = new TextView(getContext());
        optionTip.setId(VTools.getId());
        optionTip.setIncludeFontPadding(false);
        optionTip.setSingleLine();
        optionTip.setGravity(Gravity.CENTER_VERTICAL);
        optionTip.setPadding(padding, 0, padding, 0);
        optionTip.setTextColor(Color.parseColor("#878270"));
        // Full-width, 42-unit-high tip row placed directly under the tier boxes.
        lpOptionTip = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, KGGiftStore.realSize(42));
        lpOptionTip.addRule(RelativeLayout.BELOW, rvGiftsBox.getId());
        rlKuangTop.addView(optionTip, lpOptionTip);

        // 分割线
        final View dottedLine = new View(getContext());
        dottedLine.setId(VTools.getId());
        // The divider is the outer width minus the inset on both sides, realSize(926) − 2 ×
        // realSize(15), and the package list reuses this width.
        final RelativeLayout.LayoutParams dottedLineParams = new RelativeLayout.LayoutParams(lp.width - padding * 2, KGGiftStore.realSize(2));
        dottedLineParams.addRule(RelativeLayout.BELOW, optionTip.getId());
        dottedLineParams.leftMargin = padding;
        dottedLineParams.rightMargin = padding;
        final String dottedLineImg = baseImgSrc.optional_package_line();
        ImgLoader.load(ImgToUrl.keyToUrl(dottedLineImg)).setCustomKey(dottedLineImg).asDrawable()
                .size(dottedLineParams.width, dottedLineParams.height).into(dottedLine);
        rlKuangTop.addView(dottedLine, dottedLineParams);

        // Gap above each package row, also used as the list's bottom padding.
        final int itemPadding = KGGiftStore.realSize(6);

        // 物品Item
        rvGiftsPkg = new RecyclerView(this.getContext());
        rvGiftsPkg.setPadding(padding, 0, padding, itemPadding);
        rvGiftsPkg.setNestedScrollingEnabled(false);
        // 不要让RecyclerView有刷新动画
        rvGiftsPkg.setItemAnimator(null);
        rvGiftsPkg.setOverScrollMode(RecyclerView.OVER_SCROLL_NEVER);
        final LinearLayoutManager linearLayoutManager1 =
                new LinearLayoutManager(this.getContext(), LinearLayoutManager.VERTICAL, false);
        rvGiftsPkg.setLayoutManager(linearLayoutManager1);
        // With both BELOW the divider and ALIGN_PARENT_BOTTOM, RelativeLayout stretches the list
        // over all the space between the line and the frame bottom, so WRAP_CONTENT has no effect
        // on its height.
        final RelativeLayout.LayoutParams rvLayoutParams = new RelativeLayout.LayoutParams(
                dottedLineParams.width,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        rvLayoutParams.addRule(RelativeLayout.BELOW, dottedLine.getId());
        rvLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        rlKuangTop.addView(rvGiftsPkg, rvLayoutParams);
        // 初始化适配器
        optionalGiftPkgAdapter = new OptionalGiftPkgAdapter(KGGiftStore.realSize(894), KGGiftStore.realSize(87 + 0));
        rvGiftsPkg.setAdapter(optionalGiftPkgAdapter);
        rvGiftsPkg.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Every row, including the first, gets a 6-unit top gap.
                outRect.set(0, itemPadding, 0, 0);
            }
        });
        // Package clicks are forwarded with both the current tier index and the row position, so
        // the listener can find the package in giftPkgChainInfos.
        optionalGiftPkgAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(KGHolder holder, View view, int position) {
                // 点击礼包
                mOnActivityViewClickListener.onClick(holder, view, mGiftChainSelectedIndex, position);
            }
        });
    }


    @Override
    protected void onAttached() {
        // updateData must run before updateUI, because updateUI reads optionGiftData, freeStatus
        // and the selected index that updateData sets.
        super.onAttached();
        updateData(mTabInfo);
        // Removing pending callbacks first keeps a re-attach from leaving two timer chains posting
        // every second.
        ThreadPools.getInstance().getMainHandler().removeCallbacks(timer);
        // Run at once so the countdown appears without a one-second delay; the runnable then
        // reposts itself.
        timer.run();

        updateUI();
    }

    @Override
    protected void onDetached() {
        super.onDetached();
        // Reports the set of tier indexes seen while attached, together with the tab and the entry
        // source.
        BiUtil.get().beforeSeenGiftPkgChainOptianl(mTabInfo, mVisibleItemIndexSet, actionFrom);
    }

    @Override
    public void updateData(ActivityTabInfo tabInfo) {
        mTabInfo = tabInfo;
        baseImgSrc = KGGiftStore.get().getConfig().baseImgSrc;
        optionGiftData = initOptionGiftData(mTabInfo, baseImgSrc);

        // 找到第一档未购买的档次下标，作为选中状态
        for (int i = 0; i < optionGiftData.size(); i++) {
            if (!mTabInfo.giftPkgChainInfos.get(i).isOptionalIsBuy()) {
                mGiftChainSelectedIndex = i;
                break;
            }
        }

        // 设置免费礼包的状态
        final FreeGroupData freeGiftInfo = mTabInfo.freeGroupData;
        // Only the first free package decides the state: no data or an empty list gives 0, a
        // bought first package gives 2 (claimed), and anything else gives 1 (claimable).
        if (null == freeGiftInfo || null == freeGiftInfo.giftPkgInfos || freeGiftInfo.giftPkgInfos.size() == 0) {
            freeStatus = 0;
        } else {
            if (freeGiftInfo.giftPkgInfos.get(0).buyStatus()) {
                // 已领取
                freeStatus = 2;
            } else {
                // 可以领取
                freeStatus = 1;
            }
        }

    }

    @Override
    public void updateUI() {
        optionalGiftBoxAdapter.updateAllData(optionGiftData, mGiftChainSelectedIndex);
        optionalGiftBoxAdapter.notifyDataSetChanged();
        // 记录
        mVisibleItemIndexSet.add(mGiftChainSelectedIndex);

        // Fails with an index error if giftPkgChainInfos is empty, since the selected index then
        // has no tier.
        optionalGiftPkgAdapter.updateAllData(mTabInfo.giftPkgChainInfos.get(mGiftChainSelectedIndex).giftPkgInfos);
        optionalGiftPkgAdapter.notifyDataSetChanged();

        // 设置免费礼包的状态
        if (freeStatus == 0) {
            // 隐藏窗口
            freeBoxVisibility(View.INVISIBLE);
        } else {
            // Makes all five free box widgets visible; the branch below then sets the effect
            // overlay again for the claimed or claimable case.
            freeBoxVisibility(View.VISIBLE);

            String boxStatus, boxTxt;
            if (freeStatus == 2) {
                // 盒子已打开状态
                boxStatus = baseImgSrc.optional_package_free_box_received();
                boxTxt = UIUtil.getString(getContext(), "kg_gift_store__optional_claimed");
                // 特效
                ivFreeSpe.setVisibility(View.INVISIBLE);
                // Ending the shake settles ivFree once the gift is claimed; the null check covers
                // a tab that was never claimable.
                if (objectAnimator != null) {
                    objectAnimator.end();
                }
            } else {
                // 盒子可打开状态
                boxStatus = baseImgSrc.optional_package_free_box_receive();
                boxTxt = UIUtil.getString(getContext(), "kg_gift_store__optional_can_claim");
                // 特效
                ivFreeSpe.setVisibility(View.VISIBLE);
                // Starts a fresh 3000 ms shake on the icon each time updateUI runs in the
                // claimable state, and keeps the new animator so it can be ended later.
                objectAnimator = AnimationUtil.startShakeByPropertyAnim(ivFree, 1f, 1f, 5f, 3000L);
            }
            // Loads the open or closed box image, chosen above, at the icon's own layout size.
            ImgLoader.load(ImgToUrl.keyToUrl(boxStatus)).setCustomKey(boxStatus)
                    .size(ivFree.getLayoutParams().width, ivFree.getLayoutParams().height)
                    .into(ivFree);

            // Reset to 20 before fitting, as with the tip text, so each fit starts from the same
            // size.
            tv_receive.getPaint().setTextSize(KGGiftStore.realSizeF(20));
            TvUtil.autoFitText(tv_receive, boxTxt, tv_receive.getLayoutParams().width, tv_receive.getLayoutParams().height);

        }

        // 提示文案
        String tipTxt = mTabInfo.giftPkgChainInfos.get(mGiftChainSelectedIndex).isOptionalIsBuy() ? UIUtil.getString(getContext(), "kg_gift_store__optional_sale_out") : UIUtil.getString(getContext(), "kg_gift_store__optional_only_purchase");
        // Repeats the tip logic of the tier click handler, so the tip matches the tier chosen by
        // updateData.
        optionTip.getPaint().setTextSize(KGGiftStore.realSizeF(20));
        TvUtil.autoFitText(optionTip, tipTxt, lpOptionTip.width, lpOptionTip.height);
    }

    @Override
    public int findFirstVisibleItemPosition() {
        // Only one tier's packages are shown at a time, so the first and last visible positions
        // both equal the selected tier.
        return mGiftChainSelectedIndex;
    }

    @Override
    public int findLastVisibleItemPosition() {
        return mGiftChainSelectedIndex;
    }

    @Override
    public Set<Integer> findVisibleItemIndexSet() {
        // Returns the live set rather than a copy, so later additions show up to callers that keep
        // it.
        return mVisibleItemIndexSet;
    }

    @Override
    public String getActivityType() {
        // Fixed type key for this activity view.
        return "optional_package";
    }

    /**
     * Shows or hides the five free box widgets together; INVISIBLE keeps their space in the
     * layout.
     */
    private void freeBoxVisibility(int visibility) {
        ivFreeBg.setVisibility(visibility);
        ivFree.setVisibility(visibility);
        ivFreeSpe.setVisibility(visibility);
        iv_receive_bg.setVisibility(visibility);
        tv_receive.setVisibility(visibility);
    }

    /**
     * Reused by every timer tick and cleared with setLength(0), so the countdown does not allocate
     * a new builder each second.
     */
    private StringBuilder timeAndCount = new StringBuilder();

    /**
     * 时间计算
     */
    private void handleTimeAndCount() {
        // Reads mTabInfo once into a local so the whole tick uses one tab, even if updateData
        // replaces it meanwhile.
        final ActivityTabInfo tabInfo = mTabInfo;
        if (null != tabInfo) {
            timeAndCount.setLength(0);

            // Time comes from the config's synced server time, so the countdown follows the server
            // clock rather than the device clock.
            final long now = KGGiftStore.get().getConfig().syncServerTime();

            // 刷新时间
            int leftTime = (int) ((tabInfo.endTime - now) / 1000L);
            // Milliseconds left are turned into whole seconds and narrowed to int; for endTime −
            // now = 90500 ms, leftTime is 90. Util.conversion then writes the display text into
            // the reused builder.
            Util.conversion(timeAndCount, leftTime, Integer.MAX_VALUE);

            // Visibility changes only on a transition: the hourglass hides when no text was
            // produced and shows again when text returns.
            if (timeAndCount.length() == 0 && iv_hourglass.getVisibility() == View.VISIBLE) {
                iv_hourglass.setVisibility(View.INVISIBLE);
            } else if (timeAndCount.length() > 0 && iv_hourglass.getVisibility() != View.VISIBLE) {
                iv_hourglass.setVisibility(View.VISIBLE);
            }

            // The text is refitted into the fixed 180 by 25 unit box at a starting size of 22 each
            // tick.
            int height = tv_time.getLayoutParams().height;
            tv_time.getPaint().setTextSize(KGGiftStore.realSizeF(22));
            TvUtil.autoFitText(tv_time, timeAndCount.toString(), tv_time.getLayoutParams().width, height);
        }
    }

    /**
     * Builds four box templates in a fixed order (common, rare, epic, legendary) from the image
     * source and string resources, trims the list to the number of tiers, and sets each remaining
     * entry's discount label from its tier's packages.
     */
    private List<OptionalGiftBoxAdapter.OptionGiftData> initOptionGiftData(ActivityTabInfo tabInfo, BaseImgSource baseImgSrc) {
        final List<OptionalGiftBoxAdapter.OptionGiftData> result = new ArrayList<>();

        final OptionalGiftBoxAdapter.OptionGiftData optionGiftData_common = new OptionalGiftBoxAdapter.OptionGiftData()
                .setBoxBg(baseImgSrc.optional_package_good_box())
                .setDiscountBg(baseImgSrc.optional_package_discount_background())
                .setBoxSelectBg(baseImgSrc.optional_package_box_selected())
                .setText(UIUtil.getString(getContext(), "kg_gift_store__optional_common"))
                .setTextBg(baseImgSrc.optional_package_goog_txt_bg());

        final OptionalGiftBoxAdapter.OptionGiftData optionGiftData_rare = new OptionalGiftBoxAdapter.OptionGiftData()
                .setBoxBg(baseImgSrc.optional_package_excellent_box())
                .setDiscountBg(baseImgSrc.optional_package_discount_background())
                .setBoxSelectBg(baseImgSrc.optional_package_box_selected())
                .setTextBg(baseImgSrc.optional_package_excellent_txt_bg())
                .setText(UIUtil.getString(getContext(), "kg_gift_store__optional_rare"));

        final OptionalGiftBoxAdapter.OptionGiftData optionGiftData_epic = new OptionalGiftBoxAdapter.OptionGiftData()
                .setBoxBg(baseImgSrc.optional_package_epic_box())
                .setDiscountBg(baseImgSrc.optional_package_discount_background())
                .setTextBg(baseImgSrc.optional_package_epic_txt_bg())
                .setBoxSelectBg(baseImgSrc.optional_package_box_selected())
                .setText(UIUtil.getString(getContext(), "kg_gift_store__optional_epic"));

        final OptionalGiftBoxAdapter.OptionGiftData optionGiftData_legendary = new OptionalGiftBoxAdapter.OptionGiftData()
                .setBoxBg(baseImgSrc.optional_package_legend_box())
                .setDiscountBg(baseImgSrc.optional_package_discount_background())
                .setBoxSelectBg(baseImgSrc.optional_package_box_selected())
                .setTextBg(baseImgSrc.optional_package_legend_txt_bg())
                .setText(UIUtil.getString(getContext(), "kg_gift_store__optional_legendary"));

        result.add(optionGiftData_common);
        result.add(optionGiftData_rare);
        result.add(optionGiftData_epic);
        result.add(optionGiftData_legendary);

        // 先检测需要显示多少档次，去掉多余项
        final int maxSize = 4;
        // Removes entries from the end until the list is no longer than the tier count: with 2
        // tiers, index 3 and then index 2 go, leaving common and rare; with 0 tiers the list ends
        // up empty. Tiers past the fourth get no box.
        int showSize = maxSize;
        while (tabInfo.giftPkgChainInfos.size() < showSize) {
            result.remove(--showSize);
        }

        for (int i = 0; i < showSize; i++) {
            // 遍历每档的礼包，选最大折扣，作为折扣值
            final List<GiftPkgInfo> pkgInfos = tabInfo.giftPkgChainInfos.get(i).giftPkgInfos;
            // Shows the largest package discount in the tier; for discounts "10" and "25" the
            // label is "25%". Integer.parseInt throws NumberFormatException for any discount that
            // is not a plain integer.
            int maxDiscountValue = Integer.MIN_VALUE;
            for (GiftPkgInfo pkgInfo : pkgInfos) {
                int discountValue = Integer.parseInt(pkgInfo.discount);
                maxDiscountValue = discountValue > maxDiscountValue ? discountValue : maxDiscountValue;
            }
            result.get(i).setDiscount(maxDiscountValue + "%");
        }
        return result;
    }

    /**
     * Self-rescheduling one-second tick on the main handler; it stops reposting once the view is
     * detached, and onAttached restarts it.
     */
    private Runnable timer = new Runnable() {
        @Override
        public void run() {
            handleTimeAndCount();
            if (!isDetached()) {
                ThreadPools.getInstance().getMainHandler().postDelayed(this, 1000L);
            }
        }
    };

    /**
     * The shared tier selection, written by updateData and by tier clicks and read by updateUI and
     * the package click handler. It indexes both optionGiftData and giftPkgChainInfos.
     */
    private int mGiftChainSelectedIndex = 0;
}
