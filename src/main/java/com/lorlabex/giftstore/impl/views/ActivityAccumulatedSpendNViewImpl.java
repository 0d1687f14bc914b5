/*
 * Builds and refreshes the panel for a cumulative-spend activity: a row of milestone boxes over a
 * progress bar, a large reward icon for the extra task, the current task's reward row and action
 * button, an optional free gift box, a countdown and a help overlay. initView lays out every child
 * once, with sizes scaled through KGGiftStore.realSize. On each attach, updateData rebuilds the
 * box state from mTabInfo.activityTasks and restarts a one-second countdown, and then updateUI
 * reads that state to fill in text, images and click handlers, so updateData must run first.
 * Clicks are forwarded to mOnActivityViewClickListener with a task index, and the box indexes the
 * user has looked at are collected in mVisibleItemIndexSet and reported on detach.
 */
package com.lorlabex.giftstore.impl.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.AnimationDrawable;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorlabex.giftstore.KGGiftStore;
import com.lorlabex.giftstore.animation.AnimationUtil;
import com.lorlabex.giftstore.data.ActivityTabInfo;
import com.lorlabex.giftstore.data.ActivityTask;
import com.lorlabex.giftstore.data.BaseImgSource;
import com.lorlabex.giftstore.data.FreeGroupData;
import com.lorlabex.giftstore.data.GiftPkgInfo;
import com.lorlabex.giftstore.data.GiftPkgItemInfo;
import com.lorlabex.giftstore.impl.KGGiftStoreViewImpl;
import com.lorlabex.giftstore.impl.adapter.ActivityAccumulatedBoxAdapter;
import com.lorlabex.giftstore.impl.adapter.PropsAdapter;
import com.lorlabex.giftstore.impl.diveder.RecyclerViewDivider;
import com.lorlabex.giftstore.utils.BiUtil;
import com.lorlabex.giftstore.utils.GiftImgLoader;
import com.lorlabex.giftstore.utils.ImgToUrl;
import com.lorlabex.giftstore.utils.Util;
import com.lorlabex.giftstore.views.KGActivityView;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.StrUtil;
import com.lorlabex.tools.ThreadPools;
import com.lorlabex.tools.TvUtil;
import com.lorlabex.tools.UIUtil;
import com.lorlabex.tools.VTools;
import com.lorlabex.tools.imgloader.ImgLoader;
import com.lorlabex.tools.imgloader.transgorm.TransformTo9Patch;
import com.lorlabex.tools.widget.recyclerview.KGHolder;
import com.lorlabex.tools.widget.recyclerview.OnItemClickListener;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The view tree is built once in initView, while everything that depends on the tab data lives in
 * the fields below and is recomputed on each updateData call.
 */
public class ActivityAccumulatedSpendNViewImpl extends KGActivityView {

    private RelativeLayout mMainLayout;
    private KGTextView tv_title;
    private TextView tv_slogan, mPropDesc;
    public PropIconView mPropIconView;
    private ImageView iv_special;
    public FreeGiftBoxView freeGiftBoxView;
    private ImageView iv_hourglass, iv_back, btn_buy;
    public TextView tv_buy;
    private TextView tv_time, tv_desc, tv_tip;
    private View progress;
    private PropsAdapter propsAdapter;
    private ActivityAccumulatedBoxAdapter boxAdapter;
    private RecyclerViewDivider itemDecoration;
    private int freeStatus;//0 无免费礼包， 1 可领取， 2 领取过
    private BaseImgSource baseImgSrc;
    /**
     * Holds one entry per task whose is_extra is not 1, in task order. Its size is the number of
     * segments used for the box spacing and the progress fill. Box adapter positions are used
     * directly as activityTasks indexes, so the two match only while no extra task comes before
     * the normal tasks.
     */
    private List<ActivityAccumulatedBoxAdapter.AccumulatedBoxData> boxList;
    /**
     * Holds the first package of the extra task, as found by initBoxData; updateUI shows its first
     * item in mPropIconView.
     */
    private GiftPkgInfo giftPkgInfo;
    /**
     * mCurIndex is the activityTasks index of the selected task (0 when none is selected).
     * mDoneSize counts the normal tasks whose rec_status is not 0. mNoDoneIndex is the index of
     * the first normal task with rec_status 0, or -1 if there is none. propIndex is the index of
     * the extra task and is not reset between updates.
     */
    private int mCurIndex, mDoneSize, mNoDoneIndex, propIndex;
    /**
     * Holds a grayscale filter that is created lazily on first need and then shared by every place
     * that greys out btn_buy.
     */
    private ColorMatrixColorFilter colorFilter;
    //每秒刷新倒计时，结束后停止
    private Runnable timer = new Runnable() {
        @Override
        public void run() {
            // Runs on the main handler and reschedules itself one second later only while the view
            // is attached and handleTimeAndCount reports time left. When either condition fails,
            // the chain of callbacks ends.
            if (!isDetached() && handleTimeAndCount()) {
                ThreadPools.getInstance().getMainHandler().postDelayed(this, 1000);
            }
        }
    };

    public ActivityAccumulatedSpendNViewImpl(ActivityTabInfo tabInfo, String from, int tab) {
        super(tabInfo, from, tab);
        // Gives this view an id so that children added in initView and showDescView can refer to
        // it through getId().
        setId(VTools.getId());
        mVisibleItemIndexSet = new HashSet<>();
    }

    @Override
    protected void initView(int moveLeft) {
        Context ctx = getContext();
        // The outer view is 913x543 while mMainLayout is 913x503 and aligned to the bottom. This
        // leaves a 40-unit strip at the top that the 85-unit-tall free gift box, which is added to
        // this view rather than to mMainLayout, extends into.
        LayoutParams layoutParams = new LayoutParams(KGGiftStore.realSize(913), KGGiftStore.realSize(543));
        layoutParams.leftMargin = KGGiftStore.realSize(32);
        setLayoutParams(layoutParams);
        baseImgSrc = KGGiftStore.get().getConfig().baseImgSrc;
        boxList = new ArrayList<>();
        mMainLayout = new RelativeLayout(ctx);
        LayoutParams params = new LayoutParams(KGGiftStore.realSize(913), KGGiftStore.realSize(503));
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        addView(mMainLayout, params);
        String bigBackground = mTabInfo.big_background();
        // Loads the background as a drawable for the layout itself. The bundled asset is used both
        // as the placeholder and as the error image, so a background shows even when the remote
        // key fails to load.
        ImgLoader.load(ImgToUrl.keyToUrl(bigBackground)).setCustomKey(bigBackground).asDrawable()
                .placeholder("android_asset://kg-gift-store/sdk__accumulated_spend_n.png")
                .error("android_asset://kg-gift-store/sdk__accumulated_spend_n.png")
                .size(params.width, params.height)
                .into(mMainLayout);

        ImageView question = new ImageView(ctx);
        question.setScaleType(ScaleType.FIT_XY);
        LayoutParams questionParams = new LayoutParams(KGGiftStore.realSize(32), KGGiftStore.realSize(32));
        questionParams.rightMargin = KGGiftStore.realSize(6) + moveLeft;
        questionParams.topMargin = KGGiftStore.realSize(6);
        questionParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        questionParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        mMainLayout.addView(question, questionParams);
        question.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The help overlay is built on the first tap and reused on every later tap.
                showDescView();
            }
        });
        String baseQuestionMark = baseImgSrc.accumulated_spend_n_question_mark();
        ImgLoader.load(ImgToUrl.keyToUrl(baseQuestionMark))
                .setCustomKey(baseQuestionMark)
                .error("android_asset://kg-gift-store/sdk__question_mark.png")
                .size(questionParams.width, questionParams.height)
                .into(question);
        //可选礼包
        FreeGiftBoxView.FreeGiftBoxData freeGiftBoxData = new FreeGiftBoxView.FreeGiftBoxData().setmBg(baseImgSrc.accumulated_spend_n_free_box_receive_bg())
                .setmFreeImgs(new String[]{baseImgSrc.accumulated_spend_n_free_box_received(), baseImgSrc.accumulated_spend_n_free_box_receive()})
                .setmFreeTxtBg(baseImgSrc.accumulated_spend_n_free_txt_receive_bg())
                .setmFreeTexs(new String[]{(UIUtil.getString(ctx, "kg_gift_store__optional_claimed")), (UIUtil.getString(ctx, "kg_gift_store__optional_can_claim"))})
                .setmFreeTexColor(Color.parseColor("#dbd1b1"));
        freeGiftBoxView = new FreeGiftBoxView(ctx, freeGiftBoxData);
        LayoutParams freeBoxParms = new LayoutParams(KGGiftStore.realSize(120), KGGiftStore.realSize(85));
        // Worked example at scale 1: 68 + moveLeft - (120 - 85) / 2 = 68 + moveLeft - 17 (integer
        // division) = 51 + moveLeft. Subtracting half the width-height gap lines up the box's
        // centre with a point 68 units in from the right.
        freeBoxParms.rightMargin = KGGiftStore.realSize(34 * 2) + moveLeft - (KGGiftStore.realSize(120) - KGGiftStore.realSize(85)) / 2;
        freeBoxParms.addRule(ALIGN_PARENT_TOP);
        freeBoxParms.addRule(ALIGN_PARENT_RIGHT);
        addView(freeGiftBoxView, freeBoxParms);
        freeGiftBoxView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click is forwarded only in the claimable state (freeStatus 1), with index 0;
                // the states for "none" and "already claimed" ignore taps.
                if (freeStatus == 1) {
                    mOnActivityViewClickListener.onClick(ActivityAccumulatedSpendNViewImpl.this, freeGiftBoxView, 0);
                }
            }
        });

        iv_hourglass = new ImageView(ctx);
        iv_hourglass.setId(VTools.getId());
        iv_hourglass.setScaleType(ScaleType.FIT_XY);
        LayoutParams ivHourglasLp = new LayoutParams(KGGiftStore.realSize(20), KGGiftStore.realSize(25));
        ivHourglasLp.leftMargin = KGGiftStore.realSize(15);
        ivHourglasLp.topMargin = KGGiftStore.realSize(15);
        ivHourglasLp.addRule(ALIGN_PARENT_TOP);
        ivHourglasLp.addRule(ALIGN_PARENT_LEFT);
        mMainLayout.addView(iv_hourglass, ivHourglasLp);
        String baseTimeHourglass = baseImgSrc.accumulated_spend_n_time_hourglass();
        ImgLoader.load(ImgToUrl.keyToUrl(baseTimeHourglass)).setCustomKey(baseTimeHourglass)
                .error("android_asset://kg-gift-store/sdk__hourglass_icon.png")
                .size(ivHourglasLp.width, ivHourglasLp.height)
                .into(iv_hourglass);

        tv_time = new TextView(getContext());
        tv_time.setTextColor(Color.parseColor("#ffffff"));
        tv_time.setSingleLine();
        tv_time.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        tv_time.setIncludeFontPadding(false);
        tv_time.setPadding(KGGiftStore.realSize(6), 0, 0, 0);
        // Gives the time text the hourglass's height and top margin, so that the vertically
        // centred text sits level with the icon to its right.
        LayoutParams layoutParams1 = new LayoutParams(KGGiftStore.realSize(180), ivHourglasLp.height);
        layoutParams1.topMargin = ivHourglasLp.topMargin;
        layoutParams1.addRule(RIGHT_OF, iv_hourglass.getId());
        mMainLayout.addView(tv_time, layoutParams1);

        //中间
        ImageView middleBg = new ImageView(ctx);
        middleBg.setId(VTools.getId());
        middleBg.setScaleType(ScaleType.FIT_XY);
        LayoutParams bgParams = new LayoutParams(KGGiftStore.realSize(420), KGGiftStore.realSize(214));
        bgParams.topMargin = KGGiftStore.realSize(68);
        bgParams.leftMargin = KGGiftStore.realSize(240);
        bgParams.addRule(ALIGN_PARENT_TOP);
        bgParams.addRule(ALIGN_PARENT_LEFT);
        mMainLayout.addView(middleBg, bgParams);
        String middleBgUrl = baseImgSrc.accumulated_spend_n_middle_middle_item_bg();
        ImgLoader.load(ImgToUrl.keyToUrl(middleBgUrl)).setCustomKey(middleBgUrl)
                .size(bgParams.width, bgParams.height)
                .into(middleBg);

        tv_title = new KGTextView(ctx);
        tv_title.setId(VTools.getId());
        tv_title.setSingleLine();
        tv_title.setGravity(Gravity.CENTER);
        tv_title.setIncludeFontPadding(false);
        tv_title.setTextColor(Color.parseColor("#ffea78"));
        LayoutParams titleParams = new LayoutParams(KGGiftStore.realSize(600), KGGiftStore.realSize(50));
        titleParams.topMargin = KGGiftStore.realSize(25);
        titleParams.addRule(CENTER_HORIZONTAL);
        // The vertical gradient runs from y = 0 to the title height (50 units), going from #fff2d3
        // at the top to #ffea78 at the bottom; CLAMP keeps the end colours past either edge.
        LinearGradient shader = new LinearGradient(0, 0, 0, titleParams.height, Color.parseColor("#fff2d3"), Color.parseColor("#ffea78"), Shader.TileMode.CLAMP);
        tv_title.setKgShader(shader);
        tv_title.setKgShadowLayer(0.5f, KGGiftStore.realSizeF(2), KGGiftStore.realSizeF(2), KGGiftStoreViewImpl.SHADOW_COLOR);
        tv_title.setLayoutParams(titleParams);
        mMainLayout.addView(tv_title, titleParams);

        tv_slogan = new TextView(ctx);
        tv_slogan.setId(VTools.getId());
        tv_slogan.setGravity(Gravity.CENTER);
        tv_slogan.setTextColor(Color.parseColor("#fff8e7"));
        LayoutParams sloganParams = new LayoutParams(KGGiftStore.realSize(800), KGGiftStore.realSize(40));
        tv_slogan.setShadowLayer(0.5f, KGGiftStore.realSizeF(2), KGGiftStore.realSizeF(2), KGGiftStoreViewImpl.SHADOW_COLOR);
        sloganParams.addRule(BELOW, tv_title.getId());
        sloganParams.addRule(CENTER_HORIZONTAL);
        tv_slogan.setLayoutParams(sloganParams);
        mMainLayout.addView(tv_slogan, sloganParams);

        mPropIconView = new PropIconView(ctx, KGGiftStore.realSize(80));
        mPropIconView.setId(VTools.getId());
        mPropIconView.setCountViewParams(KGGiftStore.realSize(20), KGGiftStore.realSizeF(14));
        LayoutParams propParams = new LayoutParams(KGGiftStore.realSize(80), KGGiftStore.realSize(80));
        propParams.topMargin = KGGiftStore.realSize(128);
        propParams.addRule(CENTER_HORIZONTAL);
        propParams.addRule(ALIGN_PARENT_TOP);
        mMainLayout.addView(mPropIconView, propParams);

        int padding = KGGiftStore.realSize(50);
        iv_special = new ImageView(ctx);
        iv_special.setId(VTools.getId());
        // The glow is 50 units larger than the icon on each axis and is raised by half of that. At
        // scale 1 this gives a 130x130 glow at top 103 around an 80x80 icon at top 128, both
        // centred horizontally.
        LayoutParams specialParams = new LayoutParams(propParams.width + padding, propParams.height + padding);
        specialParams.topMargin = propParams.topMargin - padding / 2;
        specialParams.addRule(CENTER_HORIZONTAL);
        specialParams.addRule(ALIGN_PARENT_TOP);
        mMainLayout.addView(iv_special, specialParams);

        AnimationDrawable sanimation = AnimationUtil.getSpecialAnimation();
        iv_special.setImageDrawable(sanimation);
        // The glow animation runs from the start; updateUI only switches iv_special between
        // VISIBLE and INVISIBLE depending on the extra task's rec_status.
        sanimation.start();

        mPropDesc = new TextView(ctx);
        mPropDesc.setIncludeFontPadding(false);
        mPropDesc.setSingleLine();
        mPropDesc.setGravity(Gravity.CENTER);
        mPropDesc.setTextColor(Color.parseColor("#fff8e7"));
        mPropDesc.setShadowLayer(0.5f, KGGiftStore.realSizeF(1), KGGiftStore.realSizeF(1), KGGiftStoreViewImpl.SHADOW_COLOR);
        LayoutParams descParams = new LayoutParams(KGGiftStore.realSize(440), KGGiftStore.realSize(30));
        descParams.addRule(BELOW, mPropIconView.getId());
        descParams.addRule(CENTER_HORIZONTAL);
        mMainLayout.addView(mPropDesc, descParams);

        RelativeLayout bottomLayout = new RelativeLayout(ctx);
        bottomLayout.setId(VTools.getId());
        LayoutParams bottomParams = new LayoutParams(KGGiftStore.realSize(845), KGGiftStore.realSize(98));
        bottomParams.bottomMargin = KGGiftStore.realSize(11);
        bottomParams.addRule(CENTER_HORIZONTAL);
        bottomParams.addRule(ALIGN_PARENT_BOTTOM);
        mMainLayout.addView(bottomLayout, bottomParams);
        String bottomBg = baseImgSrc.accumulated_spend_n_bottom_bg();
        ImgLoader.load(ImgToUrl.keyToUrl(bottomBg))
                .setCustomKey(bottomBg)
                .asDrawable()
                .size(bottomParams.width, bottomParams.height)
                .into(bottomLayout);

        RecyclerView rv_props = new RecyclerView(ctx);
        rv_props.setId(VTools.getId());
        rv_props.setNestedScrollingEnabled(false);
        rv_props.setItemAnimator(null);
        rv_props.setOverScrollMode(View.OVER_SCROLL_NEVER);
        LayoutParams propsParam = new LayoutParams(KGGiftStore.realSize(470), KGGiftStore.realSize(65));
        propsParam.leftMargin = KGGiftStore.realSize(28);
        propsParam.addRule(ALIGN_PARENT_LEFT);
        propsParam.addRule(CENTER_VERTICAL);
        bottomLayout.addView(rv_props, propsParam);
        rv_props.setLayoutManager(new LinearLayoutManager(ctx, LinearLayoutManager.HORIZONTAL, false));
        rv_props.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                // Adds a 22-unit gap after each reward item in the bottom row.
                outRect.set(0, 0, KGGiftStore.realSize(22), 0);
            }
        });
        rv_props.setAdapter(propsAdapter = new PropsAdapter(KGGiftStore.realSize(65), KGGiftStore.realSize(65), true));
        propsAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(KGHolder parent, View view, int position) {
                // Anchors the detail popup at the right edge of the tapped item, in window
                // coordinates. The item is looked up in the first package of task mCurIndex, which
                // is the same list updateUI gives to propsAdapter, so position indexes the same
                // items.
                ViewGroup activityContentView = KGTools.getActivityContentView(KGTools.getActivity());
                int[] location = new int[2];
                view.getLocationInWindow(location);
                location[0] = location[0] + view.getWidth();
                Util.showPropDetailsView(activityContentView, location, mTabInfo.activityTasks.get(mCurIndex).getGiftPkgInfos().get(0).giftPkgItemInfos.get(position));
            }
        });

        btn_buy = new ImageView(ctx);
        btn_buy.setId(VTools.getId());
        btn_buy.setScaleType(ScaleType.FIT_XY);
        LayoutParams buyParams = new LayoutParams(KGGiftStore.realSize(214), KGGiftStore.realSize(51));
        buyParams.leftMargin = KGGiftStore.realSize(76);
        buyParams.rightMargin = KGGiftStore.realSize(58);
        buyParams.addRule(ALIGN_PARENT_RIGHT);
        // Places the button to the right of the reward row with their bottoms aligned; the right
        // margin of 58 keeps it off the background edge.
        buyParams.addRule(RelativeLayout.RIGHT_OF, rv_props.getId());
        buyParams.addRule(ALIGN_BOTTOM, rv_props.getId());
        bottomLayout.addView(btn_buy, buyParams);
        String base_bg = baseImgSrc.accumulated_spend_n_button_bg();
        ImgLoader.load(ImgToUrl.keyToUrl(base_bg))
                .setCustomKey(base_bg)
                .error("android_asset://kg-gift-store/sdk__big_btn.png")
                .size(buyParams.width, buyParams.height)
                .into(btn_buy);

        tv_buy = new TextView(ctx);
        tv_buy.setId(VTools.getId());
        tv_buy.setSingleLine();
        tv_buy.setGravity(Gravity.CENTER);
        tv_buy.setTextColor(Color.rgb(253, 246, 229));
        tv_buy.setShadowLayer(KGGiftStore.realSize(1), KGGiftStore.realSize(1.5f), KGGiftStore.realSizeF(1.5f), KGGiftStoreViewImpl.SHADOW_COLOR);
        int realSize1 = KGGiftStore.realSize(8);
        int realSize2 = KGGiftStore.realSize(3);
        tv_buy.setPadding(realSize1, realSize2, realSize1, realSize2);
        // tv_buy copies btn_buy's size and top-left corner so that it sits over the button image
        // as its label. The click listener is set on tv_buy, not on btn_buy.
        LayoutParams tvBuParam = new LayoutParams(buyParams.width, buyParams.height);
        tvBuParam.addRule(ALIGN_TOP, btn_buy.getId());
        tvBuParam.addRule(ALIGN_LEFT, btn_buy.getId());
        bottomLayout.addView(tv_buy, tvBuParam);

        tv_tip = new TextView(ctx);
        tv_tip.setSingleLine();
        tv_tip.setTextColor(Color.parseColor("#381303"));
        tv_tip.setGravity(Gravity.CENTER);
        LayoutParams tipParam = new LayoutParams(KGGiftStore.realSize(290), KGGiftStore.realSize(25));
        tipParam.rightMargin = KGGiftStore.realSize(20);
        // Places the tip text directly above the button, to show how much more is needed; updateUI
        // hides it unless the current task has rec_status 0.
        tipParam.addRule(ABOVE, btn_buy.getId());
        tipParam.addRule(ALIGN_PARENT_RIGHT);
        bottomLayout.addView(tv_tip, tipParam);

        RelativeLayout recyLayout = new RelativeLayout(ctx);
        LayoutParams recyLayoutParam = new LayoutParams(KGGiftStore.realSize(846), KGGiftStore.realSize(162));
        recyLayoutParam.leftMargin = KGGiftStore.realSize(59);
        recyLayoutParam.addRule(ALIGN_PARENT_LEFT);
        recyLayoutParam.addRule(ABOVE, bottomLayout.getId());
        mMainLayout.addView(recyLayout, recyLayoutParam);

        ImageView bg = new ImageView(ctx);
        bg.setScaleType(ScaleType.FIT_XY);
        // The track is the row width minus 60, so 846 - 60 = 786 units at scale 1, and 13 units
        // tall, 59 units above the bottom. The fill view below starts with the same width and is
        // narrowed in updateUI.
        LayoutParams bgLayoutParams = new LayoutParams(recyLayoutParam.width - KGGiftStore.realSize(60), KGGiftStore.realSize(13));
        bgLayoutParams.bottomMargin = KGGiftStore.realSize(59);
        bgLayoutParams.addRule(ALIGN_PARENT_BOTTOM);
        bgLayoutParams.addRule(ALIGN_PARENT_LEFT);
        recyLayout.addView(bg, bgLayoutParams);

        //设置点九
        String base_progress = baseImgSrc.accumulated_spend_n_progress_bar_bg();
        GiftImgLoader.load(base_progress)
                .transformDrawable(new TransformTo9Patch(KGGiftStore.SCALE) {
                    @Override
                    public int[] getDivX(int width) {
                        // Each div pair spans one pixel at the middle of the image; for example, a
                        // width of 40 gives {20, 21}. The same pairs are used for the fill image
                        // in updateUI.
                        return new int[]{width / 2, width / 2 + 1};
                    }

                    @Override
                    public int[] getDivY(int height) {
                        return new int[]{height / 2, height / 2 + 1};
                    }
                })
                .asDrawable()
                .size(bgLayoutParams.width, bgLayoutParams.height)
                .into(bg);

        // This is the fill layer drawn over the track; its width is recalculated on each updateUI
        // and its image is reloaded at that width.
        progress = new View(ctx);

        LayoutParams proLyParams = new LayoutParams(bgLayoutParams.width, KGGiftStore.realSize(13));
        proLyParams.addRule(ALIGN_PARENT_LEFT);
        proLyParams.bottomMargin = KGGiftStore.realSize(59);
        proLyParams.addRule(ALIGN_PARENT_BOTTOM);
        recyLayout.addView(progress, proLyParams);

        RecyclerView rv_pros = new RecyclerView(ctx);
        rv_pros.setId(VTools.getId());
        // At scale 1 the box list is 846 - 50 = 796 units wide; updateUI uses the same 846 - 50
        // value to split the width into equal segments.
        LayoutParams recyParams = new LayoutParams(recyLayoutParam.width - KGGiftStore.realSize(50), LayoutParams.MATCH_PARENT);
        recyParams.leftMargin = KGGiftStore.realSize(30);
        recyParams.addRule(ALIGN_PARENT_LEFT);
        rv_pros.setNestedScrollingEnabled(false);
        rv_pros.setItemAnimator(null);
        rv_pros.setOverScrollMode(View.OVER_SCROLL_NEVER);
        rv_pros.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        // The decoration starts with a gap of 0, and updateUI sets the real gap once the number of
        // boxes is known.
        rv_pros.addItemDecoration(itemDecoration = new RecyclerViewDivider(0));
        rv_pros.setAdapter(boxAdapter = new ActivityAccumulatedBoxAdapter(0));
        boxAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(KGHolder parent, View view, int position) {
                // Tapping the current box does nothing, since its rewards already fill the bottom
                // row. Tapping any other box shows that task's first package above it and records
                // the index as seen.
                if (position != mCurIndex) {
                    Util.showPropDetailsViewAtTop(view, mTabInfo.activityTasks.get(position).getGiftPkgInfos().get(0));
                    mVisibleItemIndexSet.add(position);
                }
            }
        });
        recyLayout.addView(rv_pros, recyParams);

    }

    @Override
    protected void onAttached() {
        // updateData has to come before updateUI, because updateUI reads boxList, mCurIndex,
        // mDoneSize, mNoDoneIndex, propIndex and giftPkgInfo as set by initBoxData.
        super.onAttached();
        updateData(mTabInfo);
        updateUI();
    }

    @Override
    protected void onDetached() {
        super.onDetached();
        // Reports the accumulated set of seen indexes. The shown code never clears the set, so
        // indexes gathered during earlier attaches are included again.
        BiUtil.get().beforeSeenActivityTasks(mTabInfo, mVisibleItemIndexSet, actionFrom);
    }

    @Override
    public void updateData(ActivityTabInfo mTabInfo) {
        this.mTabInfo = mTabInfo;
        initBoxData();
        // Removing any pending tick before calling run keeps only one timer chain alive. Running
        // it directly draws the countdown at once instead of one second later.
        ThreadPools.getInstance().getMainHandler().removeCallbacks(timer);
        timer.run();
    }

    @Override
    public void updateUI() {
        FreeGroupData freeGroupData = mTabInfo.freeGroupData;
        List<ActivityTask> activityTasks = mTabInfo.activityTasks;
        // The free box state comes from the first free package: no packages gives 0, a package
        // whose buyStatus() is true gives 2, and any other case gives 1.
        if (null == freeGroupData || null == freeGroupData.giftPkgInfos || freeGroupData.giftPkgInfos.size() == 0) {//无免费礼包
            freeStatus = 0;
        } else if (freeGroupData.giftPkgInfos.get(0).buyStatus()) {//已领取过
            freeStatus = 2;
        } else {//可领取
            freeStatus = 1;
        }
        freeGiftBoxView.showOrUpdateUI(freeStatus);


        // The base text size is reset each time before autoFitText is given the box's width and
        // height, so that each fit starts from the same size.
        tv_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, KGGiftStore.realSizeF(44));
        TvUtil.autoFitText(tv_title, mTabInfo.activityTitle, tv_title.getLayoutParams().width, tv_title.getLayoutParams().height);
        tv_slogan.setTextSize(TypedValue.COMPLEX_UNIT_PX, KGGiftStore.realSizeF(24));
        TvUtil.autoFitText(tv_slogan, mTabInfo.activitySlogan, tv_slogan.getLayoutParams().width, tv_slogan.getLayoutParams().height);

        //进度条宽度 / 段数 - 自身宽度
        int recyWidth = KGGiftStore.realSize(846) - KGGiftStore.realSize(50);
        // Gives the gap before each box: the segment width minus 142. For example, at scale 1 with
        // 4 boxes, 796 / 4 = 199 and 199 - 142 = 57.
        int number = recyWidth / boxList.size() - KGGiftStore.realSize(142);
        itemDecoration.updateLeft(number);
        boxAdapter.updateAllData(boxList);
        boxAdapter.notifyDataSetChanged();
        //更新进度条
        ViewGroup.LayoutParams bgLayoutParams = progress.getLayoutParams();
        // The fill is resized only when an unfinished normal task exists. Otherwise it keeps the
        // width from the previous update, or the full 786-unit track on first use.
        if (mNoDoneIndex >= 0 && mNoDoneIndex < activityTasks.size()) {
            // The progress rate is the task's process divided by its need, computed in double; for
            // example, 50 of 100 gives 0.5.
            double rate = ((activityTasks.get(mNoDoneIndex).getTask_process()) * 1.0 / activityTasks.get(mNoDoneIndex).getTask_need());
            // Worked example with 4 boxes, 2 done and a rate of 0.5: 199 * 2 + (199 - 84) * 0.5 =
            // 398 + 57.5, which is cast to 455, and 10 is then subtracted because mDoneSize is
            // above 0, giving 445.
            int max = (int) (recyWidth / boxList.size() * mDoneSize + ((recyWidth / boxList.size() - KGGiftStore.realSize(84)) * rate));
            bgLayoutParams.width = mDoneSize > 0 ? max - KGGiftStore.realSize(10) : max;
        }
        String baseTopProgress = baseImgSrc.accumulated_spend_n_progress_bar_top();
        // The fill image is reloaded at the newly computed width, so its stretched centre band
        // grows with the progress.
        ImgLoader.load(ImgToUrl.keyToUrl(baseTopProgress))
                .setCustomKey(baseTopProgress)
                .transformDrawable(new TransformTo9Patch(KGGiftStore.SCALE) {
                    @Override
                    public int[] getDivX(int width) {
                        return new int[]{width / 2, width / 2 + 1};
                    }

                    @Override
                    public int[] getDivY(int height) {
                        return new int[]{height / 2, height / 2 + 1};
                    }
                })
                .asDrawable()
                .size(bgLayoutParams.width, KGGiftStore.realSize(13))
                .into(progress);

        // Shows the first item of the extra task's package, which relies on initBoxData having
        // found a task with is_extra 1.
        GiftPkgItemInfo giftPkgItemInfo = giftPkgInfo.giftPkgItemInfos.get(0);
        mPropIconView.setIconImage(giftPkgItemInfo.imgQuality(), giftPkgItemInfo.img(), giftPkgItemInfo.imgChip(), giftPkgItemInfo.defQualityImg());
        mPropIconView.setCountText(Util.formatPropsCount(giftPkgItemInfo.nums));
        mPropIconView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks mDoneSize and boxList when tapped, so it reflects the most recent
                // updateData. Before every box is done, a tap shows item details. After that, a
                // tap forwards a claim for propIndex only when that task's rec_status is 1.
                if (mDoneSize < boxList.size()) {
                    if (null != giftPkgInfo) {
                        ViewGroup activityContentView = KGTools.getActivityContentView(KGTools.getActivity());
                        int[] location = new int[2];
                        v.getLocationInWindow(location);
                        location[0] = location[0] + v.getWidth();
                        Util.showPropDetailsView(activityContentView, location, giftPkgInfo.giftPkgItemInfos.get(0));
                    }
                } else {
                    if (activityTasks.get(propIndex).getRec_status() == 1)
                        mOnActivityViewClickListener.onClick(ActivityAccumulatedSpendNViewImpl.this, v, propIndex, 0);
                }
            }
        });

        String descstr = "";
        // A rec_status of 2 shows "claimed". A status of 0 shows how many boxes remain (for
        // example, 4 boxes with 1 done gives 3). Any other status shows "can claim" together with
        // the glow.
        if (activityTasks.get(propIndex).getRec_status() == 2) {
            iv_special.setVisibility(View.INVISIBLE);
            descstr = UIUtil.getString(getContext(), "kg_gift_store__optional_claimed");
        } else if (activityTasks.get(propIndex).getRec_status() == 0) {
            iv_special.setVisibility(View.INVISIBLE);
            descstr = StrUtil.format(UIUtil.getString(getContext(), "kg_gift_store__accumulated_complete_recharge"), "{0}", Integer.toString(boxList.size() - mDoneSize));
        } else {
            iv_special.setVisibility(View.VISIBLE);
            descstr = UIUtil.getString(getContext(), "kg_gift_store__optional_can_claim");
        }
        mPropDesc.setTextSize(TypedValue.COMPLEX_UNIT_PX, KGGiftStore.realSize(18));
        TvUtil.autoFitText(mPropDesc, descstr, mPropDesc.getLayoutParams().width, mPropDesc.getLayoutParams().height);

        // The bottom row always shows the first package of task mCurIndex, the same list the row's
        // click handler reads from.
        propsAdapter.updateAllData(activityTasks.get(mCurIndex).getGiftPkgInfos().get(0).giftPkgItemInfos);
        propsAdapter.notifyDataSetChanged();
        //当前任务的提示和按钮
        if (mCurIndex >= 0 && mCurIndex < activityTasks.size()) {
            ActivityTask activityTask = activityTasks.get(mCurIndex);
            // The remaining amount can be negative when process exceeds need, but it is clamped
            // for display; for example, need 100 and process 130 shows 0.
            int num = activityTask.getTask_need() - activityTask.getTask_process();
            tv_tip.setTextSize(TypedValue.COMPLEX_UNIT_PX, KGGiftStore.realSize(18));
            String tipstr = UIUtil.getString(getContext(), "kg_gift_store__accumulated_complete_by");
            TvUtil.autoFitText(tv_tip, StrUtil.format(tipstr, "{0}", Integer.toString(Math.max(num, 0))), tv_tip.getLayoutParams().width, tv_tip.getLayoutParams().height);

            // A claimed task greys the button. The other branch also creates the shared filter if
            // it is missing, but then clears it from the button.
            if (activityTask.getRec_status() == 2) {
                if (colorFilter == null) {
                    ColorMatrix colorMatrix = new ColorMatrix();
                    colorMatrix.setSaturation(0);
                    colorMatrix.setSaturation(0);
                    colorFilter = new ColorMatrixColorFilter(colorMatrix);
                }
                btn_buy.setColorFilter(colorFilter);
            } else {
                if (colorFilter == null) {
                    ColorMatrix colorMatrix = new ColorMatrix();
                    colorMatrix.setSaturation(0);
                    colorMatrix.setSaturation(0);
                    colorFilter = new ColorMatrixColorFilter(colorMatrix);
                }
                btn_buy.clearColorFilter();
            }
            // The label and the tip follow rec_status: 0 shows the recharge prompt with the tip
            // visible, 1 shows "can claim", and any other value shows "claimed".
            if (activityTask.getRec_status() == 0) {
                tv_tip.setVisibility(View.VISIBLE);
                tv_buy.setTextSize(TypedValue.COMPLEX_UNIT_PX, KGGiftStore.realSize(24));
                TvUtil.autoFitText(tv_buy, UIUtil.getString(getContext(), "kg_gift_store__accumulated_recharge"), tv_buy.getLayoutParams().width, tv_buy.getLayoutParams().height);
            } else if (activityTask.getRec_status() == 1) {
                tv_tip.setVisibility(View.INVISIBLE);
                tv_buy.setTextSize(TypedValue.COMPLEX_UNIT_PX, KGGiftStore.realSize(24));
                TvUtil.autoFitText(tv_buy, UIUtil.getString(getContext(), "kg_gift_store__optional_can_claim"), tv_buy.getLayoutParams().width, tv_buy.getLayoutParams().height);
            } else {//已领取过
                tv_tip.setVisibility(View.INVISIBLE);
                tv_buy.setTextSize(TypedValue.COMPLEX_UNIT_PX, KGGiftStore.realSize(24));
                TvUtil.autoFitText(tv_buy, UIUtil.getString(getContext(), "kg_gift_store__optional_claimed"), tv_buy.getLayoutParams().width, tv_buy.getLayoutParams().height);
            }

            tv_buy.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads mCurIndex at click time, but uses the rec_status of the task captured
                    // during this update.
                    mOnActivityViewClickListener.onClick(ActivityAccumulatedSpendNViewImpl.this, v, mCurIndex, activityTask.getRec_status());
                }
            });
            // Must come after setOnClickListener, because Android makes a view clickable again
            // when a listener is set. Without this check, an expired activity would regain a
            // clickable button on every update.
            if ((mTabInfo.endTime - KGGiftStore.get().getConfig().syncServerTime()) / 1000 <= 0) {
                tv_buy.setClickable(false);
            }
        }
    }

    private void initBoxData() {
        // All counters are reset before the walk, except propIndex and giftPkgInfo, which are only
        // overwritten when an extra task is found.
        boxList.clear();
        mDoneSize = 0;
        mNoDoneIndex = -1;
        mCurIndex = 0;

        List<ActivityTask> activityTasks = mTabInfo.activityTasks;
        for (int i = 0; i < activityTasks.size(); i++) {
            ActivityTask activityTask = activityTasks.get(i);
            // An extra task feeds the big icon and gets no box. If several tasks are marked extra,
            // the last one wins.
            if (activityTask.getIs_extra() == 1) {
                propIndex = i;
                giftPkgInfo = activityTask.getGiftPkgInfos().get(0);
                continue;
            }
            ActivityAccumulatedBoxAdapter.AccumulatedBoxData data = new ActivityAccumulatedBoxAdapter.AccumulatedBoxData();
            data.setBoxStatus(activityTask.getRec_status());
            // If several tasks are marked selected, the last one becomes mCurIndex, and every
            // selected index is added to the seen set.
            if (activityTask.isSelect()) {
                mCurIndex = i;
                mVisibleItemIndexSet.add(mCurIndex);
                data.setShowBg(true);
            } else {
                data.setShowBg(false);
            }
            // Any status other than 0 counts as done, which covers both claimable and already
            // claimed.
            if (activityTask.getRec_status() != 0) {
                ++mDoneSize;
            }
            if (mNoDoneIndex == -1 && activityTask.getRec_status() == 0) {
                mNoDoneIndex = i;
            }
            boxList.add(data);
        }
    }

    private void showDescView() {
        // The overlay and its back button are created only once; every later call just shows them
        // again.
        if (tv_desc == null) {
            tv_desc = new TextView(getContext());
            int paddingLeft = KGGiftStore.realSize(34);
            int paddingTop = KGGiftStore.realSize(58);
            int paddingBottom = KGGiftStore.realSize(25);
            tv_desc.setPadding(paddingLeft, paddingTop, paddingLeft, paddingBottom);
            tv_desc.setTextColor(Color.rgb(226, 214, 172));
            tv_desc.setGravity(Gravity.START);
            tv_desc.setLineSpacing(0, 1.2f);
            tv_desc.setTextSize(TypedValue.COMPLEX_UNIT_PX, KGGiftStore.realSizeF(20));
            tv_desc.setMovementMethod(ScrollingMovementMethod.getInstance());
            // The overlay has the same size as mMainLayout and is added on top of its other
            // children, so it covers the whole panel body.
            ViewGroup.LayoutParams param = mMainLayout.getLayoutParams();
            LayoutParams descParam = new LayoutParams(param.width, param.height);
            descParam.addRule(ALIGN_LEFT, getId());
            descParam.addRule(ALIGN_TOP, getId());
            mMainLayout.addView(tv_desc, descParam);

            BaseImgSource baseImgSrc = KGGiftStore.get().getConfig().baseImgSrc;

            String big_mask_layer = baseImgSrc.accumulated_spend_n_big_mask_layer();
            ImgLoader.load(ImgToUrl.keyToUrl(big_mask_layer))
                    .setCustomKey(big_mask_layer)
                    .asDrawable()
                    .size(descParam.width, descParam.height)
                    .error("android_asset://kg-gift-store/sdk__big_desc_bg.png")
                    .into(tv_desc);

            iv_back = new ImageView(getContext());
            iv_back.setScaleType(ScaleType.FIT_XY);
            int padding = KGGiftStore.realSize(14);
            // At scale 1 the back button is 34 + 14 * 2 = 62 units across, and the padding keeps
            // the visible icon at 34 units.
            int diameter = KGGiftStore.realSize(34) + padding * 2;
            iv_back.setPadding(padding, padding, padding, padding);
            LayoutParams backParam = new LayoutParams(diameter, diameter);
            backParam.addRule(ALIGN_TOP, getId());
            backParam.addRule(ALIGN_LEFT, getId());
            mMainLayout.addView(iv_back, backParam);

            String back_button = baseImgSrc.accumulated_spend_n_back_button();
            ImgLoader.load(ImgToUrl.keyToUrl(back_button))
                    .setCustomKey(back_button)
                    .size(diameter)
                    .error("android_asset://kg-gift-store/sdk__desc_back.png")
                    .into(iv_back);
            iv_back.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closing hides the overlay and the back button, then brings back the free box
                    // and reapplies the current freeStatus to it.
                    iv_back.setVisibility(View.GONE);
                    tv_desc.setVisibility(View.GONE);
                    freeGiftBoxView.setVisibility(View.VISIBLE);
                    freeGiftBoxView.showOrUpdateUI(freeStatus);

                    Animation alp_descAlphaAnimation = new AlphaAnimation(1.0f, 0.0f);
                    alp_descAlphaAnimation.setDuration(200);
                    alp_descAlphaAnimation.setRepeatCount(0);
                    alp_descAlphaAnimation.setFillAfter(false);
                    tv_desc.setAnimation(alp_descAlphaAnimation);
                }
            });
        }

        iv_back.setVisibility(View.VISIBLE);
        tv_desc.setVisibility(View.VISIBLE);
        // The free box is hidden while the overlay is open, because the box is added to the outer
        // view and would otherwise sit above the overlay.
        freeGiftBoxView.setVisibility(View.INVISIBLE);

        Animation alp_descAlphaAnimation = new AlphaAnimation(0.0f, 1.0f);
        alp_descAlphaAnimation.setDuration(200);
        alp_descAlphaAnimation.setRepeatCount(0);
        alp_descAlphaAnimation.setFillAfter(false);
        tv_desc.setAnimation(alp_descAlphaAnimation);

        // The text is taken again from activityDetail as HTML on every open, so it reflects the
        // latest tab info.
        tv_desc.setText(Html.fromHtml(mTabInfo.activityDetail));
    }

    /**
     * This builder is reused on every tick by clearing it with setLength(0) instead of creating a
     * new builder each second.
     */
    private final StringBuilder timeAndCount = new StringBuilder();

    private boolean handleTimeAndCount() {
        ActivityTabInfo mActivityTabInfo = mTabInfo;
        if (mActivityTabInfo != null) {
            timeAndCount.setLength(0);
            long severServerTime = KGGiftStore.get().getConfig().syncServerTime();
            // Remaining time in whole seconds by server clock; for example, an endTime 90,500 ms
            // ahead gives 90.
            int surplusTimesec = (int) ((mActivityTabInfo.endTime - severServerTime) / 1000);
            Util.conversion(timeAndCount, surplusTimesec, Integer.MAX_VALUE, true);
            // An empty countdown string hides the hourglass and a non-empty one shows it.
            // Visibility is changed only when it differs from the current state.
            if (timeAndCount.length() == 0 && iv_hourglass.getVisibility() == View.VISIBLE) {
                iv_hourglass.setVisibility(INVISIBLE);
            } else if (timeAndCount.length() > 0 && iv_hourglass.getVisibility() != View.VISIBLE) {
                iv_hourglass.setVisibility(View.VISIBLE);
            }
            int height = tv_time.getLayoutParams().height;
            // The text size is set on the paint before autoFitText is given the fixed box.
            tv_time.getPaint().setTextSize(KGGiftStore.realSizeF(18));
            TvUtil.autoFitText(tv_time, timeAndCount.toString(), tv_time.getLayoutParams().width, height);
            // At or past the end time, the button is greyed and made unclickable, and false is
            // returned so the timer stops rescheduling.
            if (surplusTimesec <= 0) {
                if (colorFilter == null) {
                    ColorMatrix colorMatrix = new ColorMatrix();
                    colorMatrix.setSaturation(0);
                    colorMatrix.setSaturation(0);
                    colorFilter = new ColorMatrixColorFilter(colorMatrix);
                }
                btn_buy.setColorFilter(colorFilter);
                tv_buy.setClickable(false);
                return false;
            }
            return true;
        }
        // With no tab info there is nothing to count down, so false is returned and the timer
        // chain ends.
        return false;
    }

    @Override
    public String getActivityType() {
        return "accumulated_spend_n";
    }

    @Override
    public int findFirstVisibleItemPosition() {
        // Both visible-position methods report mCurIndex, treating the selected task as the only
        // visible item.
        return mCurIndex;
    }

    @Override
    public int findLastVisibleItemPosition() {
        return mCurIndex;
    }

    /**
     * This set is created in the constructor and filled by initBoxData and by box taps. It is read
     * by onDetached and by findVisibleItemIndexSet, which hands out the live set itself.
     */
    private final Set<Integer> mVisibleItemIndexSet;

    @Override
    public Set<Integer> findVisibleItemIndexSet() {
        return mVisibleItemIndexSet;
    }
}
