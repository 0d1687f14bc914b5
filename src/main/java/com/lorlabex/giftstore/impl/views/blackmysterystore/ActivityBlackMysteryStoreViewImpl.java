/*
 * Builds a fixed-size tab with a title, an end-time countdown, a horizontal gift-package list and
 * a row of three cards laid over the list area. updateUI, run on attach, restarts the
 * once-a-second countdown and shows either the cards or the list depending on mTabInfo.isRead.
 * Tapping any card calls KGApi.readBlackMysteryShop. On success all three cards turn edge-on with
 * Rotate3dAnimation. When that animation ends, the tab is marked read, the list is shown and
 * updateUI runs again 800 ms later. Both outcomes are reported through BiUtil with the tapped
 * card's index.
 */
package com.lorlabex.giftstore.impl.views.blackmysterystore;

import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorlabex.giftstore.KGApi;
import com.lorlabex.giftstore.KGGiftStore;
import com.lorlabex.giftstore.data.ActivityTabInfo;
import com.lorlabex.giftstore.data.BaseImgSource;
import com.lorlabex.giftstore.impl.KGGiftStoreViewImpl;
import com.lorlabex.giftstore.impl.adapter.blackmysterystore.BlackMysteryStoreGiftPkgAdapter;
import com.lorlabex.giftstore.impl.views.ToastView;
import com.lorlabex.giftstore.impl.views.animation.Rotate3dAnimation;
import com.lorlabex.giftstore.utils.BiUtil;
import com.lorlabex.giftstore.utils.LoadingUtil;
import com.lorlabex.giftstore.utils.TypefaceManager;
import com.lorlabex.giftstore.utils.Util;
import com.lorlabex.giftstore.views.KGActivityView;
import com.lorlabex.giftstore.impl.views.KGTextView;
import com.lorlabex.tools.ThreadUtil;
import com.lorlabex.tools.TvUtil;
import com.lorlabex.tools.UIUtil;
import com.lorlabex.tools.VTools;
import com.lorlabex.tools.imgloader.ImgLoader;

import java.util.Set;

public class ActivityBlackMysteryStoreViewImpl extends KGActivityView {

    private KGTextView titleTv;
    private TextView timeTv;
    private RecyclerView giftPkgRv;
    private RelativeLayout cardGroupRl;
    private ImageView firstCardView;
    private ImageView secondCardView;
    private ImageView threeCardView;
    /**
     * Reschedules itself every second on the UI thread while the view is attached and time
     * remains. restartTimer removes pending runs before starting a new chain, so repeated updateUI
     * calls don't stack chains.
     */
    private Runnable timer = new Runnable() {
        @Override
        public void run() {
            if (!isDetached() && handleTimeAndCount()) {
                ThreadUtil.runOnUI(this, 1000L);
            }
        }
    };
    private StringBuilder timeAndCount = new StringBuilder();

    public ActivityBlackMysteryStoreViewImpl(ActivityTabInfo tabInfo, String activityType, int pos) {
        super(tabInfo, activityType, pos);
        setLayoutParams(new MarginLayoutParams(realSizeSelf(970.0f), realSizeSelf(577.0f)));
        // Turned off here and on the card group so cards turning in 3D are not cut at their
        // parents' bounds.
        setClipChildren(false);
    }

    /**
     * Writes the seconds left until tabInfo.endTime into timeTv, measured against synced server
     * time, and returns whether any remain. Example: endTime 90500 ms with server time 30500 ms
     * gives 60, so it returns true. At 0 or below it returns false and the timer chain ends. With
     * no tab info it returns false without touching timeTv.
     */
    private boolean handleTimeAndCount() {
        ActivityTabInfo tabInfo = this.mTabInfo;
        if (tabInfo != null) {
            // The builder is shared across ticks, so it is emptied before Util.conversion appends
            // the new value.
            timeAndCount.setLength(0);
            long serverTime = KGGiftStore.get().getConfig().syncServerTime();
            int timeCount = (int) ((tabInfo.endTime - serverTime) / 1000);
            Util.conversion(timeAndCount, timeCount, Integer.MAX_VALUE, true);
            ViewGroup.LayoutParams ll = timeTv.getLayoutParams();
            // Reset to 22 before every fit so each tick starts autoFitText from the same base
            // size.
            timeTv.getPaint().setTextSize(KGGiftStore.realSizeF(22.0f));
            TvUtil.autoFitText(timeTv, UIUtil.getString(getContext(), "kg_gift_store__optional_event_ends") + timeAndCount.toString(), ll.width, ll.height);
            return timeCount > 0;
        }
        return false;
    }

    @Override
    protected void initView(int pos) {
        BaseImgSource baseImgSource = KGGiftStore.get().getConfig().baseImgSrc;

        titleTv = new KGTextView(getContext());
        titleTv.setId(VTools.getId());
        titleTv.setSingleLine();
        titleTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSizeFSelf(40.0f));
        titleTv.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        titleTv.setTypeface(TypefaceManager.getCalistBFont());
        titleTv.setTextColor(Color.parseColor("#FFF4DD"));
        titleTv.setKgShadowLayer(2.0f, 0.0f, 1.0f, KGGiftStoreViewImpl.SHADOW_COLOR);
        RelativeLayout.LayoutParams titleTvLl = new RelativeLayout.LayoutParams(realSizeSelf(400.0f), realSizeSelf(50.0f));
        titleTvLl.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        titleTvLl.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        titleTvLl.topMargin = realSizeFSelf(25.0f);
        titleTvLl.leftMargin = realSizeFSelf(50.0f);
        addView(titleTv, titleTvLl);
        // Built after the layout params exist so the gradient can span the 50-unit title box, from
        // 5 units below its top to 5 above its bottom.
        titleTv.setKgShader(new LinearGradient(0, realSizeFSelf(5.0f), 0, titleTvLl.height - realSizeFSelf(5.0f), Color.parseColor("#FFFFFF"), Color.parseColor("#FFE9AF"), Shader.TileMode.CLAMP));

        // insert shadow view
        View shadowView = new View(getContext());
        // Serves only as the anchor for timeTv, which sits right of it and shares its bottom edge.
        shadowView.setId(VTools.getId());
        RelativeLayout.LayoutParams shadowViewLl = new RelativeLayout.LayoutParams(realSizeSelf(14.0f), realSizeSelf(17.0f));
        shadowViewLl.addRule(RelativeLayout.BELOW, titleTv.getId());
        shadowViewLl.addRule(RelativeLayout.ALIGN_LEFT, titleTv.getId());
        shadowViewLl.topMargin = realSizeFSelf(16.0f);
        addView(shadowView, shadowViewLl);
        ImgLoader.load("android_asset://kg-gift-store/mysterystore/shadow.png").asDrawable().into(shadowView);

        // end time count
        timeTv = new TextView(getContext());
        timeTv.setId(VTools.getId());
        timeTv.setSingleLine();
        timeTv.setTextColor(Color.parseColor("#FFDB56"));
        timeTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSizeFSelf(22.0f));
        RelativeLayout.LayoutParams timeTvLl = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, realSizeSelf(26.0f));
        timeTvLl.addRule(RelativeLayout.RIGHT_OF, shadowView.getId());
        timeTvLl.addRule(RelativeLayout.ALIGN_BOTTOM, shadowView.getId());
        timeTvLl.leftMargin = realSizeFSelf(8.0f);
        addView(timeTv, timeTvLl);

        // init rv
        giftPkgRv = new RecyclerView(getContext());
        giftPkgRv.setId(VTools.getId());
        giftPkgRv.setHasFixedSize(true);
        giftPkgRv.setItemAnimator(null);
        giftPkgRv.setOverScrollMode(View.OVER_SCROLL_NEVER);
        giftPkgRv.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        RelativeLayout.LayoutParams rvLl = new RelativeLayout.LayoutParams(realSizeSelf(895.0f), realSizeSelf(405.0f));
        rvLl.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        // The list and the card group both sit below timeTv and overlap; updateUI keeps exactly
        // one of them visible.
        rvLl.addRule(RelativeLayout.BELOW, timeTv.getId());
        rvLl.topMargin = realSizeFSelf(26.0f);
        rvLl.leftMargin = realSizeSelf(36.0f);
        addView(giftPkgRv, rvLl);
        BlackMysteryStoreGiftPkgAdapter giftPkgAdapter = new BlackMysteryStoreGiftPkgAdapter();
        giftPkgRv.setAdapter(giftPkgAdapter);
        giftPkgAdapter.setOnItemClickListener((holder, view, position) -> {
            // Forwards the tapped view and adapter position to the click listener field inherited
            // from KGActivityView.
            mOnActivityViewClickListener.onClick(this, view, position);
        });


        // card view
        cardGroupRl = createCardGroupRl();
        RelativeLayout.LayoutParams ll = new RelativeLayout.LayoutParams(realSizeSelf(895.0f), realSizeFSelf(434.0f));
        ll.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        ll.addRule(RelativeLayout.BELOW, timeTv.getId());
        ll.leftMargin = realSizeFSelf(30.0f);
        ll.topMargin = realSizeFSelf(20.0f);
        addView(cardGroupRl, ll);
    }

    @Override
    public void updateData(ActivityTabInfo tabInfo) {
        // Only stores the new info; views change when updateUI runs, for example on attach.
        mTabInfo = tabInfo;
    }

    @Override
    protected void onAttached() {
        super.onAttached();
        updateUI();
    }

    @Override
    public String getBgImagePath() {
        return mTabInfo.big_background();
    }

    private void restartTimer() {
        ThreadUtil.UIHandler().removeCallbacks(timer);
        // Running the first tick directly updates the countdown text at once instead of a second
        // later.
        timer.run();
    }

    @Override
    public void updateUI() {
        restartTimer();

        // Unread tabs show the cards and hide the list; once read, the list replaces them.
        if (mTabInfo.isRead) {
            cardGroupRl.setVisibility(INVISIBLE);
            giftPkgRv.setVisibility(VISIBLE);
        }else {
            cardGroupRl.setVisibility(VISIBLE);
            giftPkgRv.setVisibility(INVISIBLE);
        }


        String activityTitle = mTabInfo.activityTitle;
        // Resets the size before autoFitText so a previously shrunk title doesn't carry over.
        titleTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSizeFSelf(40.0f));
        ViewGroup.LayoutParams ll = titleTv.getLayoutParams();
        TvUtil.autoFitText(titleTv, activityTitle, ll.width, ll.height);

        // Depends on initView having set a BlackMysteryStoreGiftPkgAdapter on giftPkgRv.
        BlackMysteryStoreGiftPkgAdapter giftPkgAdapter = (BlackMysteryStoreGiftPkgAdapter) giftPkgRv.getAdapter();
        giftPkgAdapter.updateAllData(mTabInfo);
        giftPkgAdapter.notifyDataSetChanged();
    }

    private RelativeLayout createCardGroupRl() {
        RelativeLayout relativeLayout = new RelativeLayout(getContext());
        relativeLayout.setId(VTools.getId());
        relativeLayout.setClipChildren(false);

        firstCardView = new ImageView(getContext());
        firstCardView.setId(VTools.getId());
        RelativeLayout.LayoutParams firstLl = new RelativeLayout.LayoutParams(realSizeSelf(295.0f), realSizeSelf(390.0f));
        firstLl.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        secondCardView = new ImageView(getContext());
        secondCardView.setId(VTools.getId());
        RelativeLayout.LayoutParams secondLl = new RelativeLayout.LayoutParams(realSizeSelf(295.0f), realSizeSelf(390.0f));
        secondLl.addRule(RelativeLayout.RIGHT_OF, firstCardView.getId());
        secondLl.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        secondLl.leftMargin = realSizeFSelf(5.0f);

        threeCardView = new ImageView(getContext());
        threeCardView.setId(VTools.getId());
        RelativeLayout.LayoutParams threeLl = new RelativeLayout.LayoutParams(realSizeSelf(295.0f), realSizeSelf(390.0f));
        threeLl.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        threeLl.addRule(RelativeLayout.RIGHT_OF, secondCardView.getId());
        threeLl.leftMargin = realSizeFSelf(5.0f);

        relativeLayout.addView(firstCardView, firstLl);
        relativeLayout.addView(secondCardView, secondLl);
        relativeLayout.addView(threeCardView, threeLl);


        // Maps the tapped card to index 0, 1 or 2; the index only reaches the BiUtil report, since
        // every card sends the same request.
        View.OnClickListener listener = v -> {
            if(v == firstCardView) {
                handleClickCard(0);
            }else if(v == secondCardView){
                handleClickCard(1);
            }else{
                handleClickCard(2);
            }
        };

        ImgLoader.load("android_asset://kg-gift-store/blackmysterystore/card_bg_1.png").into(firstCardView);
        ImgLoader.load("android_asset://kg-gift-store/blackmysterystore/card_bg_2.png").into(secondCardView);
        ImgLoader.load("android_asset://kg-gift-store/blackmysterystore/card_bg_3.png").into(threeCardView);
        firstCardView.setOnClickListener(listener);
        secondCardView.setOnClickListener(listener);
        threeCardView.setOnClickListener(listener);
        return relativeLayout;
    }

    /**
     * One animation goes from 360 to 270 degrees over 500 ms with setRotate(false), so the sweep
     * spans the whole duration. On the last frame progress reaches 1, onRotate fires and the angle
     * becomes 90, which like 270 leaves a card edge-on. Fill-after keeps that last frame. The
     * pivot comes from the first card's size, which all three cards share.
     */
    private void flidCard(Rotate3dAnimation.Rotate3dAnimationListener callback){
        ViewGroup.LayoutParams ll = firstCardView.getLayoutParams();
        final Rotate3dAnimation rotation =
                new Rotate3dAnimation(getContext(), 360, 270, ll.width / 2.0f,  ll.height / 2.0f, 0.0f, false);
        rotation.setDuration(500);
        rotation.setFillAfter(true);
        rotation.setRotate(false);
        rotation.setInterpolator(new AccelerateInterpolator());
        rotation.setAnimationListener(callback);

        // Posted so the cards start on this view's UI queue. Each card is made unclickable first
        // so it can't send a second request during the turn.
        post(()->{
            firstCardView.setClickable(false);
            firstCardView.startAnimation(rotation);
            secondCardView.setClickable(false);
            secondCardView.startAnimation(rotation);
            threeCardView.setClickable(false);
            threeCardView.startAnimation(rotation);
        });
    }

    private void handleClickCard(int cardLoc){
        LoadingUtil.showLoading();
        // A loading indicator covers the request; both callbacks hide it.
        KGApi.readBlackMysteryShop(mTabInfo.activityId, new KGApi.LoadCallback<String>() {
            @Override
            public void onSucceed(String s) {
                LoadingUtil.hideLoading();
                flidCard(new Rotate3dAnimation.Rotate3dAnimationListener() {
                    @Override
                    public void onRotate(Animation animation) {

                    }

                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Marks the tab read and clears its dot on the local info. The delayed
                        // updateUI then reloads the list and keeps the cards hidden, because
                        // isRead is now true.
                        cardGroupRl.setVisibility(INVISIBLE);
                        mTabInfo.isRead = true;
                        mTabInfo.dot = false;
                        giftPkgRv.setVisibility(VISIBLE);
                        ThreadUtil.runOnUI(()->{
                            updateUI();
                        }, 800L);

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                // Reported as a success as soon as the turn is started, not when it finishes.
                BiUtil.get().openMysteryDiscount(cardLoc, mTabInfo.mysteryDiscount, mTabInfo.windowId, true);
            }

            @Override
            public void onError(String s) {
                // The cards stay visible and clickable here because they are only disabled on
                // success, so the user can tap again.
                ToastView.show(getContext(), UIUtil.getString(getContext(), "kg_gift_store__data_error_please_try_again"));
                LoadingUtil.hideLoading();
                BiUtil.get().openMysteryDiscount(cardLoc, mTabInfo.mysteryDiscount, mTabInfo.windowId, false);
            }
        });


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

    @Override
    public String getActivityType() {
        return "black_mystery_store";
    }
}
