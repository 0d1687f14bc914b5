/*
 * Builds the Android view for a cumulative-purchase activity tab: a countdown line, a rules
 * button, two tabs that swap which gift-package chain a RecyclerView lists, and a scrolling column
 * of milestone boxes beside a progress bar filled from the task score. initView builds the view
 * tree from mTabInfo. onAttached stores the tab info, restarts the once-per-second countdown
 * runnable and calls updateUI, which reapplies the selected tab, fits the tab titles and rebuilds
 * the box column. List-item and box clicks are forwarded to mOnActivityViewClickListener, with the
 * tab index or 0 and the clicked position.
 */
package com.lorlabex.giftstore.impl.views;

import android.graphics.Color;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorlabex.giftstore.KGGiftStore;
import com.lorlabex.giftstore.data.ActivityTabInfo;
import com.lorlabex.giftstore.data.ActivityTask;
import com.lorlabex.giftstore.data.GiftPkgChainInfo;
import com.lorlabex.giftstore.data.GiftPkgInfo;
import com.lorlabex.giftstore.impl.KGGiftStoreViewImpl;
import com.lorlabex.giftstore.impl.adapter.CumulativeGiftAdapter;
import com.lorlabex.giftstore.impl.views.component.CumulativeBoxView;
import com.lorlabex.giftstore.utils.BiUtil;
import com.lorlabex.giftstore.utils.GiftImgLoader;
import com.lorlabex.giftstore.utils.TypefaceManager;
import com.lorlabex.giftstore.utils.Util;
import com.lorlabex.giftstore.views.KGActivityView;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.ThreadUtil;
import com.lorlabex.tools.TvUtil;
import com.lorlabex.tools.UIUtil;
import com.lorlabex.tools.VTools;
import com.lorlabex.tools.imgloader.ImgLoader;
import com.lorlabex.tools.imgloader.transgorm.TransformTo9Patch;
import com.lorlabex.tools.widget.recyclerview.KGHolder;
import com.lorlabex.tools.widget.recyclerview.OnItemClickListener;

import java.util.List;
import java.util.Set;

public class ActivityCumulativePurchaseViewImpl extends KGActivityView {

    /**
     * Re-posts itself on the UI thread every 1000 ms while the view is attached and
     * handleTimeAndCount reports time left. The chain ends once the remaining seconds reach 0 or
     * the tab info is null.
     */
    private Runnable timer = new Runnable() {
        @Override
        public void run() {
            if (!isDetached()) {
                if (handleTimeAndCount()) {
                    ThreadUtil.runOnUI(this, 1000);
                }
            }
        }
    };

    private TextView tv_time;
    private View iv_hourglass;
    private TextView weekBt;
    private KGTextView dailyBt;
    /**
     * 0 selects the daily tab, backed by giftPkgChainInfos.get(0), and 1 selects the week tab,
     * backed by get(1). updateUI reapplies it, and list-item clicks report it.
     */
    private int selectedIndex = 0;
    private RelativeLayout boxLayout;
    private KGTextView topProgressIv;
    private CumulativeGiftAdapter giftPkgAdapter;
    private ImageView tipIv;
    private TextView refreshTipTv;
    private ScrollView boxScrollView;
    /**
     * Prefix of the countdown text. It is read once, when the field is initialised, from the
     * resources of KGTools.getActivity().
     */
    private String timeTip = UIUtil.getString(KGTools.getActivity(), "kg_gift_store__optional_event_ends");

    /**
     * Reused on every timer tick: it is cleared with setLength(0) and then refilled, not
     * reallocated.
     */
    private StringBuilder timeAndCount;

    /**
     * Fixes this view at 970 by 577 units, scaled by realSizeSelf.
     */
    public ActivityCumulativePurchaseViewImpl(ActivityTabInfo tabInfo, String key, int position, float scale) {
        super(tabInfo, key, position, scale);
        this.setId(VTools.getId());
        this.setLayoutParams(new ViewGroup.MarginLayoutParams(realSizeSelf(970), realSizeSelf(577)));
        timeAndCount = new StringBuilder();
    }

    /**
     * Rebuilds the countdown text as timeTip followed by what Util.conversion appends for the
     * remaining seconds, and fits it into tv_time. The hourglass is hidden when the builder ends
     * up empty and shown otherwise; the visibility checks only change it when it differs. The
     * boolean result drives the timer: true keeps it posting, false stops it.
     */
    private boolean handleTimeAndCount() {
        ActivityTabInfo tabInfo = mTabInfo;
        if (tabInfo == null) {
            return false;
        } else {
            timeAndCount.setLength(0);
            timeAndCount.append(timeTip);
            // Milliseconds left are divided by 1000 with integer truncation: 90_500 ms gives 90,
            // and 999 ms gives 0, which returns false and stops the timer. A past endTime gives a
            // negative count.
            int remainTime = (int) ((tabInfo.endTime - KGGiftStore.get().getConfig().syncServerTime()) / 1000L);
            Util.conversion(timeAndCount, remainTime, Integer.MAX_VALUE, true);

            if (timeAndCount.length() == 0 && iv_hourglass.getVisibility() == View.VISIBLE) {
                iv_hourglass.setVisibility(View.INVISIBLE);
            } else if (timeAndCount.length() > 0 && iv_hourglass.getVisibility() != View.VISIBLE) {
                iv_hourglass.setVisibility(View.VISIBLE);
            }

            // The paint size is reset to 22 scaled units before every autoFitText call, so each
            // tick fits from the same starting size and not from the size chosen on the previous
            // tick. The height bound is tv_time's layout height, which initView sets equal to
            // timeLayout's.
            int maxHeight = tv_time.getLayoutParams().height;
            tv_time.getPaint().setTextSize(realSizeFSelf(22f));
            TvUtil.autoFitText(tv_time, timeAndCount.toString(), tv_time.getLayoutParams().width, maxHeight);
            return remainTime > 0;
        }
    }

    /**
     * Same as the four-argument constructor with a scale of 1.
     */
    public ActivityCumulativePurchaseViewImpl(ActivityTabInfo tabInfo, String key, int position) {
        this(tabInfo, key, position, 1f);
    }


    @Override
    protected void onAttached() {
        // The tab info is stored first, so the timer and updateUI read the current data. Removing
        // pending posts of the timer before running it keeps attach after attach from starting a
        // second one-second chain. Running it directly shows the countdown at once rather than a
        // second later.
        updateData(mTabInfo);
        ThreadUtil.UIHandler().removeCallbacks(timer);
        timer.run();
        updateUI();
    }

    /**
     * Creates every child view once and keeps references to the ones later updated. It reads image
     * keys from mTabInfo, so the tab info must be set by then.
     */
    @Override
    protected void initView(int position) {
        RelativeLayout parentLayout = new RelativeLayout(getContext());
        parentLayout.setId(VTools.getId());
        parentLayout.setPadding(0, 0, 0, realSizeSelf(10));

        RelativeLayout.LayoutParams innerLps = new RelativeLayout.LayoutParams(realSizeSelf(970), realSizeSelf(577));
        innerLps.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        addView(parentLayout, innerLps);

        // time
        RelativeLayout timeLayout = new RelativeLayout(getContext());
        timeLayout.setId(VTools.getId());
        RelativeLayout.LayoutParams timeLayoutLps = new RelativeLayout.LayoutParams(realSizeSelf(224), realSizeFSelf(52f));
        timeLayoutLps.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        timeLayoutLps.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        parentLayout.addView(timeLayout, timeLayoutLps);

        // A plain TextView that serves only as a holder for the hourglass drawable. The bundled
        // shadow asset is both its placeholder and its fallback when the keyed image fails.
        iv_hourglass = new TextView(getContext());
        iv_hourglass.setId(VTools.getId());
        RelativeLayout.LayoutParams ivLps = new RelativeLayout.LayoutParams(realSizeSelf(12), realSizeSelf(15));
        ivLps.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        ivLps.addRule(RelativeLayout.CENTER_VERTICAL);
        timeLayout.addView(iv_hourglass, ivLps);

        GiftImgLoader.load(mTabInfo.getImgSourceByKey("time_hourglass"))
                .placeholder("android_asset://kg-gift-store/sdk__cumulative_shadow.png")
                .error("android_asset://kg-gift-store/sdk__cumulative_shadow.png")
                .asDrawable()
                .into(iv_hourglass);

        tv_time = new TextView(getContext());
        tv_time.setId(VTools.getId());
        tv_time.setGravity(Gravity.CENTER_VERTICAL);
        tv_time.setSingleLine();
        tv_time.setTextColor(Color.parseColor("#FFFFDB6D"));
        // Its height is copied from timeLayoutLps, and handleTimeAndCount uses that same height as
        // the autoFitText bound.
        RelativeLayout.LayoutParams timeTvLps = new RelativeLayout.LayoutParams(realSizeSelf(200), timeLayoutLps.height);
        timeTvLps.addRule(RelativeLayout.RIGHT_OF, iv_hourglass.getId());
        timeTvLps.leftMargin = realSizeSelf(7);
        timeLayout.addView(tv_time, timeTvLps);

        tipIv = new ImageView(getContext());
        tipIv.setId(VTools.getId());
        tipIv.setScaleType(ImageView.ScaleType.FIT_XY);
        RelativeLayout.LayoutParams tipIvLps = new RelativeLayout.LayoutParams(realSizeSelf(52), realSizeSelf(52));
        tipIvLps.addRule(RelativeLayout.RIGHT_OF, timeLayout.getId());
        parentLayout.addView(tipIv, tipIvLps);
        // Opens a hint dialog with the rules title and activityDetail parsed as HTML. updateUI
        // hides this button when activityDetail is empty.
        tipIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KGTools.showKGView(new KGNewHintView(KGTools.getActivity())
                    .setTitle(UIUtil.getString(KGTools.getActivity(), "kg_gift_store__cumulative_rules"))
                    .setMessage(Html.fromHtml(mTabInfo.activityDetail)));
            }
        });
        ImgLoader.load("android_asset://kg-gift-store/sdk__cumulative_tip_button.png").asDrawable().into(tipIv);


        RelativeLayout tvGiftContent = new RelativeLayout(getContext());
        tvGiftContent.setId(VTools.getId());

        RelativeLayout.LayoutParams giftContentLps = new RelativeLayout.LayoutParams(realSizeSelf(809), realSizeSelf(524));
        giftContentLps.addRule(RelativeLayout.BELOW, timeLayout.getId());
        giftContentLps.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        parentLayout.addView(tvGiftContent, giftContentLps);

        ImageView selectBgIv = new ImageView(getContext());
        selectBgIv.setId(VTools.getId());
        selectBgIv.setScaleType(ImageView.ScaleType.FIT_XY);
        RelativeLayout.LayoutParams selectBgLps = new RelativeLayout.LayoutParams(realSizeSelf(319), realSizeSelf(44));
        selectBgLps.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        selectBgLps.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        tvGiftContent.addView(selectBgIv, selectBgLps);

        // The two tab views are each 166 wide inside the 319-wide selectBgIv, one aligned left and
        // one right. They overlap by 166 + 166 - 319 = 13 units, which is why the select methods
        // call bringToFront on the chosen tab.
        dailyBt = new KGTextView(getContext());
        dailyBt.setId(VTools.getId());
        dailyBt.setGravity(Gravity.CENTER);
        dailyBt.setPadding(realSizeSelf(0), 0, realSizeSelf(20), 0);
        dailyBt.setTextColor(Color.parseColor("#FFFCF5E3"));
        dailyBt.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSizeSelf(24));

        RelativeLayout.LayoutParams dailyBtLps = new RelativeLayout.LayoutParams(realSizeSelf(166), realSizeSelf(44));
        dailyBtLps.addRule(RelativeLayout.ALIGN_LEFT, selectBgIv.getId());
        dailyBtLps.addRule(RelativeLayout.ALIGN_TOP, selectBgIv.getId());
        tvGiftContent.addView(dailyBt, dailyBtLps);

        GiftImgLoader.load(mTabInfo.getImgSourceByKey("tag_left_true"))
                .error("android_asset://kg-gift-store/sdk__cumulative_tab_selected.png")
                .asDrawable()
                .into(dailyBt);

        // Clicking the daily tab reloads chain 0 even when it is already selected.
        dailyBt.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setDailySelect();
            }
        });

        weekBt = new TextView(getContext());
        weekBt.setId(VTools.getId());
        weekBt.setPadding(realSizeSelf(20), 0, realSizeSelf(20), 0);
        weekBt.setGravity(Gravity.CENTER);
        weekBt.setTextColor(Color.parseColor("#FFC3D2DE"));
        weekBt.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSizeSelf(24));
        RelativeLayout.LayoutParams weekBtLps = new RelativeLayout.LayoutParams(realSizeSelf(166), realSizeSelf(44));
        weekBtLps.addRule(RelativeLayout.ALIGN_RIGHT, selectBgIv.getId());
        weekBtLps.addRule(RelativeLayout.ALIGN_TOP, selectBgIv.getId());
        tvGiftContent.addView(weekBt, weekBtLps);

        GiftImgLoader.load(mTabInfo.getImgSourceByKey("tag_right_false"))
                .error("android_asset://kg-gift-store/sdk__cumulative_tab_unselected.png")
                .asDrawable()
                .into(weekBt);

        weekBt.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setWeekSelect();
            }
        });

        RecyclerView rv_content = new RecyclerView(getContext());
        rv_content.setId(VTools.getId());
        rv_content.setNestedScrollingEnabled(false);
        rv_content.setItemAnimator(null);
        rv_content.setOverScrollMode(View.OVER_SCROLL_NEVER);
        rv_content.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        giftPkgAdapter = new CumulativeGiftAdapter(mTabInfo, scale);
        // Reports this view, the list, the tab index current at click time, and the adapter
        // position.
        giftPkgAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(KGHolder holder, View view, int pos) {
                mOnActivityViewClickListener.onClick(ActivityCumulativePurchaseViewImpl.this,
                        rv_content,
                        selectedIndex,
                        pos);
            }
        });
        rv_content.setAdapter(giftPkgAdapter);
        RelativeLayout.LayoutParams rvLps = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The negative margin pulls the list 7 units up, so it overlaps the bottom of the tab
        // strip.
        rvLps.topMargin = -realSizeSelf(7);
        rvLps.addRule(RelativeLayout.BELOW, selectBgIv.getId());
        tvGiftContent.addView(rv_content, rvLps);

        // Holds boxLayout. updateBoxView scrolls it to the chosen milestone box.
        boxScrollView = new ScrollView(getContext());
        boxScrollView.setVerticalScrollBarEnabled(false);
        boxScrollView.setOverScrollMode(OVER_SCROLL_NEVER);
        boxScrollView.setId(VTools.getId());
        RelativeLayout.LayoutParams boxLps = new RelativeLayout.LayoutParams(realSizeSelf(154), realSizeSelf(680));
        boxLps.topMargin = realSizeSelf(50);
        boxLps.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        boxLps.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        parentLayout.addView(boxScrollView, boxLps);
        ImgLoader.load("android_asset://kg-gift-store/sdk__cumulative_box_bg.png").asDrawable().into(boxScrollView);

        boxLayout = new RelativeLayout(getContext());
        boxLayout.setId(VTools.getId());
        RelativeLayout.LayoutParams boxLayoutLps = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        boxScrollView.addView(boxLayout, boxLayoutLps);

        // Shows the daily or weekly tip string set by the select methods. It sits above the list
        // and is right-aligned with a minimum width of 200 units.
        refreshTipTv = new TextView(getContext());
        refreshTipTv.setId(VTools.getId());
        refreshTipTv.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        refreshTipTv.setTextColor(Color.parseColor("#FF4DBF68"));
        refreshTipTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSizeSelf(15));
        refreshTipTv.setPadding(0, 0, realSizeFSelf(5f), 0);

        RelativeLayout.LayoutParams refreshTipLps = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, realSizeSelf(26));
        refreshTipLps.bottomMargin = realSizeSelf(7);
        refreshTipLps.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        refreshTipLps.addRule(RelativeLayout.ABOVE, rv_content.getId());
        tvGiftContent.addView(refreshTipTv, refreshTipLps);
        refreshTipTv.setMinWidth(realSizeSelf(200));
        ImgLoader.load("android_asset://kg-gift-store/sdk__time_bg.png").asDrawable().into(refreshTipTv);


        // Shows the "score/target" counter that updateBoxView writes, drawn over the progress-top
        // image.
        topProgressIv = new KGTextView(getContext());
        topProgressIv.setId(VTools.getId());
        topProgressIv.setSingleLine();
        topProgressIv.setTypeface(TypefaceManager.getCalistBFont());
        topProgressIv.setGravity(Gravity.CENTER);
        topProgressIv.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSizeSelf(20));

        topProgressIv.setTextColor(Color.parseColor("#FFFFDB6D"));
        topProgressIv.setShadowLayer(realSizeSelf(1), realSizeSelf(1.5f), realSizeFSelf(1.5f), KGGiftStoreViewImpl.SHADOW_COLOR);
        topProgressIv.setTypeface(TypefaceManager.getCalistBFont());

        RelativeLayout.LayoutParams topBgLps = new RelativeLayout.LayoutParams(realSizeSelf(148), realSizeSelf(63));
        topBgLps.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        topBgLps.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        topBgLps.topMargin = realSizeSelf(5);
        parentLayout.addView(topProgressIv, topBgLps);
        ImgLoader.load("android_asset://kg-gift-store/sdk__cumulative_progress_top.png").asDrawable().into(topProgressIv);
    }

    /**
     * Rebuilds the milestone column from scratch on each call. It removes all children, adds two
     * 5-unit-wide bars (background and fill), then adds one CumulativeBoxView per gift package of
     * the first task. The list of tasks and that task's package list must both be non-empty, or
     * the get calls throw. The fill maths treats reachCount as the index of the first unreached
     * package, which holds only when target scores ascend.
     */
    private void updateBoxView(List<ActivityTask> activityTasks) {
        boxLayout.removeAllViews();

        ImageView progressBgIv = new ImageView(getContext());
        progressBgIv.setId(VTools.getId());
        progressBgIv.setScaleType(ImageView.ScaleType.FIT_XY);
        RelativeLayout.LayoutParams progressBgLps = new RelativeLayout.LayoutParams(realSizeSelf(5), ViewGroup.LayoutParams.MATCH_PARENT);
        progressBgLps.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        progressBgLps.addRule(RelativeLayout.CENTER_HORIZONTAL);
        boxLayout.addView(progressBgIv, progressBgLps);

        ImageView progressContentIv = new ImageView(getContext());
        progressContentIv.setId(VTools.getId());
        progressContentIv.setScaleType(ImageView.ScaleType.FIT_XY);
        RelativeLayout.LayoutParams progressContentLps = new RelativeLayout.LayoutParams(realSizeSelf(5), ViewGroup.LayoutParams.MATCH_PARENT);
        progressContentLps.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        progressContentLps.addRule(RelativeLayout.CENTER_HORIZONTAL);
        boxLayout.addView(progressContentIv, progressContentLps);

        ActivityTask task = activityTasks.get(0);
        List<GiftPkgInfo> giftPkgInfos = task.getGiftPkgInfos();
        // The last package's target is the final goal in the counter: a total of 350 against a
        // last target of 1000 shows "350/1000".
        GiftPkgInfo currentGiftPkgInfo = giftPkgInfos.get(giftPkgInfos.size() - 1);
        RelativeLayout.LayoutParams lps = (RelativeLayout.LayoutParams) topProgressIv.getLayoutParams();
        TvUtil.autoFitText(topProgressIv, task.total_score + "/" + currentGiftPkgInfo.target_score, lps.width, lps.height);
        // Scaled layout constants: the first box is 132 tall, each later box is 116, and the bar
        // segment up to the first milestone is 100.
        int firstViewHeight = realSizeSelf(132);
        int dContentH = realSizeSelf(100);
        int otherViewHeight = realSizeSelf(116);
        CumulativeBoxView selectedCumulativeBoxView = null;
        CumulativeBoxView previousCumulativeBoxView = null;
        int reachCount = 0;
        for (int i = 0; i < giftPkgInfos.size(); i++) {
            final int position = i;
            GiftPkgInfo unlockPkgInfo = giftPkgInfos.get(i);
            // Counts packages whose target the total score has reached or passed; an equal score
            // counts as reached.
            if (task.total_score >= unlockPkgInfo.target_score) {
                reachCount++;
            }
            CumulativeBoxView cumulativeBoxView = new CumulativeBoxView(getContext(), i, unlockPkgInfo, task, scale);
            // A box click first sends the treasure-box analytics event, passing the package id in
            // two arguments. It then forwards the click with index 0 and the box position.
            cumulativeBoxView.setOnClicker(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    BiUtil.get().getTreasureBox(mTabInfo.windowId,
                            "" + unlockPkgInfo.target_score,
                            unlockPkgInfo.packageId,
                            unlockPkgInfo.packageId,
                            unlockPkgInfo);

                    mOnActivityViewClickListener.onClick(ActivityCumulativePurchaseViewImpl.this, cumulativeBoxView, 0, position);
                }
            });
            RelativeLayout.LayoutParams boxLps;
            // Boxes are stacked by top margin rather than by relative rules. Box i starts at 132 +
            // 116 × (i − 1), so box 3 starts at 132 + 232 = 364.
            if (i == 0) {
                boxLps = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, firstViewHeight);
                boxLps.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                boxLps.topMargin = 0;
            } else {
                boxLps = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, otherViewHeight);
                boxLps.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                boxLps.topMargin = firstViewHeight + otherViewHeight * (i - 1);

            }

            // The first box with rec_status 1 becomes the scroll target when no rec_status 0 box
            // came before it. Other status values never select a box, and with no selection the
            // column scrolls to its bottom.
            if (unlockPkgInfo.rec_status == 1 && selectedCumulativeBoxView == null) {
                selectedCumulativeBoxView = cumulativeBoxView;
            }

            // otherwise the box before the first one with rec_status 0 is scrolled to
            if (unlockPkgInfo.rec_status == 0 && selectedCumulativeBoxView == null) {
                selectedCumulativeBoxView = previousCumulativeBoxView != null ? previousCumulativeBoxView : cumulativeBoxView;
            }

            boxLayout.addView(cumulativeBoxView, boxLps);
            previousCumulativeBoxView = cumulativeBoxView;
        }
        RelativeLayout.LayoutParams progressBgLpsNew = (RelativeLayout.LayoutParams) progressBgIv.getLayoutParams();
        // The background bar spans 100 + 116 × (n − 1), so 4 packages give 100 + 348 = 448 units.
        progressBgLpsNew.height = dContentH + otherViewHeight * (giftPkgInfos.size() - 1);
        progressBgIv.setLayoutParams(progressBgLpsNew);
        progressBgIv.setBackground(UIUtil.getDrawable(getContext(), "kg_sdk_giftstore__cumulative_progress_bg"));

        RelativeLayout.LayoutParams progressContentLpsNew = (RelativeLayout.LayoutParams) progressContentIv.getLayoutParams();
        // All reached: the fill matches the full bar. Otherwise it interpolates between the last
        // reached milestone and the next one. With targets 100, 300 and 600 and a total of 450:
        // reachCount is 2, (450 − 300) / (600 − 300) = 0.5, and the height is 100 + 116 × 1.5 =
        // 274.
        if (reachCount >= giftPkgInfos.size()) {
            progressContentLpsNew.height = dContentH + otherViewHeight * (giftPkgInfos.size()-1);
        } else if (reachCount > 0){
            int lastPkgInfoIndex = reachCount-1;
            int currentVsLastDValue = task.total_score - giftPkgInfos.get(lastPkgInfoIndex).target_score;
            float dValue = ((float) currentVsLastDValue) / (giftPkgInfos.get(reachCount).target_score - giftPkgInfos.get(lastPkgInfoIndex).target_score);
            progressContentLpsNew.height = (int) (dContentH + otherViewHeight * (lastPkgInfoIndex+dValue));
        }else {
            float dValue = (float) task.total_score / (float) giftPkgInfos.get(reachCount).target_score;
            progressContentLpsNew.height = (int)(dContentH * dValue);
        }
        progressContentIv.setLayoutParams(progressContentLpsNew);
        final CumulativeBoxView scrollBoxView = selectedCumulativeBoxView;
        // The fill image is turned into a nine-patch split at its middle row (height / 2 to height
        // / 2 + 1) and over its full width. Stretching it to the computed height therefore
        // stretches only that middle band.
        ImgLoader.load("android_asset://kg-gift-store/sdk__cumulative_progress_content.png")
                .transformDrawable(new TransformTo9Patch(KGGiftStore.SCALE * scale) {
                    @Override
                    public int[] getDivY(int height) {
                        int middleHeight = height / 2;
                        return new int[] {middleHeight, middleHeight + 1};
                    }

                    @Override
                    public int[] getDivX(int width) {
                        return new int[]{0, width};
                    }
                })
                .asDrawable()
                .into(progressContentIv);

        // Posted so it runs after layout, when getTop of the chosen box holds its real position.
        boxScrollView.post(()-> {
            if (scrollBoxView != null) {
                boxScrollView.scrollTo(0, scrollBoxView.getTop());
            } else {
                boxScrollView.fullScroll(View.FOCUS_DOWN);
            }
        });

    }

    /**
     * Loads chain 0 into the adapter and sends the page-change analytics event. It then raises the
     * daily tab, swaps tab colours and images, and sets the daily tip. Any Throwable silently ends
     * the remaining steps; steps already done stay applied, and selectedIndex keeps its old value
     * if the failure comes first.
     */
    private void setDailySelect() {
        try {
            GiftPkgChainInfo giftPkgChainInfo = mTabInfo.giftPkgChainInfos.get(0);
            BiUtil.get().cumulativePageChange(giftPkgChainInfo.groupId, KGGiftStore.get().getConfig().getBiTrackKey());

            giftPkgAdapter.updateGiftName(giftPkgChainInfo.name);
            giftPkgAdapter.updateAllData(giftPkgChainInfo.giftPkgInfos);
            giftPkgAdapter.notifyDataSetChanged();
            dailyBt.bringToFront();
            selectedIndex = 0;
            dailyBt.setTextColor(Color.parseColor("#FFFCF5E3"));
            weekBt.setTextColor(Color.parseColor("#FFC3D2DE"));

            GiftImgLoader.load(mTabInfo.getImgSourceByKey("tag_left_true"))
                    .error("android_asset://kg-gift-store/sdk__cumulative_tab_selected.png")
                    .asDrawable()
                    .into(dailyBt);

            GiftImgLoader.load(mTabInfo.getImgSourceByKey("tag_right_false"))
                    .error("android_asset://kg-gift-store/sdk__cumulative_tab_unselected.png")
                    .asDrawable()
                    .into(weekBt);
            refreshTipTv.setText(UIUtil.getString(getContext(), "kg_gift_store__cumulative_daily_tip"));
        } catch (Throwable t) {

        }
    }

    /**
     * Mirror of setDailySelect for chain 1 and the week tab. With a single chain, get(1) throws
     * before any change, so the tab switch is simply dropped.
     */
    private void setWeekSelect() {
        try {
            GiftPkgChainInfo giftPkgChainInfo = mTabInfo.giftPkgChainInfos.get(1);
            BiUtil.get().cumulativePageChange(giftPkgChainInfo.groupId, KGGiftStore.get().getConfig().getBiTrackKey());
            giftPkgAdapter.updateGiftName(giftPkgChainInfo.name);
            giftPkgAdapter.updateAllData(giftPkgChainInfo.giftPkgInfos);
            giftPkgAdapter.notifyDataSetChanged();
            weekBt.bringToFront();
            selectedIndex = 1;
            dailyBt.setTextColor(Color.parseColor("#FFC3D2DE"));
            weekBt.setTextColor(Color.parseColor("#FFFCF5E3"));

            GiftImgLoader.load(mTabInfo.getImgSourceByKey("tag_right_true"))
                    .error("android_asset://kg-gift-store/sdk__cumulative_tab_selected.png")
                    .asDrawable()
                    .into(weekBt);

            GiftImgLoader.load(mTabInfo.getImgSourceByKey("tag_left_false"))
                    .error("android_asset://kg-gift-store/sdk__cumulative_tab_unselected.png")
                    .asDrawable()
                    .into(dailyBt);
            refreshTipTv.setText(UIUtil.getString(getContext(), "kg_gift_store__cumulative_week_tip"));
        } catch (Throwable t) {

        }
    }

    /**
     * Only stores the tab info; nothing is redrawn until updateUI runs.
     */
    @Override
    public void updateData(ActivityTabInfo tabInfo) {
        this.mTabInfo = tabInfo;
    }

    @Override
    public void updateUI() {
        // Reapplies whichever tab is current, so refreshed data reaches the list without changing
        // the selection.
        if (selectedIndex == 0) {
            setDailySelect();
        } else {
            setWeekSelect();
        }

        // Each tab's text size is reset to 24 scaled units before fitting, so titles are refitted
        // from full size on every update.
        RelativeLayout.LayoutParams dailyBtLps = (RelativeLayout.LayoutParams) dailyBt.getLayoutParams();
        dailyBt.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSizeSelf(24));
        TvUtil.autoFitText(dailyBt, mTabInfo.activityTitle, dailyBtLps.width, dailyBtLps.height);

        RelativeLayout.LayoutParams weekBtLps = (RelativeLayout.LayoutParams) weekBt.getLayoutParams();
        weekBt.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSizeSelf(24));
        TvUtil.autoFitText(weekBt, mTabInfo.activitySubTitle, weekBtLps.width, weekBtLps.height);
        // Rebuilds the whole milestone column, including the progress bars and scroll position, on
        // every updateUI call.
        updateBoxView(mTabInfo.activityTasks);

        if (TextUtils.isEmpty(mTabInfo.activityDetail)) {
            tipIv.setVisibility(GONE);
        } else {
            tipIv.setVisibility(VISIBLE);
        }
    }

    /**
     * This view reports a fixed first and last visible position of 0.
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
     * Callers receive null here, not an empty set.
     */
    @Override
    public Set<Integer> findVisibleItemIndexSet() {
        return null;
    }

    /**
     * The type key reported for this activity view.
     */
    @Override
    public String getActivityType() {
        return "pay_progress";
    }
}
