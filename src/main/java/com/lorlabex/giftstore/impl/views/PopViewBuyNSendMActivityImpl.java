/*
 * Shows a buy-N-send-M activity as a popup: an ActivityBuyNSendMViewImpl centred in a frame, an
 * error overlay of equal size at the same corner, and a close button set slightly outside the
 * frame's top-right corner. updateData and updateUI each re-read the store config's popup tab and
 * act only while it still matches this activity by id and type, and only updateData closes the
 * window on a mismatch. A price click on an item buys that chain's current package. The highest
 * item position reported by the view is kept as a running maximum and handed to BiUtil on detach,
 * together with the visible range.
 */
package com.lorlabex.giftstore.impl.views;

import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorlabex.giftstore.KGGiftStore;
import com.lorlabex.giftstore.data.ActivityTabInfo;
import com.lorlabex.giftstore.data.GiftPkgChainInfo;
import com.lorlabex.giftstore.data.PayParams;
import com.lorlabex.giftstore.data.TabInfo;
import com.lorlabex.giftstore.impl.adapter.ActivityBuyNSendMGiftPkgHolder;
import com.lorlabex.giftstore.utils.BiUtil;
import com.lorlabex.giftstore.utils.ImgToUrl;
import com.lorlabex.giftstore.views.KGActivityView;
import com.lorlabex.giftstore.views.KGPopView;
import com.lorlabex.tools.TvUtil;
import com.lorlabex.tools.UIUtil;
import com.lorlabex.tools.VTools;
import com.lorlabex.tools.imgloader.ImgLoader;
import com.lorlabex.tools.widget.recyclerview.KGHolder;
import com.lorlabex.tools.widget.recyclerview.OnItemClickListener;

import kg.sdk.giftstore.R;

/**
 * Popup window for a buy-N-send-M activity tab; it handles item clicks and tracks the maximum item
 * position reported by the activity view.
 */
public class PopViewBuyNSendMActivityImpl
        extends KGPopView
        implements OnItemClickListener, KGActivityView.OnMaxItemPositionChangedListener {

    /**
     * Content view created in initView; updateData pushes new tab data into this same instance
     * without rebuilding it.
     */
    private ActivityBuyNSendMViewImpl activityView;

    /**
     * Error overlay, empty and GONE until loadErrorView fills it; it has the frame's size and
     * top-left alignment.
     */
    private RelativeLayout rl_error;
    private FrameLayout    fl_activity_parent;

    /**
     * Highest position reported through onMaxItemPositionChanged; within this instance it only
     * grows.
     */
    private int maxVisibleItemPosition = 0;

    public PopViewBuyNSendMActivityImpl(TabInfo _tabInfo) {
        super(_tabInfo);
    }

    @Override
    protected void initView() {
        // Distance by which the close button is pulled up and to the right past the frame corner,
        // applied as negative margins below.
        int close_img_offset_y = KGGiftStore.realSize(2.5f);

        int pop_close_size = KGGiftStore.realSize(60);
        int pop_close_margin_top = KGGiftStore.realSize(15);

        // The close button's top margin plus its size (15 + 60, each through realSize) is handed
        // to the view's constructor together with true.
        activityView = new ActivityBuyNSendMViewImpl((ActivityTabInfo) mTabInfo, actionFrom, pop_close_margin_top + pop_close_size, true);
        activityView.setOnMaxItemPositionChangedListener(this);
        // The view's own layout params decide the size of the frame and of the error overlay.
        ViewGroup.LayoutParams sourceLayoutParams = activityView.getLayoutParams();

        fl_activity_parent = new FrameLayout(getContext());
        // A generated id lets the overlay and the close button align to this frame.
        fl_activity_parent.setId(VTools.getId());
        RelativeLayout.LayoutParams activityParentLp = new RelativeLayout.LayoutParams(sourceLayoutParams.width, sourceLayoutParams.height);
        activityParentLp.addRule(RelativeLayout.CENTER_IN_PARENT);
        this.addView(fl_activity_parent, activityParentLp);

        RelativeLayout.LayoutParams activityLp = new RelativeLayout.LayoutParams(activityParentLp.width, activityParentLp.height);
        fl_activity_parent.addView(activityView, activityLp);
        activityView.setOnItemClickListener(this);

        rl_error = new RelativeLayout(getContext());
        rl_error.setVisibility(GONE);
        RelativeLayout.LayoutParams errorContainerLp = new RelativeLayout.LayoutParams(activityParentLp.width, activityParentLp.height);
        errorContainerLp.addRule(RelativeLayout.ALIGN_TOP, fl_activity_parent.getId());
        errorContainerLp.addRule(RelativeLayout.ALIGN_LEFT, fl_activity_parent.getId());
        addView(rl_error, errorContainerLp);

        // Added after the frame and the overlay, so the button is the last child and draws above
        // both.
        ImageView pop_image_close = new ImageView(getContext());
        pop_image_close.setScaleType(ImageView.ScaleType.FIT_XY);
        pop_image_close.setBackground(null);
        RelativeLayout.LayoutParams pop_image_close_params = new RelativeLayout.LayoutParams(pop_close_size, pop_close_size);
        // Negative margins push the button out past the frame's top and right edges by
        // close_img_offset_y.
        pop_image_close_params.topMargin = -close_img_offset_y;
        pop_image_close_params.rightMargin = -close_img_offset_y;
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

    @Override
    protected void initData() {
    }

    /**
     * Every attach immediately refreshes the content through updateUI.
     */
    @Override
    protected void onAttached() {
        super.onAttached();
        updateUI();
    }

    @Override
    protected void onDetached() {
        super.onDetached();
        // The running maximum is passed to BiUtil on every detach, independent of the chain check
        // below; the visible range is sent only when the tab exists and has chains.
        BiUtil.get().beforeSeenGiftPkgChainNoOptional(mTabInfo, maxVisibleItemPosition, actionFrom);
        if (mTabInfo != null && !mTabInfo.giftPkgChainInfos.isEmpty()) {
            int from = activityView.findFirstVisibleItemPosition();
            int to = activityView.findLastVisibleItemPosition();
            BiUtil.get().currentShowGiftPkgChain(mTabInfo, from, to, actionFrom);
        }
    }

    /**
     * Keeps this window only if the config's popup tab has window type 2, at least one chain, and
     * the same activityId and activityType as the current tab. The first chain's package list is
     * not inspected. On a match the tab replaces mTabInfo and is pushed into activityView;
     * otherwise the window closes.
     */
    @Override
    public void updateData() {
        ActivityTabInfo curTabInfo = (ActivityTabInfo) mTabInfo;
        TabInfo gpTabInfo = KGGiftStore.get().getConfig().findPopupTabInfo();
        if (gpTabInfo != null && gpTabInfo.windowType == 2 && !gpTabInfo.giftPkgChainInfos.isEmpty()) {
            // Both casts assume that a type 2 tab is an ActivityTabInfo.
            if (curTabInfo.activityId.equals(((ActivityTabInfo) gpTabInfo).activityId) && curTabInfo.activityType.equals(((ActivityTabInfo) gpTabInfo).activityType)) {

                mTabInfo = gpTabInfo;
                activityView.updateData((ActivityTabInfo) gpTabInfo);
                return;
            }
        }
        closeCurrentWindow();
    }

    /**
     * Repeats the match check from updateData and switches to content on a match. On a mismatch it
     * only hides loading, leaving the visible layer and mTabInfo as they were and the window open.
     */
    @Override
    public void updateUI() {
        hideLoading();
        ActivityTabInfo curTabInfo = (ActivityTabInfo) mTabInfo;
        TabInfo gpTabInfo = KGGiftStore.get().getConfig().findPopupTabInfo();
        if (gpTabInfo != null && gpTabInfo.windowType == 2 && !gpTabInfo.giftPkgChainInfos.isEmpty()) {
            if (curTabInfo.activityId.equals(((ActivityTabInfo) gpTabInfo).activityId) && curTabInfo.activityType.equals(((ActivityTabInfo) gpTabInfo).activityType)) {

                mTabInfo = gpTabInfo;
                rl_error.setVisibility(GONE);
                activityView.setVisibility(VISIBLE);
                activityView.updateUI();
            }
        }

    }

    /**
     * The first call builds the overlay, and later calls find it filled and go straight to
     * switching layers. So every call ends with loading hidden, the overlay shown and activityView
     * gone.
     */
    @Override
    public void loadErrorView() {
        if (rl_error.getChildCount() == 0) {
            RelativeLayout.LayoutParams activityP = (RelativeLayout.LayoutParams) fl_activity_parent.getLayoutParams();

            ImageView errorBgIv = new ImageView(getContext());
            errorBgIv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            RelativeLayout.LayoutParams errorbgParams = new RelativeLayout.LayoutParams(activityP.width, activityP.height);
            errorbgParams.addRule(RelativeLayout.ALIGN_TOP, fl_activity_parent.getId());
            errorbgParams.addRule(RelativeLayout.ALIGN_LEFT, fl_activity_parent.getId());
            rl_error.addView(errorBgIv, errorbgParams);
            // The configured background key gives both the URL and the cache key; the bundled
            // window background is the placeholder and the error image.
            ImgLoader.load(ImgToUrl.keyToUrl(KGGiftStore.get().getConfig().windowBgImg())).setCustomKey(KGGiftStore.get().getConfig().windowBgImg()).skipMemoryCache().size(errorbgParams.width, errorbgParams.height).placeholder("android_asset://kg-gift-store/sdk__window_bg.png").error("android_asset://kg-gift-store/sdk__window_bg.png").into(errorBgIv);

            // One typeface loaded from assets is shared by the message and the retry button.
            Typeface fontType = Typeface.createFromAsset(getContext().getAssets(), "fonts/CALISTB.TTF");
            TextView errorTv = new TextView(getContext());
            // The id lets the wifi icon sit above this text and the retry button below it.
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
            // Text is fitted into its 480 by 60 box, with both sides passed through realSize.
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

            // Retry shows loading and asks the store to re-initialise; the overlay stays until
            // this popup's update or error methods run again.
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
     * Only redraws activityView from the data it already holds; the config is not re-read, unlike
     * updateData.
     */
    @Override
    public void notifyUIDataChanged() {
        activityView.updateUI();
    }


    /**
     * Only gift package holders are handled; clicks from any other holder type are ignored.
     */
    @Override
    public void onItemClick(KGHolder holder, View view, int position) {
        if (holder instanceof ActivityBuyNSendMGiftPkgHolder) {
            handleActivityGiftPkgItemEvent((ActivityBuyNSendMGiftPkgHolder) holder, view, position);
        }
    }

    /**
     * Buys from the chain at position in mTabInfo, choosing that chain's curGiftPkgIndex package,
     * so position 1 with curGiftPkgIndex 2 buys package 2 of chain 1. Only price clicks act, and
     * this path has no click debounce.
     */
    private void handleActivityGiftPkgItemEvent(ActivityBuyNSendMGiftPkgHolder holder, View view, int position) {
        if (view == holder.tv_price) {
            GiftPkgChainInfo chainInfo = mTabInfo.giftPkgChainInfos.get(position);

            ActivityTabInfo activityTabInfo = (ActivityTabInfo) mTabInfo;
            PayParams payParams = new PayParams();
            payParams.windowInfo(activityTabInfo)
                    .chainInfo(chainInfo)
                    .chainIndex(position)
                    .giftPkgInfo(chainInfo.giftPkgInfos.get(chainInfo.curGiftPkgIndex))
                    .giftPkgIndex(chainInfo.curGiftPkgIndex)
                    .actionFrom(actionFrom);
            startBuy(payParams);
        }
    }

    /**
     * Keeps a running maximum: reports of 2, 5 and then 3 leave the field at 5.
     */
    @Override
    public void onMaxItemPositionChanged(int maxItemPosition) {
        if (maxItemPosition > maxVisibleItemPosition) {
            this.maxVisibleItemPosition = maxItemPosition;
        }
    }
}
