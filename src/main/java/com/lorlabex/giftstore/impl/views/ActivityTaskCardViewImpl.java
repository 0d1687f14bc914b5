/*
 * Builds and drives a task-card activity tab: a left panel with a bonus percentage, a countdown, a
 * gift package's gold and props, and a buy button, plus a right panel listing tasks. initView
 * creates every view once, onAttached loads the tab data and starts a one-second countdown, and
 * updateUI fills the texts and fetches the task list from the server. Task results flow through
 * updateTaskList, which sums the bonus of tasks with status 2 into mPercent and updates the
 * switchers, the gold bonus or the props adapter. Claiming a task (taskDone) refreshes the list in
 * critical mode so an analytics event is also sent, and buying goes through startBuy, which may
 * first show a one-time guide dialog. Most methods read the first package of the first chain in
 * mTabInfo, so that tab data must contain at least one chain with one package before updateUI or
 * updateTaskList run.
 */
package com.lorlabex.giftstore.impl.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorlabex.common.view.KGHintView;
import com.lorlabex.common.view.interfaces.OnKGClickListener;
import com.lorlabex.giftstore.KGApi;
import com.lorlabex.giftstore.KGConfig;
import com.lorlabex.giftstore.KGGiftStore;
import com.lorlabex.giftstore.data.ActivityTabInfo;
import com.lorlabex.giftstore.data.GiftPkgChainInfo;
import com.lorlabex.giftstore.data.GiftPkgInfo;
import com.lorlabex.giftstore.data.TaskInfo;
import com.lorlabex.giftstore.impl.KGGiftStoreViewImpl;
import com.lorlabex.giftstore.impl.adapter.ActivityTaskGiftPkgPropAdapter;
import com.lorlabex.giftstore.impl.adapter.TaskAdapter;
import com.lorlabex.giftstore.impl.diveder.RecyclerViewDivider;
import com.lorlabex.giftstore.interfaces.OnGiftStoreCallback;
import com.lorlabex.giftstore.utils.BiUtil;
import com.lorlabex.giftstore.utils.BigDecimalUtil;
import com.lorlabex.giftstore.utils.GiftImgLoader;
import com.lorlabex.giftstore.utils.TypefaceManager;
import com.lorlabex.giftstore.utils.Util;
import com.lorlabex.giftstore.views.KGActivityView;
import com.lorlabex.giftstore.views.KGTextSwitcher;
import com.lorlabex.tools.JsonUtil;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.StrUtil;
import com.lorlabex.tools.ThreadPools;
import com.lorlabex.tools.TvUtil;
import com.lorlabex.tools.UIUtil;
import com.lorlabex.tools.VTools;
import com.lorlabex.tools.imgloader.ImgLoader;
import com.lorlabex.tools.widget.recyclerview.KGHolder;
import com.lorlabex.tools.widget.recyclerview.OnItemClickListener;

import java.math.BigDecimal;
import java.util.List;
import java.util.Set;

import kg.sdk.giftstore.R;

import org.json.JSONObject;

public class ActivityTaskCardViewImpl extends KGActivityView implements View.OnClickListener {

    /**
     * Text views filled by updateUI, updateTaskList and handleTimeAndCount; tvTime holds the
     * countdown plus the purchase-times hint.
     */
    private TextView             tvTitle, tvSlogan, tvTime, tvGoldBase, tvTotalPercent;
    /**
     * Buy button; updateUI switches its text, background and enabled state on the package's
     * remaining purchase times, and startBuy passes it to the click listener as the clicked view.
     */
    public  MagicTextView        tvBuy;
    /**
     * tsPercent shows the total bonus such as "+130%"; tsGoldPlus shows the extra gold that bonus
     * adds, and is cleared when there is none.
     */
    private KGTextSwitcher       tsPercent, tsGoldPlus;
    private ActivityTaskGiftPkgPropAdapter mPropsAdapter;
    private TaskAdapter                    mTaskAdapter;
    /**
     * Bonus fraction above the base of 1, set by updateTaskList; for two crit tasks worth 0.1 and
     * 0.2 it is 0.3.
     */
    private BigDecimal                     mPercent;
    /**
     * The hourglass is hidden whenever the countdown text is empty; ivPlus is only visible when a
     * gold reward has a positive bonus.
     */
    private ImageView                      mIvHourglass, ivPlus;

    /**
     * Task whose claim last succeeded in taskDone; refreshTaskList passes it to the analytics call
     * in critical mode.
     */
    private TaskInfo mTaskInfo;

    /**
     * 倒计时
     */
    private final Runnable countdown = new Runnable() {
        // Each tick redraws the time text, then reposts itself 1000 ms later on the main handler,
        // so the loop stops on its own once the view is detached.
        @Override
        public void run() {
            handleTimeAndCount();

            if (!isDetached()) {
                ThreadPools.getInstance().getMainHandler().postDelayed(this, 1000);
            }
        }
    };

    /**
     * Set by updateTaskList when every task has status 1, and also when the task list is empty;
     * startBuy skips the guide dialog while it is true.
     */
    private boolean isTaskOver = false;

    /**
     * Reused buffer for the countdown text; handleTimeAndCount clears it with setLength(0) on
     * every tick instead of allocating a new builder.
     */
    private final StringBuilder timeAndCount;

    /**
     * The limit type and value go to the superclass, which passes the value on to initView.
     */
    public ActivityTaskCardViewImpl(ActivityTabInfo tabInfo, String limitType, int limitValue) {
        super(tabInfo, limitType, limitValue);
        setId(VTools.getId());

        timeAndCount = new StringBuilder();
    }

    @Override
    protected void initView(int limitValue) {

        // Fills the parent in both directions (-1 is MATCH_PARENT).
        setLayoutParams(new MarginLayoutParams(-1, -1));
        Context        context        = getContext();
        // This typeface is shared by tvGoldBase and every view the tsGoldPlus factory makes, so
        // both gold numbers are drawn the same way.
        final Typeface calistBTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/CALISTB.TTF");
        // These two animation objects are shared by all three text switchers.
        Animation      inSlideAnim     = AnimationUtils.loadAnimation(context, R.anim.kg_sdk_giftstore__slide_in_bottom);
        Animation      outSlideAnim    = AnimationUtils.loadAnimation(context, R.anim.kg_sdk_giftstore__slide_out_top);
        // task list
        int top     = KGGiftStore.realSize(26);
        // The task panel's height is the content view's height minus fixed margins, capped at
        // realSize(1058), and its width is the height divided by 1.05. For example, a height of
        // 1050 px gives a width of 1000 px.
        float allHeight = KGTools.getActivityContentView(KGTools.getActivity()).getHeight() - KGGiftStore.realSize(27) - top * 2;
        if (allHeight > KGGiftStore.realSize(1058)) {
            allHeight = KGGiftStore.realSize(1058);
        }
        float allWidth = allHeight / 1.05f;

        LinearLayout llLeftBG = new LinearLayout(context);
        llLeftBG.setId(VTools.getId());
        llLeftBG.setOrientation(LinearLayout.VERTICAL);
        // Although named left, this panel holds the task list and is pinned to the parent's end
        // edge, and the task layout fills the space on its start side.
        RelativeLayout.LayoutParams llLeftBGLP = new RelativeLayout.LayoutParams((int) allWidth, (int) allHeight);
        llLeftBGLP.addRule(ALIGN_PARENT_END);
        llLeftBGLP.addRule(RIGHT_OF);
        llLeftBGLP.setMargins(0, KGGiftStore.realSize(13), KGGiftStore.realSize(10), KGGiftStore.realSize(13));
        addView(llLeftBG, llLeftBGLP);
        // Loads the tab's own task background into the panel, falling back to the bundled asset
        // while loading or when loading fails.
        GiftImgLoader.load(mTabInfo.task_bg())
                .placeholder("android_asset://kg-gift-store/sdk__critical_product_list_bg.png")
                .error("android_asset://kg-gift-store/sdk__critical_product_list_bg.png")
                .asDrawable().into(llLeftBG);

        // task
        RelativeLayout layoutTask = new RelativeLayout(context);
        layoutTask.setId(VTools.getId());
        // Width wraps content (-2) and height matches the parent (-1).
        LayoutParams layoutTaskLP = new LayoutParams(-2, -1);
        layoutTaskLP.addRule(ALIGN_PARENT_START);
        layoutTaskLP.addRule(START_OF, llLeftBG.getId());
        layoutTaskLP.addRule(CENTER_VERTICAL);
        layoutTaskLP.setMarginStart(KGGiftStore.realSize(30));
        addView(layoutTask, layoutTaskLP);

        int percentHeight = KGGiftStore.realSize(38);
        int[] colors = new int[]{
                Color.parseColor("#FFFED2"),
                Color.parseColor("#F1C483")
        };
        // The gradient runs from the first color at the top to the second at 65% of percentHeight;
        // CLAMP repeats the last color below that, so taller text stays the second color.
        float[] pos = new float[]{0f, 0.65f};

        tsPercent = new KGTextSwitcher(context);
        tsPercent.setId(VTools.getId());
        // Each view the switcher makes gets its own gradient shader built from the shared colors
        // and stops.
        tsPercent.setFactory(() -> {
            TextView tv = new TextView(KGTools.getActivity());
            tv.setTextColor(Color.parseColor("#F3CD8F"));
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, KGGiftStore.realSize(28));

            // The shader is in the text's own coordinates and runs vertically over percentHeight,
            // which makes the number shade from top to bottom.
            Shader colorShader = new LinearGradient(0, 0, 0, percentHeight, colors, pos, Shader.TileMode.CLAMP);
            tv.getPaint().setShader(colorShader);
            return tv;
        });
        tsPercent.setInAnimation(inSlideAnim);
        tsPercent.setOutAnimation(outSlideAnim);
        RelativeLayout.LayoutParams tsPercentLP = new RelativeLayout.LayoutParams(-2, -2);
        tsPercentLP.addRule(ALIGN_PARENT_END);
        tsPercentLP.topMargin = KGGiftStore.realSize(57);
        tsPercentLP.setMarginStart(KGGiftStore.realSize(5));
        layoutTask.addView(tsPercent, tsPercentLP);

        // title
        tvTitle = new TextView(context);
        tvTitle.setId(VTools.getId());
        tvTitle.setTextColor(Color.parseColor("#F3CD8F"));
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, KGGiftStore.realSize(22));
        tvTitle.setGravity(Gravity.CENTER_VERTICAL);
        LayoutParams tvTitleLP = new LayoutParams(-2, -2);
        tvTitleLP.addRule(ALIGN_PARENT_START);
        tvTitleLP.addRule(START_OF, tsPercent.getId());
        tvTitleLP.addRule(ALIGN_PARENT_TOP);
        tvTitleLP.topMargin = KGGiftStore.realSize(57);
        layoutTask.addView(tvTitle, tvTitleLP);

        // The title uses the same vertical gradient as the percent switcher, so the two look like
        // one line of text.
        Shader colorShader = new LinearGradient(0, 0, 0, percentHeight, colors, pos, Shader.TileMode.CLAMP);
        tvTitle.getPaint().setShader(colorShader);

        // switch
        KGTextSwitcher plusPercent = new KGTextSwitcher(context);
        plusPercent.setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                TextView textSwitcher = new TextView(KGTools.getActivity());
                textSwitcher.setTextColor(Color.parseColor("#FF6E22"));
                textSwitcher.setTextSize(TypedValue.COMPLEX_UNIT_PX, KGGiftStore.realSize(15));
                return textSwitcher;
            }
        });
        plusPercent.setInAnimation(inSlideAnim);
        plusPercent.setOutAnimation(outSlideAnim);
        RelativeLayout.LayoutParams plusPercentLP = new RelativeLayout.LayoutParams(-2, -2);
        plusPercentLP.addRule(END_OF, tsPercent.getId());
        plusPercentLP.addRule(ALIGN_TOP, tsPercent.getId());
        plusPercentLP.topMargin = -KGGiftStore.realSize(8);
        layoutTask.addView(plusPercent, plusPercentLP);

        // slogan
        tvSlogan = new TextView(context);
        tvSlogan.setId(VTools.getId());
        tvSlogan.setTextSize(TypedValue.COMPLEX_UNIT_PX, KGGiftStore.realSize(16));
        tvSlogan.setTextColor(Color.parseColor("#F3CD8F"));
        LayoutParams tvSloganLP = new LayoutParams(-2, -2);
        tvSloganLP.addRule(BELOW, tvTitle.getId());
        tvSloganLP.addRule(ALIGN_START, tvTitle.getId());
        tvSloganLP.topMargin = KGGiftStore.realSize(10);
        layoutTask.addView(tvSlogan, tvSloganLP);

        // percent value
        tvTotalPercent = new TextView(context);
        tvTotalPercent.setTextColor(Color.parseColor("#F3CD8F"));
        tvTotalPercent.setTextSize(TypedValue.COMPLEX_UNIT_PX, KGGiftStore.realSize(20));
        LayoutParams tvTotalPercentLP = new LayoutParams(-2, -2);
        tvTotalPercentLP.addRule(END_OF, tvSlogan.getId());
        tvTotalPercentLP.addRule(ALIGN_BOTTOM, tvSlogan.getId());
        tvTotalPercentLP.setMarginStart(KGGiftStore.realSize(3));
        // The negative bottom margin drops the percent text slightly below the slogan's bottom
        // edge to line up their baselines.
        tvTotalPercentLP.bottomMargin = -KGGiftStore.realSize(2);
        layoutTask.addView(tvTotalPercent, tvTotalPercentLP);

        // hourglass
        mIvHourglass = new ImageView(context);
        mIvHourglass.setId(VTools.getId());
        LayoutParams ivTimeLP = new LayoutParams(KGGiftStore.realSize(22), KGGiftStore.realSize(28));
        ivTimeLP.addRule(BELOW, tvSlogan.getId());
        ivTimeLP.addRule(ALIGN_START, tvSlogan.getId());
        ivTimeLP.topMargin = KGGiftStore.realSize(14);
        layoutTask.addView(mIvHourglass, ivTimeLP);
        // The hourglass starts with this asset; handleTimeAndCount later only toggles its
        // visibility.
        ImgLoader.load("android_asset://kg-gift-store/sdk__time_count_down.png").asDrawable().into(mIvHourglass);

        // time
        tvTime = new TextView(context);
        tvTime.setTextColor(Color.parseColor("#00EE38"));
        tvTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, KGGiftStore.realSize(18));
        tvTime.setGravity(Gravity.CENTER_VERTICAL);
        LayoutParams tvTimeLP = new LayoutParams(-2, KGGiftStore.realSize(28));
        tvTimeLP.addRule(END_OF, mIvHourglass.getId());
        tvTimeLP.addRule(ALIGN_TOP, mIvHourglass.getId());
        tvTimeLP.setMarginStart(KGGiftStore.realSize(10));
        layoutTask.addView(tvTime, tvTimeLP);

        // go
        LinearLayout layoutGo = new LinearLayout(context);
        layoutGo.setId(VTools.getId());
        layoutGo.setOrientation(LinearLayout.VERTICAL);
        layoutGo.setGravity(Gravity.CENTER_VERTICAL);
        // Fixed-size panel below the hourglass that holds the claim text, the gold row and the
        // prop list.
        LayoutParams layoutGoLP = new LayoutParams(KGGiftStore.realSize(920), KGGiftStore.realSize(274));
        layoutGoLP.addRule(BELOW, mIvHourglass.getId());
        layoutGoLP.addRule(ALIGN_PARENT_START);
        layoutGoLP.topMargin = KGGiftStore.realSize(20);
        layoutTask.addView(layoutGo, layoutGoLP);

        ImgLoader.load("android_asset://kg-gift-store/sdk__props_bg.png").asDrawable().into(layoutGo);

        // claim now
        TextView tvClainNow = new TextView(context);
        tvClainNow.setId(VTools.getId());
        tvClainNow.setTextSize(TypedValue.COMPLEX_UNIT_PX, KGGiftStore.realSize(16));
        tvClainNow.setTextColor(Color.parseColor("#E3C188"));
        tvClainNow.setText(UIUtil.getString(getContext(), "kg_gift_store__taskcard_claim_now"));
        LayoutParams tvClainNowLP = new LayoutParams(-2, -2);
        layoutGo.addView(tvClainNow, tvClainNowLP);

        LinearLayout goldText = new LinearLayout(context);
        goldText.setId(VTools.getId());
        goldText.setOrientation(LinearLayout.HORIZONTAL);
        goldText.setGravity(Gravity.CENTER_VERTICAL);
        LayoutParams goldTextLP = new LayoutParams(-2, KGGiftStore.realSize(60));
        goldTextLP.topMargin = KGGiftStore.realSize(9);
        layoutGo.addView(goldText, goldTextLP);

        ImageView ivGold = new ImageView(context);
        ivGold.setId(VTools.getId());
        LayoutParams ivGoldLP = new LayoutParams(KGGiftStore.realSize(60), KGGiftStore.realSize(60));
        goldText.addView(ivGold, ivGoldLP);
        ImgLoader.load("android_asset://kg-gift-store/sdk__icon_big_gold.png").asDrawable().into(ivGold);

        int shadowOffsetY = KGGiftStore.realSize(5);

        tvGoldBase = new TextView(context);
        tvGoldBase.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        tvGoldBase.setSingleLine();
        tvGoldBase.setTypeface(calistBTypeface);
        tvGoldBase.setTextColor(Color.rgb(0xFF, 0xCD, 0x40));
        tvGoldBase.setTextSize(TypedValue.COMPLEX_UNIT_PX, KGGiftStore.realSizeF(28));
        // Shadow with no blur, offset downward by realSizeF(2).
        tvGoldBase.setShadowLayer(0, 0, KGGiftStore.realSizeF(2), KGGiftStoreViewImpl.SHADOW_COLOR);
        LinearLayout.LayoutParams tvGoldBaseLP = new LinearLayout.LayoutParams(-2, KGGiftStore.realSize(40));
        tvGoldBaseLP.setMarginStart(KGGiftStore.realSize(9));
        goldText.addView(tvGoldBase, tvGoldBaseLP);

        int[] goldColors = new int[]{
                Color.rgb(0xFF, 0xFF, 0xB1),
                Color.rgb(0xFF, 0xCD, 0x40)
        };
        float[] goldPos = new float[]{0f, 0.65f};
        // The gradient ends at the label height minus shadowOffsetY, so it finishes above the
        // shadow; with unscaled sizes it spans 40 - 5 = 35 px.
        Shader lgc_gold = new LinearGradient(0, 0, 0, tvGoldBaseLP.height - shadowOffsetY, goldColors, goldPos, Shader.TileMode.CLAMP);
        tvGoldBase.getPaint().setShader(lgc_gold);

        ivPlus = new ImageView(context);
        // These are RelativeLayout params added to a LinearLayout; only their size and margins
        // take effect there.
        RelativeLayout.LayoutParams ivPlusLP = new RelativeLayout.LayoutParams(KGGiftStore.realSize(35), KGGiftStore.realSize(37));
        ivPlusLP.setMargins(KGGiftStore.realSize(9), KGGiftStore.realSize(5), 0, 0);
        goldText.addView(ivPlus, ivPlusLP);
        ImgLoader.load("android_asset://kg-gift-store/sdk__gold_plus.png").asDrawable().into(ivPlus);

        tsGoldPlus = new KGTextSwitcher(context);
        tsGoldPlus.setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                TextView plusGold = new TextView(KGTools.getActivity());
                plusGold.setTypeface(calistBTypeface);
                plusGold.setTextColor(Color.rgb(0xFF, 0xCD, 0x40));
                plusGold.setTextSize(TypedValue.COMPLEX_UNIT_PX, KGGiftStore.realSizeF(28));
                plusGold.setShadowLayer(0, 0, KGGiftStore.realSizeF(2), KGGiftStoreViewImpl.SHADOW_COLOR);
                // The factory reuses the same shader as tvGoldBase, so the bonus gold is shaded
                // the same way as the base gold.
                plusGold.getPaint().setShader(lgc_gold);
                return plusGold;
            }
        });

        tsGoldPlus.setInAnimation(inSlideAnim);
        tsGoldPlus.setOutAnimation(outSlideAnim);
        LinearLayout.LayoutParams tsGoldPlusLP = new LinearLayout.LayoutParams(-2, -2);
        tsGoldPlusLP.setMarginStart(KGGiftStore.realSize(9));
        goldText.addView(tsGoldPlus, tsGoldPlusLP);

        // gift pkg
        int propItemSize   = KGGiftStore.realSize(78);
        int propSpacing    = KGGiftStore.realSize(12);
        int propItemMargin = KGGiftStore.realSize(10);
        // Row height is one item plus the top and bottom padding plus realSize(30) for the label
        // below the item; with unscaled sizes, 78 + 10 * 2 + 30 = 128 px.
        int propHeight     = propItemSize + propItemMargin * 2 + KGGiftStore.realSize(30);

        RecyclerView rvGiftProps = new RecyclerView(getContext());
        rvGiftProps.setId(VTools.getId());
        rvGiftProps.setHasFixedSize(true);
        rvGiftProps.setItemAnimator(null);
        rvGiftProps.setOverScrollMode(OVER_SCROLL_NEVER);
        rvGiftProps.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        rvGiftProps.setPadding(0, propItemMargin, 0, propItemMargin);
        LayoutParams rvPropsLP = new LayoutParams(-1, propHeight);
        layoutGo.addView(rvGiftProps, rvPropsLP);

        rvGiftProps.addItemDecoration(new RecyclerViewDivider(propSpacing));
        // Items are propItemSize wide and realSize(30) taller, which matches the extra space kept
        // in propHeight.
        mPropsAdapter = new ActivityTaskGiftPkgPropAdapter(propItemSize, propItemSize + KGGiftStore.realSize(30));
        rvGiftProps.setAdapter(mPropsAdapter);
        mPropsAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(KGHolder holder, View v, int layoutPosition) {
                ViewGroup contentView = KGTools.getActivityContentView(KGTools.getActivity());
                int[]     location    = new int[2];
                v.getLocationInWindow(location);
                // Moves the anchor from the item's left edge to its right edge, so the details
                // view is positioned next to the item rather than over it.
                location[0] += v.getWidth();

                // The item is looked up in the first package of the first chain, the one the
                // adapter shows, by the clicked position.
                GiftPkgChainInfo gpci = mTabInfo.giftPkgChainInfos.get(0);
                Util.showPropDetailsView(contentView, location, gpci.giftPkgInfos.get(0).giftPkgItemInfos.get(layoutPosition));
            }
        });

        // buy
        tvBuy = new MagicTextView(context);
        tvBuy.setId(VTools.getId());
        // The size is given without a unit, unlike the other text views, which all pass
        // COMPLEX_UNIT_PX.
        tvBuy.setTextSize(KGGiftStore.realSize(26));
        tvBuy.setTextColor(Color.WHITE);
        tvBuy.setTypeface(TypefaceManager.getCalistBFont());
        tvBuy.setShadow(KGGiftStore.realSize(1), KGGiftStoreViewImpl.SHADOW_COLOR);
        LayoutParams tvBuyLP = new LayoutParams(KGGiftStore.realSize(310), KGGiftStore.realSize(60));
        tvBuyLP.addRule(ALIGN_PARENT_BOTTOM);
        tvBuyLP.bottomMargin = KGGiftStore.realSize(20);
        tvBuyLP.addRule(CENTER_HORIZONTAL);
        layoutTask.addView(tvBuy, tvBuyLP);

        // right title
        TextView tvTaskTitle = new TextView(context);
        tvTaskTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, KGGiftStore.realSize(18));
        tvTaskTitle.setTextColor(Color.parseColor("#976C38"));
        tvTaskTitle.setTypeface(null, Typeface.BOLD);
        tvTaskTitle.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams tvTaskTitleLP = new LinearLayout.LayoutParams(KGGiftStore.realSize(415), KGGiftStore.realSize(46));
        tvTaskTitleLP.gravity = Gravity.CENTER_HORIZONTAL;
        tvTaskTitleLP.topMargin = KGGiftStore.realSize(40);
        llLeftBG.addView(tvTaskTitle, tvTaskTitleLP);
        tvTaskTitle.setText(UIUtil.getString(getContext(), "kg_gift_store__taskcard_right_title"));
        // The title background is loaded into the text view itself, so the text is drawn over it.
        ImgLoader.load("android_asset://kg-gift-store/sdk__task_list_title_bg.png").asDrawable().into(tvTaskTitle);

        RecyclerView rvTask = new RecyclerView(getContext());
        rvTask.setId(VTools.getId());
        rvTask.setHasFixedSize(true);
        rvTask.setItemAnimator(null);
        rvTask.setOverScrollMode(OVER_SCROLL_NEVER);
        rvTask.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        LinearLayout.LayoutParams rvTaskLP = new LinearLayout.LayoutParams(KGGiftStore.realSize(415), -1);
        rvTaskLP.gravity = Gravity.CENTER_HORIZONTAL;
        rvTaskLP.bottomMargin = KGGiftStore.realSize(40);
        llLeftBG.addView(rvTask, rvTaskLP);

        rvTask.addItemDecoration(new RecyclerViewDivider(propSpacing));
        mTaskAdapter = new TaskAdapter();
        rvTask.setAdapter(mTaskAdapter);
        // A claim on a critical task goes to taskDone; a goto click only hands the task id to the
        // game through gotoGame.
        mTaskAdapter.setTaskClickListener(new TaskAdapter.TaskClickListener() {
            @Override
            public void onCriticalClick(TaskInfo info) {
                taskDone(info);
            }

            @Override
            public void onGotoClick(String taskId) {
                gotoGame(taskId);
            }
        });
    }

    @Override
    protected void onAttached() {
        // Reloads the props from the current tab data each time the view is attached, not only at
        // construction.
        updateData(mTabInfo);

        // Removes any pending tick before starting again, so repeated attaches never leave two
        // countdown loops posting at once.
        ThreadPools.getInstance().getMainHandler().removeCallbacks(countdown);
        // Runs the first tick at once so the time shows right away; the tick then schedules the
        // following ones.
        countdown.run();
        updateUI();
    }

    /**
     * Only the props adapter reads the new data here; the texts change on the next updateUI call.
     */
    @Override
    public void updateData(ActivityTabInfo tabInfo) {
        mTabInfo = tabInfo;

        // An empty chain or package list throws here; the error is logged and the props adapter
        // keeps its old items.
        try {
            GiftPkgChainInfo giftPkgChainInfo = mTabInfo.giftPkgChainInfos.get(0);
            mPropsAdapter.updateAllData(giftPkgChainInfo.giftPkgInfos.get(0).giftPkgItemInfos);
            mPropsAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            KGLog.e("[sdk-log-gift-store]", "ActivityTaskCardViewImpl data error!");
        }
    }

    @Override
    public void updateUI() {
        handleTimeAndCount();
        refreshTaskList(false);
        tvTitle.setText(UIUtil.getString(getContext(), "kg_gift_store__taskcard_left_title"));

        String subTitle    = UIUtil.getString(getContext(), "kg_gift_store__taskcard_left_subtitle");
        // rewardLimit is scaled to a percent with two leading spaces; for example, "0.5" becomes "
        // 50%".
        String addPercent  = "  " + BigDecimalUtil.toUpLongString(new BigDecimal(mTabInfo.rewardLimit).multiply(new BigDecimal(100))) + "%";
        String sloganStr   = StrUtil.formatStr(subTitle, addPercent);
        // lastIndexOf finds where the percent was placed in the formatted subtitle, so only that
        // part gets the larger text size.
        int    percentIndx = sloganStr.lastIndexOf(addPercent);
        SpannableString subTitlePercent = new SpannableString(sloganStr);
        // AbsoluteSizeSpan with a single int argument takes its size in pixels.
        subTitlePercent.setSpan(new AbsoluteSizeSpan(KGGiftStore.realSize(20)), percentIndx, percentIndx + addPercent.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        tvSlogan.setText(subTitlePercent);

        GiftPkgInfo giftPkgInfo  = mTabInfo.giftPkgChainInfos.get(0).giftPkgInfos.get(0);
        Spannable   priceStr     = giftPkgInfo.priceSpanned();
        // Fewer than one remaining purchase means the package is sold out; the button is then
        // disabled and shows the purchased text and background.
        boolean     payNotExceed = giftPkgInfo.times < 1;

        tvBuy.setEnabled(!payNotExceed);
        if (!payNotExceed) {
            // A new listener is set on every updateUI call; it replaces the earlier one rather
            // than adding another.
            tvBuy.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    startBuy();
                }
            });
            tvBuy.setText(priceStr);
            ImgLoader.load("android_asset://kg-gift-store/sdk__btn_buy.png").asDrawable().into(tvBuy);
        } else {
            tvBuy.setText(UIUtil.getString(getContext(), "kg_gift_store__optional_purchased"));
            ImgLoader.load("android_asset://kg-gift-store/sdk__btn_payed.png").asDrawable().into(tvBuy);
        }
        tvGoldBase.setText(giftPkgInfo.gold);
    }

    /**
     * With critical true, the analytics event is sent after the fetch whether or not the view is
     * still attached; the list itself only updates while attached.
     */
    private void refreshTaskList(final boolean critical) {
        KGApi.getTaskList(mTabInfo.windowId, mTabInfo.activityId, false, new KGApi.ActivityEventCallback<List<TaskInfo>>() {
            @Override
            public void onSucceed(boolean otherLimit, List<TaskInfo> data) {
                if (!isDetached()) {
                    updateTaskList(data);
                }
                if (critical && mTaskInfo != null) {
                    BiUtil.get().taskCardCrit(mTabInfo, mTaskInfo, data);
                }
            }

            @Override
            public void onError(String msg) {
            }
        });
    }

    /**
     * 任务完成
     */
    private void taskDone(TaskInfo taskInfo) {
        // On success the claimed task is stored and the list is fetched again in critical mode,
        // which updates the bonus and reports the event.
        KGApi           kgApi = new KGApi();
        KGApi.LoadCallback<Long> cb    = new KGApi.LoadCallback<Long>() {
            @Override
            public void onSucceed(Long data) {
                mTaskInfo = taskInfo;
                refreshTaskList(true);
            }

            @Override
            public void onError(String msg) {
            }
        };
        // The activity id is sent as a string and the task id as it is.
        kgApi.taskDone(mTabInfo.windowId, String.valueOf(taskInfo.activity_id), taskInfo.activity_task_id, cb);
    }

    /**
     * 通知游戏打开任务
     */
    private void gotoGame(String taskId) {
        // Without a registered callback the request is dropped silently.
        OnGiftStoreCallback callback = KGGiftStore.get().getCallback();
        if (callback != null) {
            // The game receives
            // {"code":0,"message":"ok","data":{"type":"openGameTask","task_id":<id>}}.
            JSONObject resultObj = new JSONObject();
            JsonUtil.put(resultObj, "code", 0);
            JsonUtil.put(resultObj, "message", "ok");

            JSONObject dataObj = JsonUtil.put("type", "openGameTask");
            JsonUtil.put(dataObj, "task_id", taskId);
            JsonUtil.put(resultObj, "data", dataObj);

            callback.onGiftStoreCallback(resultObj);
        }
    }

    /**
     * 打开购买礼包
     */
    private void startBuy() {
        KGConfig kgConfig     = KGGiftStore.get().getConfig();
        // The guide appears at most once: the flag is cleared before the dialog is shown, so a
        // later tap goes straight to the purchase.
        boolean  isShowTaskTp = kgConfig.isShowGuideByType("buy_task_package");
        if (!isTaskOver && isShowTaskTp) {
            kgConfig.setNoShowGuideByType("buy_task_package");

            KGHintView.create()
                    .setWindowGroupId(KGGiftStore.GROUP_VIEW_ID)
                    .setWindowId(KGHintView.class.getName())
                    .setTitleText(UIUtil.getString(getContext(), "kg_gift_store__note"))
                    .setFirstBtnBackground("android_asset://kg-gift-store/sdk__small_btn_blue.png")
                    .setFirstBtnText(UIUtil.getString(getContext(), "kg_gift_store__taskcard_cancel"))
                    .setMessage(UIUtil.getString(getContext(), "kg_gift_store__taskcard_buy_tips"))
                    .setMessageGravity(Gravity.CENTER)
                    .setFirstBtnClickListener(new OnKGClickListener<KGHintView>() {
                        @Override
                        public void onClick(KGHintView window, View v) {
                            window.closeCurrentWindow();
                        }
                    })
                    .setSecondBtnBackground("android_asset://kg-gift-store/sdk__small_btn_yellow.png")
                    .setSecondBtnText(UIUtil.getString(getContext(), "kg_gift_store__taskcard_buy_more"))
                    .setSecondBtnClickListener(new OnKGClickListener<KGHintView>() {
                        @Override
                        public void onClick(KGHintView window, View v) {
                            window.closeCurrentWindow();
                            // Continuing from the guide passes tvBuy and package index 0 to the
                            // listener, the same as the direct path in the else branch.
                            mOnActivityViewClickListener.onClick(ActivityTaskCardViewImpl.this, tvBuy, 0);
                        }
                    })
                    .setCloseBtnClickListener(new OnKGClickListener<KGHintView>() {
                        @Override
                        public void onClick(KGHintView window, View v) {
                            window.closeCurrentWindow();
                        }
                    })
                    .show();
        } else {
            // Skips the guide when every task has status 1 or the guide was already shown.
            mOnActivityViewClickListener.onClick(ActivityTaskCardViewImpl.this, tvBuy, 0);
        }
    }

    /**
     * Called from refreshTaskList on the main flow; it reads the first package of the first chain,
     * so the tab data must have one.
     */
    public void updateTaskList(List<TaskInfo> data) {

        GiftPkgInfo giftPkgInfo  = mTabInfo.giftPkgChainInfos.get(0).giftPkgInfos.get(0);
        boolean     payNotExceed = giftPkgInfo.times < 1;

        // This only ever sets the pay status to true; a package that can still be bought leaves
        // the adapter's earlier value as it was.
        if (payNotExceed) {
            mTaskAdapter.setPayStatus(true);
        }

        mTaskAdapter.updateAllData(data);
        mTaskAdapter.notifyDataSetChanged();

        // The base is 1 (100%), and each task with status 2 adds its probability_val. For example,
        // crits worth 0.1 and 0.2 give 1.3, shown as "+130%".
        BigDecimal tmpPercentage = new BigDecimal(1);
        boolean isAllCrit = true;
        for (TaskInfo info : data) {
            // status 2: critical hit, adds its bonus probability
            if (info.status == 2) {
                tmpPercentage = tmpPercentage.add(info.probability_val);
            }
            // The flag stays true only if every task has status 1, and it also stays true for an
            // empty list.
            if (isAllCrit && info.status != 1) {
                isAllCrit = false;
            }
        }
        isTaskOver = isAllCrit;

        String percentageStr = "+" + BigDecimalUtil.toUpLongString(tmpPercentage.multiply(new BigDecimal(100))) + "%";

        tsPercent.setText(percentageStr);

        // Subtracting the base leaves only the bonus, such as 0.3 in the example above.
        mPercent = tmpPercentage.subtract(new BigDecimal(1));
        // Gold rewards show the extra gold, which is the bonus times the package gold; a bonus of
        // 0.3 on "1000" gold gives 300. Other reward types pass the bonus to the props adapter
        // instead.
        if ("gold".equals(mTabInfo.rewardType)) {
            if (mPercent.compareTo(new BigDecimal(0)) > 0) {
                ivPlus.setVisibility(VISIBLE);
                String addGold = BigDecimalUtil.toUpLongString(mPercent.multiply(new BigDecimal(giftPkgInfo.gold)));
                tsGoldPlus.setText(addGold, KGGiftStore.realSize(28));
            } else {
                ivPlus.setVisibility(INVISIBLE);
                tsGoldPlus.setText("");
            }
        } else {
            ivPlus.setVisibility(INVISIBLE);
            mPropsAdapter.setPercent(mPercent);
            // Each item is notified one by one so every prop redraws with the new bonus.
            for (int i = 0; i < mPropsAdapter.getItemCount(); i++) {
                mPropsAdapter.notifyItemChanged(i);
            }
        }
    }

    private void handleTimeAndCount() {
        // Reads the field into a local once, so the null check and later reads all use the same
        // tab data.
        ActivityTabInfo mTabInfo = this.mTabInfo;
        if (mTabInfo != null) {
            timeAndCount.setLength(0);

            long serverTime = KGGiftStore.get().getConfig().syncServerTime();
            // Seconds left until the tab ends, measured against the synced server time; the result
            // is negative once the end time has passed.
            int  endTime   = (int) ((mTabInfo.endTime - serverTime) / 1000);

            Util.conversion(timeAndCount, endTime, Integer.MAX_VALUE);

            // An empty countdown hides the hourglass and a non-empty one shows it again; the
            // visibility checks avoid setting the same value twice.
            if (timeAndCount.length() == 0 && mIvHourglass.getVisibility() == VISIBLE) {
                mIvHourglass.setVisibility(INVISIBLE);
            } else if (timeAndCount.length() > 0 && mIvHourglass.getVisibility() != VISIBLE) {
                mIvHourglass.setVisibility(VISIBLE);
            }

            if (!mTabInfo.giftPkgChainInfos.isEmpty()) {
                GiftPkgChainInfo info        = mTabInfo.giftPkgChainInfos.get(0);
                // Unlike the other methods, this reads the chain's current package index, not
                // index 0.
                GiftPkgInfo      giftPkgInfo = info.giftPkgInfos.get(info.curGiftPkgIndex);

                String timesHint = giftPkgInfo.timesHint();
                if (!TextUtils.isEmpty(timesHint)) {

                    // Two spaces separate the countdown from the times hint, and only when both
                    // are present.
                    if (timeAndCount.length() > 0)
                        timeAndCount.append("  ");

                    timeAndCount.append(timesHint);
                }
            }
            int defaultH = tvTime.getLayoutParams().height;

            // Resets the paint's size to realSizeF(22) before fitting, since the fit may have
            // shrunk it on an earlier tick.
            tvTime.getPaint().setTextSize(KGGiftStore.realSizeF(22));
            // The text is fitted into a width of realSize(260) at the height from the layout.
            TvUtil.autoFitText(tvTime, timeAndCount.toString(), KGGiftStore.realSize(260), defaultH);
        }
    }

    @Override
    public void onClick(View v) {
        ActivityTabInfo     tabInfo      = this.mTabInfo;
        GiftPkgChainInfo    info         = tabInfo.giftPkgChainInfos.get(0);
        OnActivityViewClickListener listener = this.mOnActivityViewClickListener;

        if (listener != null) {
            // Passes the clicked view and the first chain's current package index; nothing happens
            // without a listener.
            listener.onClick(this, v, info.curGiftPkgIndex);
        }
    }

    /**
     * The card has no scrolling item list, so both position lookups return 0.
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
     * Returns null instead of a set of indexes.
     */
    @Override
    public Set<Integer> findVisibleItemIndexSet() {
        return null;
    }

    @Override
    public String getActivityType() {
        // Fixed type key for this card.
        return "task_card";
    }
}
