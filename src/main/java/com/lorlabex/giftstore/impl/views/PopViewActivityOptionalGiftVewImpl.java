/*
 * Shows an optional-gift activity as a popup. An ActivityOptionalGiftViewImpl sits centred inside
 * a frame, and an error overlay of the same size is stacked at the frame's top-left corner. A
 * close button is added after the first layout pass. updateData keeps the window only while the
 * store config's popup tab still matches this activity, and updateUI and loadErrorView switch
 * between the content layer and the error layer. Clicks on the free-gift image or on a package
 * price build PayParams for startBuy, sharing one 400 ms debounce, and on detach the visible item
 * range goes to BiUtil.
 */
package com.lorlabex.giftstore.impl.views;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorlabex.giftstore.KGGiftStore;
import com.lorlabex.giftstore.data.ActivityTabInfo;
import com.lorlabex.giftstore.data.FreeGroupData;
import com.lorlabex.giftstore.data.GiftPkgChainInfo;
import com.lorlabex.giftstore.data.GiftPkgInfo;
import com.lorlabex.giftstore.data.PayParams;
import com.lorlabex.giftstore.data.TabInfo;
import com.lorlabex.giftstore.impl.adapter.OptionalGiftPkgAdapter;
import com.lorlabex.giftstore.utils.BiUtil;
import com.lorlabex.giftstore.utils.ImgToUrl;
import com.lorlabex.giftstore.views.KGActivityView;
import com.lorlabex.giftstore.views.KGPopView;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.TvUtil;
import com.lorlabex.tools.UIUtil;
import com.lorlabex.tools.VTools;
import com.lorlabex.tools.imgloader.ImgLoader;

import java.util.ArrayList;

import kg.sdk.giftstore.R;

/**
 * Popup window for an optional-gift activity tab; it takes clicks from the activity view through
 * both onClick overloads and is registered as its max-item-position listener.
 */
public class PopViewActivityOptionalGiftVewImpl
        extends KGPopView
        implements KGActivityView.OnMaxItemPositionChangedListener, KGActivityView.OnActivityViewClickListener {

    /**
     * Content view built from mTabInfo in initView; updateData later pushes new tab data into this
     * same instance instead of rebuilding it.
     */
    private ActivityOptionalGiftViewImpl activityView;

    /**
     * Error overlay, empty and GONE until loadErrorView first fills it; it has the frame's size
     * and top-left alignment, so it covers the content area exactly.
     */
    private RelativeLayout rl_error;
    /**
     * Frame holding activityView; its id anchors the error overlay, the error background and the
     * close button.
     */
    private FrameLayout    fl_activity_parent;

    public PopViewActivityOptionalGiftVewImpl(TabInfo _tabInfo) {
        super(_tabInfo);
    }

    @Override
    protected void initView() {
        // The activity view is created first because its own layout params supply the width and
        // height of the frame and the error overlay.
        activityView = new ActivityOptionalGiftViewImpl((ActivityTabInfo) mTabInfo, actionFrom, 0);
        activityView.setOnMaxItemPositionChangedListener(this);
        ViewGroup.LayoutParams sourceLayoutParams = activityView.getLayoutParams();

        fl_activity_parent = new FrameLayout(getContext());
        // A generated id is needed so the RelativeLayout rules below can align other children to
        // this frame.
        fl_activity_parent.setId(VTools.getId());
        RelativeLayout.LayoutParams activityParentLp = new RelativeLayout.LayoutParams(sourceLayoutParams.width, sourceLayoutParams.height);
        activityParentLp.addRule(RelativeLayout.CENTER_IN_PARENT);
        this.addView(fl_activity_parent, activityParentLp);

        RelativeLayout.LayoutParams activityLp = new RelativeLayout.LayoutParams(activityParentLp.width, activityParentLp.height);
        fl_activity_parent.addView(activityView, activityLp);
        activityView.setOnActivityViewClickListener(this);

        rl_error = new RelativeLayout(getContext());
        rl_error.setVisibility(GONE);
        RelativeLayout.LayoutParams errorContainerLp = new RelativeLayout.LayoutParams(activityParentLp.width, activityParentLp.height);
        errorContainerLp.addRule(RelativeLayout.ALIGN_TOP, fl_activity_parent.getId());
        errorContainerLp.addRule(RelativeLayout.ALIGN_LEFT, fl_activity_parent.getId());
        addView(rl_error, errorContainerLp);

        // 等布局完成后再增加关闭按钮
        post(new Runnable() {
            @Override
            public void run() {
                // Running after initView returns makes the close button the last child added, so
                // it draws above both the frame and the error overlay.
                layoutCloseView();
            }
        });

    }

    private void layoutCloseView() {
        // The button is a square whose side and top margin both go through realSize; it is pinned
        // to the frame's top-right corner and pushed down by the top margin.
        int pop_close_size = KGGiftStore.realSize(60);

        ImageView pop_image_close = new ImageView(getContext());
        pop_image_close.setScaleType(ImageView.ScaleType.FIT_XY);
        RelativeLayout.LayoutParams pop_image_close_params = new RelativeLayout.LayoutParams(pop_close_size, pop_close_size);
        pop_image_close_params.topMargin = KGGiftStore.realSize(40);
        pop_image_close_params.addRule(RelativeLayout.ALIGN_TOP, fl_activity_parent.getId());
        pop_image_close_params.addRule(RelativeLayout.ALIGN_RIGHT, fl_activity_parent.getId());
        addView(pop_image_close, pop_image_close_params);
        ImgLoader.load("android_asset://kg-gift-store/sdk__pop_close.png")
                .size(pop_close_size)
                .into(pop_image_close);
        pop_image_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeCurrentWindow();
            }
        });
    }

    @Override
    public boolean isActivityView() {
        return true;
    }

    /**
     * Nothing is loaded up front; tab data arrives through updateData.
     */
    @Override
    protected void initData() {
    }

    /**
     * Re-reads the popup tab from the store config and keeps this window only if all of these
     * hold: window type 2, at least one chain, a first chain with at least one package, and equal
     * activityId and activityType. On a match the new tab replaces mTabInfo and is pushed into
     * activityView. Any other outcome, including a null tab, closes the window.
     */
    @Override
    public void updateData() {
        ActivityTabInfo curActTabInfo = (ActivityTabInfo) mTabInfo;
        TabInfo gpTabInfo = KGGiftStore.get().getConfig().findPopupTabInfo();
        if (gpTabInfo != null && gpTabInfo.windowType == 2 && !gpTabInfo.giftPkgChainInfos.isEmpty() && !gpTabInfo.giftPkgChainInfos.get(0).giftPkgInfos.isEmpty()) {
            // Both casts assume that a type 2 tab is an ActivityTabInfo, like the cast of mTabInfo
            // at the top of the method.
            if (curActTabInfo.activityId.equals(((ActivityTabInfo) gpTabInfo).activityId) && curActTabInfo.activityType.equals(((ActivityTabInfo) gpTabInfo).activityType)) {
                // mTabInfo is replaced so the click handlers index into the same chain list that
                // activityView now shows.
                mTabInfo = gpTabInfo;
                activityView.updateData((ActivityTabInfo) gpTabInfo);
                return;
            }
        }
        closeCurrentWindow();
    }

    /**
     * Switches to content: hides loading and the error overlay, shows activityView and lets it
     * redraw from the data set by updateData.
     */
    @Override
    public void updateUI() {
        hideLoading();
        rl_error.setVisibility(GONE);
        activityView.setVisibility(VISIBLE);
        activityView.updateUI();
    }

    /**
     * The overlay is built only on the first call, guarded by the empty child count, so later
     * failures reuse the same views. Every call then hides loading, shows the overlay and hides
     * activityView.
     */
    @Override
    public void loadErrorView() {
        if (rl_error.getChildCount() == 0) {
            // Read back from the frame so the error background matches the content size.
            RelativeLayout.LayoutParams activityP = (RelativeLayout.LayoutParams) fl_activity_parent.getLayoutParams();

            ImageView errorBgIv = new ImageView(getContext());
            errorBgIv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            RelativeLayout.LayoutParams errorbgParams = new RelativeLayout.LayoutParams(activityP.width, activityP.height);
            errorbgParams.addRule(RelativeLayout.ALIGN_TOP, fl_activity_parent.getId());
            errorbgParams.addRule(RelativeLayout.ALIGN_LEFT, fl_activity_parent.getId());
            rl_error.addView(errorBgIv, errorbgParams);
            // The configured background key is both resolved to a URL and used as the cache key;
            // the bundled window background is shown while loading and on failure.
            ImgLoader.load(ImgToUrl.keyToUrl(KGGiftStore.get().getConfig().windowBgImg())).setCustomKey(KGGiftStore.get().getConfig().windowBgImg()).skipMemoryCache().size(errorbgParams.width, errorbgParams.height).placeholder("android_asset://kg-gift-store/sdk__window_bg.png").error("android_asset://kg-gift-store/sdk__window_bg.png").into(errorBgIv);

            // One typeface loaded from assets is shared by the message and the retry button.
            Typeface fontType = Typeface.createFromAsset(getContext().getAssets(), "fonts/CALISTB.TTF");
            TextView errorTv = new TextView(getContext());
            // The id lets the wifi icon sit above this text and the retry button sit below it.
            errorTv.setId(VTools.getId());

            errorTv.setIncludeFontPadding(false);
            errorTv.setTextColor(Color.rgb(212, 42, 42));
            errorTv.setTextSize(KGGiftStore.realSize(11));
            errorTv.setSingleLine();
            errorTv.setGravity(Gravity.CENTER);
            errorTv.setTypeface(fontType);

            RelativeLayout.LayoutParams errorLayoutParams = new RelativeLayout.LayoutParams(KGGiftStore.realSize(480), KGGiftStore.realSize(60));
            errorLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            rl_error.addView(errorTv, errorLayoutParams);
            // Text is fitted into the 480 by 60 box set just above, with both sides passed through
            // realSize.
            TvUtil.autoFitText(errorTv, UIUtil.getString(getContext(), R.string.kg_gift_store__conn_failed_please_try_again), errorLayoutParams.width, errorLayoutParams.height);

            ImageView wifiImage = new ImageView(getContext());
            wifiImage.setScaleType(ImageView.ScaleType.FIT_XY);
            RelativeLayout.LayoutParams wifiParams = new RelativeLayout.LayoutParams(KGGiftStore.realSize(101), KGGiftStore.realSize(84));
            wifiParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            wifiParams.addRule(RelativeLayout.ABOVE, errorTv.getId());
            rl_error.addView(wifiImage, wifiParams);
            ImgLoader.load("android_asset://kg-gift-store/sdk__wifi_error.png").skipMemoryCache().asDrawable().into(wifiImage);

            TextView btnTryAgain = new TextView(getContext());
            btnTryAgain.setSingleLine();
            btnTryAgain.setIncludeFontPadding(false);
            btnTryAgain.setTextColor(Color.rgb(244, 236, 213));
            btnTryAgain.setTextSize(KGGiftStore.realSize(10));
            btnTryAgain.setGravity(Gravity.CENTER);
            btnTryAgain.setTypeface(fontType);
            int btnTryAgainPadding = KGGiftStore.realSize(10);
            btnTryAgain.setPadding(btnTryAgainPadding, btnTryAgainPadding, btnTryAgainPadding, btnTryAgainPadding);
            RelativeLayout.LayoutParams btnTryAgainParams = new RelativeLayout.LayoutParams(KGGiftStore.realSize(176), KGGiftStore.realSize(54));
            btnTryAgainParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            btnTryAgainParams.addRule(RelativeLayout.BELOW, errorTv.getId());
            btnTryAgainParams.topMargin = KGGiftStore.realSize(50);
            rl_error.addView(btnTryAgain, btnTryAgainParams);
            TvUtil.autoFitText(btnTryAgain, UIUtil.getString(getContext(), R.string.kg_gift_store__retry), btnTryAgainParams.width, btnTryAgainParams.height);
            ImgLoader.load("android_asset://kg-gift-store/sdk__small_btn_red.png").skipMemoryCache().asDrawable().into(btnTryAgain);

            // Retry only shows loading and asks the store to re-initialise with reason retry; this
            // popup changes layers again only when its update or error methods are next called.
            btnTryAgain.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showLoading();
                    KGGiftStore.get().requestInit(false, "retry");
                }
            });
        }

        hideLoading();
        rl_error.setVisibility(VISIBLE);
        activityView.setVisibility(GONE);
    }

    /**
     * Runs updateData, then updateUI; updateUI still runs even when updateData has just closed the
     * window.
     */
    @Override
    public void notifyUIDataChanged() {
        updateData();
        updateUI();
    }

    /**
     * Time of the last accepted click, shared by both onClick overloads so two purchase clicks
     * cannot pass within 400 ms of each other. It starts at 0, so the first click passes unless
     * less than 400 ms have elapsed since boot.
     */
    private long lastClickTime = 0;

    /**
     * Handles clicks on the activity view itself, and only the free-gift image acts. A click
     * within 400 ms of the last accepted one is dropped without moving lastClickTime: after a
     * click accepted at 1000, a click at 1300 is ignored and one at 1450 passes.
     */
    @Override
    public void onClick(View activityView, View view, int position) {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClickTime < 400) {
            return;
        }
        lastClickTime = now;
        FreeGroupData freeGroupData;
        // The first parameter shadows the field and is cast here to reach its free-gift image.
        if (view == ((ActivityOptionalGiftViewImpl) activityView).ivFree) {
            freeGroupData = mTabInfo.freeGroupData;
            if (freeGroupData == null) {
                KGLog.e("[sdk-log-gift-store]", "[handleOptionalGiftFreePkgEvent]==> free_group_data为空");
                return;
            }
            // Only the first free package is bought; it is wrapped in a one-item chain, so
            // PayParams gets chain index 0 and package index 0.
            GiftPkgInfo freeGiftPackInfo = freeGroupData.giftPkgInfos.get(0);

            GiftPkgChainInfo chainInfo = new GiftPkgChainInfo();
            chainInfo.groupId = freeGroupData.getGroupId();
            chainInfo.name = freeGroupData.getName();
            chainInfo.desc = freeGroupData.getDesc();
            chainInfo.giftPkgInfos = new ArrayList<>();
            chainInfo.giftPkgInfos.add(freeGiftPackInfo);
            PayParams payParams = new PayParams();
            payParams.windowInfo(mTabInfo)
                    .chainInfo(chainInfo)
                    .chainIndex(0)
                    .giftPkgInfo(freeGiftPackInfo)
                    .giftPkgIndex(0)
                    .actionFrom(actionFrom);
            super.startBuy(payParams);
        }
    }

    /**
     * Handles clicks inside a package item, and only its price label starts a purchase. chainIndex
     * selects from mTabInfo's chain list and giftPkgIndex selects from that chain's packages, so
     * chainIndex 1 with giftPkgIndex 2 buys the third package of the second chain. The same 400 ms
     * debounce applies.
     */
    @Override
    public void onClick(Object holder, View view, int chainIndex, int giftPkgIndex) {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClickTime < 400) {
            return;
        }
        lastClickTime = now;
        ActivityTabInfo activityTabInfo = ((ActivityTabInfo) mTabInfo);
        GiftPkgChainInfo chainInfo = activityTabInfo.giftPkgChainInfos.get(chainIndex);
        GiftPkgInfo giftPkgInfo;
        if ((view == ((OptionalGiftPkgAdapter.OptionalGiftPkgHolder) holder).tv_price)) {
            giftPkgInfo = chainInfo.giftPkgInfos.get(giftPkgIndex);

            PayParams payParams = new PayParams();
            payParams.windowInfo(activityTabInfo)
                    .chainInfo(chainInfo)
                    .chainIndex(chainIndex)
                    .giftPkgInfo(giftPkgInfo)
                    .giftPkgIndex(giftPkgIndex)
                    .actionFrom(actionFrom);

            super.startBuy(payParams);
        }
    }

    /**
     * Each attach resets to the content layer, even if the error overlay was showing before
     * detach.
     */
    @Override
    protected void onAttached() {
        super.onAttached();
        hideLoading();
        rl_error.setVisibility(GONE);
        activityView.setVisibility(VISIBLE);
    }

    @Override
    protected void onDetached() {
        super.onDetached();
        // Skipped when there is no tab or no chains; otherwise the first and last visible
        // positions of activityView go to BiUtil with the current tab.
        if (mTabInfo != null && !mTabInfo.giftPkgChainInfos.isEmpty()) {
            int from = activityView.findFirstVisibleItemPosition();
            int to = activityView.findLastVisibleItemPosition();
            BiUtil.get().currentShowGiftPkgChain(mTabInfo, from, to, actionFrom);
        }
    }

    @Override
    public void onMaxItemPositionChanged(int maxItemPosition) {

    }


}
