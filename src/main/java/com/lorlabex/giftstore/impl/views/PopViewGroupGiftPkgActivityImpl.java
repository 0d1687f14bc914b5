/*
 * Shows a pop-up window for one chained gift package: a GroupGiftPkgViewImpl built from the tab's
 * first chain sits in a left-padded frame. A lazily built error panel covers the same area, and a
 * close button is placed once the frame has a height. updateData re-reads the popup tab from the
 * store config and closes the window when the tab no longer fits, while updateUI and loadErrorView
 * switch between content and error panel. A debounced tap on the price area sends the first
 * chain's current package to startBuy, and detaching reports what was shown through BiUtil.
 */
package com.lorlabex.giftstore.impl.views;

import android.content.res.AssetManager;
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
import com.lorlabex.giftstore.data.GiftPkgChainInfo;
import com.lorlabex.giftstore.data.GiftPkgInfo;
import com.lorlabex.giftstore.data.PayParams;
import com.lorlabex.giftstore.data.TabInfo;
import com.lorlabex.giftstore.utils.BiUtil;
import com.lorlabex.giftstore.utils.ImgToUrl;
import com.lorlabex.giftstore.views.KGPopView;
import com.lorlabex.tools.TvUtil;
import com.lorlabex.tools.UIUtil;
import com.lorlabex.tools.VTools;
import com.lorlabex.tools.imgloader.ImgLoader;

import kg.sdk.giftstore.R;

public class PopViewGroupGiftPkgActivityImpl extends KGPopView implements View.OnClickListener {

    /**
     * Wraps activityView with a left padding; its id is the anchor for the error panel and close
     * button RelativeLayout rules.
     */
    private FrameLayout         fl_activity_parent;
    private GroupGiftPkgViewImpl activityView;
    private RelativeLayout      rl_error;

    /**
     * Time of the last accepted click from elapsedRealtime, used by onClick to drop taps less than
     * 400 ms apart; it starts at 0.
     */
    private long lastClickTime;

    public PopViewGroupGiftPkgActivityImpl(TabInfo tabInfo) {
        super(tabInfo);
    }

    @Override
    public boolean isActivityView() {
        return true;
    }

    @Override
    protected void initView() {

        // Without chain data the view is built by the constructor that takes no chain; otherwise
        // only the first chain is ever shown here.
        if (mTabInfo != null
                && mTabInfo.giftPkgChainInfos != null
                && !mTabInfo.giftPkgChainInfos.isEmpty()) {
            activityView = new GroupGiftPkgViewImpl(mTabInfo.giftPkgChainInfos.get(0), true);
        } else {
            activityView = new GroupGiftPkgViewImpl(true);
        }

        // Only the width of these params is used, to size the frame, the inner view and the error
        // panel.
        ViewGroup.LayoutParams vlp = activityView.getLayoutParams();

        fl_activity_parent = new FrameLayout(getContext());
        fl_activity_parent.setId(VTools.getId());
        int paddingLeft = KGGiftStore.realSize(20);
        fl_activity_parent.setPadding(paddingLeft, 0, 0, 0);
        // The frame is widened by exactly the left padding so its content area stays vlp.width
        // wide, e.g. a width of 600 and a padding of 20 give a 620 wide frame centred in this
        // pop-up.
        RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(vlp.width + paddingLeft, ViewGroup.LayoutParams.MATCH_PARENT);
        rllp.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(fl_activity_parent, rllp);

        rllp = new RelativeLayout.LayoutParams(vlp.width, ViewGroup.LayoutParams.MATCH_PARENT);
        fl_activity_parent.addView(activityView, rllp);

        // Only the price area is wired to this listener, and onClick still checks the view
        // identity before buying.
        activityView.rl_price_parent.setOnClickListener(this);


        rl_error = new RelativeLayout(getContext());   //错误展示容器
        rl_error.setVisibility(GONE);

        // Same width as the frame and aligned to its top-left, so when visible the panel covers
        // the content; it has no children until loadErrorView first runs.
        rllp = new RelativeLayout.LayoutParams(vlp.width + paddingLeft, ViewGroup.LayoutParams.MATCH_PARENT);
        rllp.addRule(RelativeLayout.ALIGN_TOP, fl_activity_parent.getId());
        rllp.addRule(RelativeLayout.ALIGN_LEFT, fl_activity_parent.getId());

        addView(rl_error, rllp);

        // Deferred with post because the close button's top margin depends on the frame's height,
        // which is still 0 before the first layout pass.
        post(new Runnable() {
            @Override
            public void run() {
                layoutCloseView();
            }
        });
    }

    private void layoutCloseView() {

        int width = KGGiftStore.realSize(60);

        ImageView iv_close_view = new ImageView(getContext());
        iv_close_view.setScaleType(ImageView.ScaleType.FIT_XY);
        RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(width, width);

        // Centres a 510-unit tall area vertically in the frame, then lifts by 1.5 units; e.g. a
        // 710 px frame with realSize giving 510 and 2 yields (710 - 510) / 2 - 2 = 98.
        int topMargin = (fl_activity_parent.getHeight() - KGGiftStore.realSize(510)) / 2 - KGGiftStore.realSize(1.5f);
        rllp.topMargin = topMargin;
        // With the ALIGN_RIGHT rule below, the button sits at the frame's top-right corner, inset
        // 20 units from its right edge.
        rllp.rightMargin = KGGiftStore.realSize(20);

        rllp.addRule(RelativeLayout.ALIGN_TOP, fl_activity_parent.getId());
        rllp.addRule(RelativeLayout.ALIGN_RIGHT, fl_activity_parent.getId());

        addView(iv_close_view, rllp);
        ImgLoader.load("android_asset://kg-gift-store/sdk__pop_close.png")
                .size(width)
                .into(iv_close_view);

        iv_close_view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeCurrentWindow();
            }
        });
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void onAttached() {
        super.onAttached();
        // Each attach resets to the content state, hiding any loading indicator and an error panel
        // left from an earlier failed load.
        hideLoading();
        rl_error.setVisibility(GONE);
        activityView.setVisibility(VISIBLE);
    }

    @Override
    protected void onDetached() {
        super.onDetached();
        // Reports the first chain (index 0); the shown range is 0 to 0 because this window
        // displays a single chain.
        BiUtil.get().beforeSeenGiftPkgChainNoOptional(mTabInfo, 0, actionFrom);

        if (mTabInfo != null && !mTabInfo.giftPkgChainInfos.isEmpty()) {
            BiUtil.get().currentShowGiftPkgChain(mTabInfo, 0, 0, actionFrom);
        }
    }

    // ---------public-------------------

    @Override
    public void updateData() {
        // Fetches the current popup tab from the store config, and closes the window instead of
        // updating when that tab is gone, its windowType is not 2, it has no chains, or its first
        // chain has no packages.
        TabInfo tabInfo = KGGiftStore.get().getConfig().findPopupTabInfo();
        if (tabInfo == null
                || tabInfo.windowType != 2
                || tabInfo.giftPkgChainInfos.isEmpty()
                || tabInfo.giftPkgChainInfos.get(0).giftPkgInfos.isEmpty()) {
            closeCurrentWindow();
            return;
        }

        // mTabInfo is replaced only after these checks, so later clicks and reports use the new
        // tab.
        this.mTabInfo = tabInfo;
        activityView.updateData(tabInfo.giftPkgChainInfos.get(0));
    }

    @Override
    public void updateUI() {
        // Leaves loading and error state before redrawing, so a successful reload after
        // loadErrorView brings the content back.
        hideLoading();
        rl_error.setVisibility(GONE);
        activityView.setVisibility(VISIBLE);
        activityView.updateUI();
    }

    @Override
    public void loadErrorView() {
        // Children are built only on the first call, with an empty panel as the marker; later
        // calls only switch visibility at the end.
        if (rl_error.getChildCount() == 0) {
            // Reuses the frame's width and height params so the background covers the same area as
            // the content.
            RelativeLayout.LayoutParams rp = (RelativeLayout.LayoutParams) fl_activity_parent.getLayoutParams();

            ImageView iv_bg = new ImageView(getContext());
            iv_bg.setScaleType(ImageView.ScaleType.CENTER_CROP);
            RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(rp.width, rp.height);

            rllp.addRule(RelativeLayout.ALIGN_TOP, fl_activity_parent.getId());
            rllp.addRule(RelativeLayout.ALIGN_LEFT, fl_activity_parent.getId());

            rl_error.addView(iv_bg, rllp);

            // The configured background key is turned into a URL and also serves as the cache key;
            // the bundled window background shows while loading and when loading fails.
            ImgLoader.load(ImgToUrl.keyToUrl(KGGiftStore.get().getConfig().windowBgImg()))
                    .setCustomKey(KGGiftStore.get().getConfig().windowBgImg())
                    .skipMemoryCache()
                    .size(rllp.width, rllp.height)
                    .placeholder("android_asset://kg-gift-store/sdk__window_bg.png")
                    .error("android_asset://kg-gift-store/sdk__window_bg.png")
                    .into(iv_bg);

            AssetManager mgr = getContext().getAssets();
            // Loaded once and shared by the description and retry texts.
            Typeface tf = Typeface.createFromAsset(mgr, "fonts/CALISTB.TTF");

            TextView tv_desc = new TextView(getContext());
            // The id lets the wifi icon and retry button be placed above and below this text with
            // RelativeLayout rules.
            tv_desc.setId(VTools.getId());
            tv_desc.setIncludeFontPadding(false);
            tv_desc.setTextColor(Color.rgb(0xD4, 0x2A, 0x2A));
            tv_desc.setTextSize(KGGiftStore.realSize(11));
            tv_desc.setSingleLine();
            tv_desc.setGravity(Gravity.CENTER);
            tv_desc.setTypeface(tf);

            rllp = new RelativeLayout.LayoutParams(KGGiftStore.realSize(480), KGGiftStore.realSize(60));
            rllp.addRule(RelativeLayout.CENTER_IN_PARENT);
            rl_error.addView(tv_desc, rllp);
            // Shrinks the localized message to fit the 480 by 60 unit box of these params.
            TvUtil.autoFitText(tv_desc, UIUtil
                    .getString(getContext(), R.string.kg_gift_store__conn_failed_please_try_again), rllp.width, rllp.height);

            ImageView iv_wifi_error = new ImageView(getContext());
            iv_wifi_error.setScaleType(ImageView.ScaleType.FIT_XY);
            rllp = new RelativeLayout.LayoutParams(KGGiftStore.realSize(101), KGGiftStore.realSize(84));
            rllp.addRule(RelativeLayout.CENTER_HORIZONTAL);
            rllp.addRule(RelativeLayout.ABOVE, tv_desc.getId());
            rl_error.addView(iv_wifi_error, rllp);

            ImgLoader.load("android_asset://kg-gift-store/sdk__wifi_error.png")
                    .skipMemoryCache()
                    .asDrawable()
                    .into(iv_wifi_error);


            TextView tv_retry = new TextView(getContext());
            tv_retry.setSingleLine();
            tv_retry.setIncludeFontPadding(false);
            tv_retry.setTextColor(Color.rgb(0xF4, 0xEC, 0xD5));
            tv_retry.setTextSize(KGGiftStore.realSize(10));
            tv_retry.setGravity(Gravity.CENTER);
            tv_retry.setTypeface(tf);
            int padding = KGGiftStore.realSize(10);
            tv_retry.setPadding(padding, padding, padding, padding);

            rllp = new RelativeLayout.LayoutParams(KGGiftStore.realSize(176), KGGiftStore.realSize(54));
            rllp.addRule(RelativeLayout.CENTER_HORIZONTAL);
            rllp.addRule(RelativeLayout.BELOW, tv_desc.getId());
            rllp.topMargin = KGGiftStore.realSize(50);
            rl_error.addView(tv_retry, rllp);

            TvUtil.autoFitText(tv_retry, UIUtil
                    .getString(getContext(), R.string.kg_gift_store__retry), rllp.width, rllp.height);

            ImgLoader.load("android_asset://kg-gift-store/sdk__small_btn_red.png")
                    .skipMemoryCache()
                    .asDrawable()
                    .into(tv_retry);

            tv_retry.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Shows loading and asks the store to initialise again with the "retry" tag;
                    // the built panel stays for any later failure.
                    showLoading();
                    KGGiftStore.get().requestInit(false, "retry");
                }
            });
        }
        // Runs on every call, built or not, swapping the content for the error panel.
        hideLoading();
        rl_error.setVisibility(VISIBLE);
        activityView.setVisibility(GONE);
    }

    @Override
    public void notifyUIDataChanged() {
        // Re-binds the tab already held without consulting the config, unlike updateData; with no
        // chains nothing changes.
        if (mTabInfo != null && mTabInfo.giftPkgChainInfos != null && !mTabInfo.giftPkgChainInfos.isEmpty()) {
            activityView.updateData(mTabInfo.giftPkgChainInfos.get(0));
            activityView.updateUI();
        }
    }

    @Override
    public void onClick(View v) {
        // ignore clicks that follow the previous one within 400 ms
        long now = SystemClock.elapsedRealtime();
        if (now - lastClickTime < 400) {
            return;
        }
        // The time is stored before the view check, so any click, even one that buys nothing,
        // starts a new 400 ms window.
        lastClickTime = now;

        if (v == activityView.rl_price_parent
                && mTabInfo != null
                && mTabInfo.giftPkgChainInfos != null
                && !mTabInfo.giftPkgChainInfos.isEmpty()) {
            GiftPkgChainInfo chainInfo = mTabInfo.giftPkgChainInfos.get(0);
            // The package is the one at the chain's curGiftPkgIndex, so the purchase follows
            // whichever package the chain points to now; the chain index is always 0.
            GiftPkgInfo giftPkgInfo = chainInfo.giftPkgInfos.get(chainInfo.curGiftPkgIndex);

            PayParams payParams = new PayParams();
            payParams
                    .windowInfo(mTabInfo)
                    .chainInfo(chainInfo)
                    .chainIndex(0)
                    .giftPkgInfo(giftPkgInfo)
                    .giftPkgIndex(chainInfo.curGiftPkgIndex)
                    .actionFrom(actionFrom);

            startBuy(payParams);
        }
    }

}
