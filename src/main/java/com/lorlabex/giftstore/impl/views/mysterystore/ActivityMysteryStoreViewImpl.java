/*
 * Builds a mystery-store activity panel with a title, an end countdown, a discount badge and a
 * horizontal list of gift packages, plus a row of three face-down cards that covers the same area.
 * updateUI runs on attach. It restarts the once-a-second countdown, uses mTabInfo.isRead to choose
 * between the cards and the package group, and refreshes the title, list and discount text.
 * Tapping a card selects it, and a second tap on that card calls KGApi.readMysteryShop. On success
 * a FlipCardView is shown and, one second later, the tab is marked read and the packages are
 * revealed. The view fields are created in initView and must exist before updateUI or the timer
 * runs, since both read them and mTabInfo without null checks on the views.
 */
package com.lorlabex.giftstore.impl.views.mysterystore;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorlabex.giftstore.KGApi;
import com.lorlabex.giftstore.KGGiftStore;
import com.lorlabex.giftstore.data.ActivityTabInfo;
import com.lorlabex.giftstore.data.BaseImgSource;
import com.lorlabex.giftstore.impl.KGGiftStoreViewImpl;
import com.lorlabex.giftstore.impl.adapter.mysterystore.MysteryStoreGiftPkgAdapter;
import com.lorlabex.giftstore.impl.views.KGTextView;
import com.lorlabex.giftstore.impl.views.ToastView;
import com.lorlabex.giftstore.utils.BiUtil;
import com.lorlabex.giftstore.utils.GiftImgLoader;
import com.lorlabex.giftstore.utils.LoadingUtil;
import com.lorlabex.giftstore.utils.TypefaceManager;
import com.lorlabex.giftstore.utils.Util;
import com.lorlabex.giftstore.views.KGActivityView;
import com.lorlabex.giftstore.views.KGGiftStoreView;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.KGWindowManager;
import com.lorlabex.tools.ThreadUtil;
import com.lorlabex.tools.TvUtil;
import com.lorlabex.tools.UIUtil;
import com.lorlabex.tools.VTools;
import com.lorlabex.tools.imgloader.ImgLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class ActivityMysteryStoreViewImpl extends KGActivityView {
    private RelativeLayout cardGroupRl;
    private RecyclerView giftPkgRv;
    private KGTextView discountTv;
    private View discountBg;
    private TextView timeTv;
    private TextView titleTv;

    // Refreshes the countdown once per second until it ends or the view is detached
    private Runnable timer = new Runnable() {
        public void run() {
            if (!isDetached() && handleTimeAndCount()) {
                // Each run posts itself again with a one-second delay, so a single chain keeps
                // ticking. restartTimer removes any pending post before running, so two chains
                // never overlap.
                ThreadUtil.runOnUI(this, 1000L);
            }
        }
    };
    /**
     * Reused text buffer for the countdown. It is cleared on every tick, not reallocated.
     */
    private StringBuilder timeAndCount = new StringBuilder();

    /**
     * The panel has a fixed size of 970 by 577 design units, scaled by realSizeSelf. All child
     * sizes below use the same scaling.
     */
    public ActivityMysteryStoreViewImpl(ActivityTabInfo tabInfo, String shopType, int index) {
        super(tabInfo, shopType, index);
        setLayoutParams(new MarginLayoutParams(realSizeSelf(970f), realSizeSelf(577f)));
    }

    /**
     * Gets the seconds left as (endTime − synced server time) / 1000, both values in milliseconds.
     * For example, an end time 90,500 ms away gives 90. Util.conversion formats that number into
     * the buffer, and the result is shown after the localised "event ends" prefix. It returns
     * false when no tab info is set or the count has reached zero or below, and that stops the
     * timer chain. A past end time still writes its formatted value once before stopping.
     */
    private boolean handleTimeAndCount() {
        ActivityTabInfo tabInfo = mTabInfo;
        if (tabInfo == null) return false;

        // Without this reset, each tick would append to the previous text.
        timeAndCount.setLength(0);
        long t = KGGiftStore.get().getConfig().syncServerTime();
        int timeSec = (int) ((tabInfo.endTime - t) / 1000);
        Util.conversion(timeAndCount, timeSec, Integer.MAX_VALUE, true);

        ViewGroup.LayoutParams layoutParams = timeTv.getLayoutParams();
        // Resets the paint to the 22-unit base size before every fit, so each tick is measured
        // from the same starting size.
        timeTv.getPaint().setTextSize(realSizeFSelf(22f));
        TvUtil.autoFitText(timeTv, UIUtil.getString(getContext(), "kg_gift_store__optional_event_ends") + timeAndCount.toString(), layoutParams.width, layoutParams.height);

        return timeSec > 0;
    }

    @Override
    protected void initView(int tabIndex) {
        // Source of the remotely loaded discount badge image.
        BaseImgSource baseImgSource = KGGiftStore.get().getConfig().baseImgSrc;

        titleTv = new TextView(getContext());
        titleTv.setId(VTools.getId());
        titleTv.setSingleLine();
        titleTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSizeFSelf(34f));
        titleTv.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        titleTv.setTypeface(TypefaceManager.getCalistBFont());
        titleTv.setTextColor(Color.parseColor("#FFF4DD"));
        titleTv.setShadowLayer(2f, 0f, 1f, KGGiftStoreViewImpl.SHADOW_COLOR);
        LayoutParams titleTvLp = new LayoutParams(realSizeSelf(400f), realSizeSelf(40f));
        titleTvLp.addRule(ALIGN_PARENT_LEFT);
        titleTvLp.addRule(ALIGN_PARENT_TOP);
        titleTvLp.topMargin = realSizeFSelf(35f);
        titleTvLp.leftMargin = realSizeFSelf(50f);
        addView(titleTv, titleTvLp);

        // Small icon below the title. The countdown row is anchored to it, and the list and the
        // card group are placed below that row.
        View placeView = new View(getContext());
        placeView.setId(VTools.getId());
        LayoutParams placeViewLp = new LayoutParams(realSizeSelf(14f), realSizeSelf(17f));
        placeViewLp.addRule(BELOW, titleTv.getId());
        placeViewLp.addRule(ALIGN_LEFT, titleTv.getId());
        placeViewLp.topMargin = realSizeFSelf(16f);
        addView(placeView, placeViewLp);
        ImgLoader.load("android_asset://kg-gift-store/mysterystore/shadow.png")
                .asDrawable()
                .into(placeView);

        timeTv = new TextView(getContext());
        timeTv.setId(VTools.getId());
        timeTv.setSingleLine();
        timeTv.setTextColor(Color.parseColor("#FFDB56"));
        timeTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSizeFSelf(22f));
        LayoutParams timeTvLp = new LayoutParams(WRAP_CONTENT, realSizeSelf(26f));
        timeTvLp.addRule(RIGHT_OF, placeView.getId());
        timeTvLp.addRule(ALIGN_BOTTOM, placeView.getId());
        timeTvLp.leftMargin = realSizeFSelf(8f);
        addView(timeTv, timeTvLp);

        // Badge sits to the right of the title. The bundled asset serves as both placeholder and
        // error image, so something is drawn even if the remote image fails.
        discountBg = new View(getContext());
        discountBg.setId(VTools.getId());
        LayoutParams discountBgLp = new LayoutParams(realSizeSelf(180f), realSizeSelf(118f));
        discountBgLp.addRule(RIGHT_OF, titleTv.getId());
        discountBgLp.addRule(ALIGN_PARENT_TOP);
        addView(discountBg, discountBgLp);
        GiftImgLoader.load(baseImgSource.mystery_store_discount())
                .placeholder("android_asset://kg-gift-store/mysterystore/howcase_medium_discount_bg.png")
                .error("android_asset://kg-gift-store/mysterystore/howcase_medium_discount_bg.png")
                .asDrawable()
                .into(discountBg);

        // Overlays the badge exactly: it copies discountBgLp's size and aligns left and top to
        // discountBg, so it must come after the badge. It is tilted −18 degrees.
        discountTv = new KGTextView(getContext());
        discountTv.setId(VTools.getId());
        discountTv.setGravity(Gravity.CENTER);
        discountTv.setRotation(-18f);
        discountTv.setTextColor(Color.parseColor("#FCDB89"));
        discountTv.setTypeface(TypefaceManager.getCalistBFont());
        discountTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSizeFSelf(50f));
        discountTv.setPadding(realSizeFSelf(20f), 0, KGGiftStore.realSize(20f), 0);
        LayoutParams discountTvLp = new LayoutParams(discountBgLp.width, discountBgLp.height);
        discountTv.setKgShadowLayer(3f, 0f, 1f, KGGiftStoreViewImpl.SHADOW_COLOR);
        discountTvLp.addRule(ALIGN_LEFT, discountBg.getId());
        discountTvLp.addRule(ALIGN_TOP, discountBg.getId());
        addView(discountTv, discountTvLp);

        // Horizontal package list with no item animations and no overscroll effect.
        giftPkgRv = new RecyclerView(getContext());
        giftPkgRv.setId(VTools.getId());
        giftPkgRv.setHasFixedSize(true);
        giftPkgRv.setItemAnimator(null);
        giftPkgRv.setOverScrollMode(View.OVER_SCROLL_NEVER);
        giftPkgRv.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        LayoutParams rvLp = new LayoutParams(realSizeSelf(895f), realSizeSelf(391f));
        rvLp.addRule(ALIGN_PARENT_LEFT);
        rvLp.addRule(BELOW, timeTv.getId());
        rvLp.topMargin = realSizeFSelf(26f);
        rvLp.leftMargin = realSizeSelf(36f);
        addView(giftPkgRv, rvLp);
        MysteryStoreGiftPkgAdapter adapter = new MysteryStoreGiftPkgAdapter();
        giftPkgRv.setAdapter(adapter);
        // Item taps go to mOnActivityViewClickListener with this panel, so that listener must be
        // set before any item is tapped.
        adapter.setOnItemClickListener((holder, view, position) -> {
            mOnActivityViewClickListener.onClick(this, view, position);
        });

        // Occupies the same area below the countdown as the package list. updateUI and the card
        // callback keep only one of the two visible.
        cardGroupRl = createCardGroupRl();
        LayoutParams cardGroupLp = new LayoutParams(realSizeSelf(895f), realSizeFSelf(434f));
        cardGroupLp.addRule(ALIGN_PARENT_LEFT);
        cardGroupLp.addRule(BELOW, timeTv.getId());
        cardGroupLp.leftMargin = realSizeFSelf(30f);
        cardGroupLp.topMargin = realSizeFSelf(20f);
        addView(cardGroupRl, cardGroupLp);
    }

    @Override
    public void updateData(ActivityTabInfo tabInfo) {
        // Only stores the tab info. Nothing is redrawn until updateUI runs, for example on the
        // next attach.
        mTabInfo = tabInfo;
    }

    @Override
    protected void onAttached() {
        super.onAttached();

        // Restarts the countdown and refreshes every part each time the view attaches, because the
        // timer stops once the view is detached.
        updateUI();
    }

    private void restartTimer() {
        ThreadUtil.UIHandler().removeCallbacks(timer);
        // Runs the first tick at once, so the countdown text appears without waiting a second.
        timer.run();
    }

    @Override
    public void updateUI() {
        restartTimer();

        // Read tabs show the packages and badge, and unread tabs show the cards. INVISIBLE keeps
        // each view's layout space, so the rows anchored below stay in place.
        if (mTabInfo.isRead) {
            cardGroupRl.setVisibility(INVISIBLE);
            giftPkgRv.setVisibility(VISIBLE);
            discountTv.setVisibility(VISIBLE);
            discountBg.setVisibility(VISIBLE);
        } else {
            cardGroupRl.setVisibility(VISIBLE);
            giftPkgRv.setVisibility(INVISIBLE);
            discountTv.setVisibility(INVISIBLE);
            discountBg.setVisibility(INVISIBLE);
        }

        String title = mTabInfo.activityTitle;
        // Resets to the 34-unit base before fitting, so a shorter title can grow back to full
        // size.
        titleTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSizeFSelf(34f));
        ViewGroup.LayoutParams titleTvLp = titleTv.getLayoutParams();
        TvUtil.autoFitText(titleTv, title, titleTvLp.width, titleTvLp.height);

        // The cast relies on the MysteryStoreGiftPkgAdapter that initView installs.
        MysteryStoreGiftPkgAdapter adapter = ((MysteryStoreGiftPkgAdapter) giftPkgRv.getAdapter());
        adapter.updateAllData(mTabInfo);
        adapter.notifyDataSetChanged();

        ViewGroup.LayoutParams discountTvLp = discountTv.getLayoutParams();
        discountTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSizeFSelf(50f));
        // The badge text comes from mysteryDiscount and is fitted at the 50-unit base size into
        // the badge's box.
        String discount = Util.conversionDiscount(mTabInfo.mysteryDiscount, false);
        TvUtil.autoFitText(discountTv, discount, discountTvLp.width, discountTvLp.height);
    }

    /**
     * Lays out three 295 by 390 cards in a row, 5 units apart, with a tip strip across the bottom
     * of the group. The list's order fixes each card's index (0, 1 or 2), which is passed on to
     * handleClickCard.
     */
    private RelativeLayout createCardGroupRl() {
        List<CardView> cardViewList = new ArrayList<>();
        RelativeLayout rl = new RelativeLayout(getContext());
        rl.setId(VTools.getId());

        CardView cardView1 = new CardView(getContext());
        cardView1.setId(VTools.getId());
        LayoutParams card1Lp = new LayoutParams(realSizeSelf(295f), realSizeSelf(390));
        card1Lp.addRule(ALIGN_PARENT_TOP);
        cardViewList.add(cardView1);

        CardView cardView2 = new CardView(getContext());
        cardView2.setId(VTools.getId());
        LayoutParams card2Lp = new LayoutParams(realSizeSelf(295f), realSizeSelf(390));
        card2Lp.addRule(RIGHT_OF, cardView1.getId());
        card2Lp.addRule(ALIGN_PARENT_TOP);
        card2Lp.leftMargin = realSizeFSelf(5f);
        cardViewList.add(cardView2);

        CardView cardView3 = new CardView(getContext());
        cardView3.setId(VTools.getId());
        LayoutParams card3Lp = new LayoutParams(realSizeSelf(295f), realSizeSelf(390));
        card3Lp.addRule(ALIGN_PARENT_TOP);
        card3Lp.addRule(RIGHT_OF, cardView2.getId());
        card3Lp.leftMargin = realSizeFSelf(5f);
        cardViewList.add(cardView3);

        rl.addView(cardView1, card1Lp);
        rl.addView(cardView2, card2Lp);
        rl.addView(cardView3, card3Lp);

        // First tap selects a card, a second tap on the selected card opens it
        OnClickListener cardClickListener = view -> {
            // Every card is visited. The tapped card is opened if it is already selected,
            // otherwise it becomes selected, and all other cards are cleared. For example, with
            // card 0 selected, a tap on card 1 clears card 0 and card 2 and selects card 1. A
            // second tap on card 1 calls handleClickCard(1).
            for (int i = 0; i < cardViewList.size(); i++) {
                CardView cardView = cardViewList.get(i);
                if (view == cardView) {
                    if (cardView.isSelect) {
                        handleClickCard(i);
                    } else {
                        cardView.setSelect(true);
                    }
                } else {
                    cardView.setSelect(false);
                }
            }
        };

        // The tip spans the group's width and sits at its bottom, below the 390-unit-tall cards
        // inside the 434-unit-tall group.
        TextView tipView = new TextView(getContext());
        tipView.setId(VTools.getId());
        tipView.setSingleLine();
        tipView.setGravity(Gravity.CENTER);
        tipView.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSizeFSelf(24f));
        tipView.setTextColor(Color.parseColor("#C07719"));
        LayoutParams tipViewLp = new LayoutParams(MATCH_PARENT, realSizeSelf(40f));
        tipViewLp.addRule(ALIGN_PARENT_BOTTOM);
        ImgLoader.load("android_asset://kg-gift-store/mysterystore/discount_tip_bg.png")
                .asDrawable()
                .into(tipView);
        tipView.setText(UIUtil.getString(getContext(), "kg_gift_store__low_discount_tip"));
        rl.addView(tipView, tipViewLp);

        cardView1.setOnClickListener(cardClickListener);
        cardView2.setOnClickListener(cardClickListener);
        cardView3.setOnClickListener(cardClickListener);

        return rl;
    }

    /**
     * Shows a loading indicator and asks the server to open the mystery shop for this activity.
     * The result is reported to BiUtil with the card index and a success flag. On error a toast is
     * shown and the cards stay visible, so the user can tap again.
     */
    private void handleClickCard(int cardLoc) {
        LoadingUtil.showLoading();
        KGApi.readMysteryShop(mTabInfo.activityId, new KGApi.LoadCallback<String>() {
            @Override
            public void onSucceed(String data) {
                FlipCardView flipCardView = new FlipCardView(KGTools.getActivity(), mTabInfo.mysteryDiscount);
                KGTools.showKGView(flipCardView);
                // The cards are hidden at once, while the flip card is shown on top.
                cardGroupRl.setVisibility(INVISIBLE);

                // Marking the tab read, clearing its dot and revealing the list and badge all wait
                // one second after the flip card appears.
                ThreadUtil.runOnUI(() -> {
                    mTabInfo.isRead = true;
                    mTabInfo.dot = false;
                    giftPkgRv.setVisibility(VISIBLE);
                    discountTv.setVisibility(VISIBLE);
                    discountBg.setVisibility(VISIBLE);

                    // The store window may not be open, so the left tab strip is refreshed only
                    // when one is found.
                    KGGiftStoreView storeView = KGWindowManager.getNativeWindow(KGGiftStoreView.class);
                    if (storeView != null) {
                        storeView.notifyLeftTabUI();
                    }
                }, 1000L);

                LoadingUtil.hideLoading();
                BiUtil.get().openMysteryDiscount(cardLoc, mTabInfo.mysteryDiscount, mTabInfo.windowId, true);
            }

            @Override
            public void onError(String errDesc) {
                ToastView.show(getContext(), UIUtil.getString(getContext(), "kg_gift_store__data_error_please_try_again"));
                LoadingUtil.hideLoading();
                BiUtil.get().openMysteryDiscount(cardLoc, mTabInfo.mysteryDiscount, mTabInfo.windowId, false);
            }
        });
    }

    /**
     * A card face: a background image inset on all sides, plus a full-size top layer that shows
     * the selection highlight. isSelect records whether that highlight is on.
     */
    private class CardView extends RelativeLayout {
        private View cardTop;
        private boolean isSelect = false;

        public CardView(Context context) {
            super(context);
            initView();
        }

        private void initView() {

            View cardBg = new View(getContext());
            LayoutParams cardBgLp = new LayoutParams(MATCH_PARENT, MATCH_PARENT);
            int dp_20 = realSizeFSelf(20f);
            cardBgLp.setMargins(dp_20, dp_20, dp_20, dp_20);
            addView(cardBg, cardBgLp);
            ImgLoader.load("android_asset://kg-gift-store/mysterystore/card_bg.png")
                    .asDrawable()
                    .into(cardBg);

            cardTop = new View(getContext());
            LayoutParams cardTopLp = new LayoutParams(MATCH_PARENT, MATCH_PARENT);
            addView(cardTop, cardTopLp);
        }

        /**
         * Selecting loads the highlight image into the top layer. Deselecting clears that layer's
         * background.
         */
        public void setSelect(boolean select) {
            if (select) {
                ImgLoader.load("android_asset://kg-gift-store/mysterystore/card_top.png")
                        .asDrawable()
                        .into(cardTop);
            } else {
                cardTop.setBackground(null);
            }

            isSelect = select;
        }

        public boolean getSelectStatus() {
            return isSelect;
        }
    }

    /**
     * Fixed type key for this panel.
     */
    @Override
    public String getActivityType() {
        return "mystery_store";
    }

    /**
     * Both positions are always 0 and the set is null, whatever the list's scroll state, so
     * callers must handle a null set.
     */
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
