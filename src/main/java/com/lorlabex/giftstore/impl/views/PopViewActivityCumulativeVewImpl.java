/*
 * Shows a cumulative-purchase activity as a popup: a fixed-size centered container holds a
 * background image, the activity view, a title above it and a close button, with an error panel
 * that can replace the activity view. initView builds the layout once. updateData re-reads the
 * popup tab from the config and either refreshes the activity view or closes the window. updateUI
 * and loadErrorView switch between the activity view and the error panel. Purchase clicks from the
 * activity view are turned into PayParams and passed to startBuy. onDetached reports the visible
 * item range through BiUtil.
 */
package com.lorlabex.giftstore.impl.views;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorlabex.giftstore.KGGiftStore;
import com.lorlabex.giftstore.data.ActivityTabInfo;
import com.lorlabex.giftstore.data.ActivityTask;
import com.lorlabex.giftstore.data.GiftPkgChainInfo;
import com.lorlabex.giftstore.data.PayParams;
import com.lorlabex.giftstore.data.TabInfo;
import com.lorlabex.giftstore.impl.KGGiftStoreViewImpl;
import com.lorlabex.giftstore.impl.views.component.CumulativeBoxView;
import com.lorlabex.giftstore.utils.BiUtil;
import com.lorlabex.giftstore.utils.GiftImgLoader;
import com.lorlabex.giftstore.utils.ImgToUrl;
import com.lorlabex.giftstore.views.KGActivityView;
import com.lorlabex.giftstore.views.KGPopView;
import com.lorlabex.tools.TvUtil;
import com.lorlabex.tools.UIUtil;
import com.lorlabex.tools.VTools;
import com.lorlabex.tools.imgloader.ImgLoader;
import com.lorlabex.tools.widget.recyclerview.KGHolder;
import com.lorlabex.tools.widget.recyclerview.OnItemClickListener;

import java.util.List;

import kg.sdk.giftstore.R;

public class PopViewActivityCumulativeVewImpl extends KGPopView implements KGActivityView.OnMaxItemPositionChangedListener,
        KGActivityView.OnActivityViewClickListener, OnItemClickListener {

    /**
     * Created in initView, which must run first; updateData, updateUI, the visibility toggles and
     * onDetached all dereference it.
     */
    private ActivityCumulativePurchaseViewImpl activityView;

    /**
     * Container of 877x548 design units after realSize scaling. It holds the background, activity
     * view, title and close button, and the error panel aligns its top-left corner to it.
     */
    private RelativeLayout fl_activity_parent;

    /**
     * Hidden until loadErrorView fills it. Its children are built only once, on the first error.
     */
    private RelativeLayout rl_error;
    /**
     * elapsedRealtime of the last purchase click that was let through; onClick uses it to drop
     * clicks within 400 ms.
     */
    private long           lastClickTime;

    public PopViewActivityCumulativeVewImpl(ActivityTabInfo tabInfo) {
        super(tabInfo);
    }

    @Override
    protected void initView() {
        final int width  = KGGiftStore.realSize(877);
        final int height = KGGiftStore.realSize(548);

        // The layout params read on the next step come only from this constructor, because the
        // view has no parent yet. Their width and height size the activity view's slot and the
        // title's width.
        activityView = new ActivityCumulativePurchaseViewImpl((ActivityTabInfo) mTabInfo, actionFrom, 0, 0.85f);
        activityView.setId(VTools.getId());
        activityView.setOnMaxItemPositionChangedListener(this);
        activityView.setIsAddToWindowManager(false);

        final ViewGroup.LayoutParams avlp = activityView.getLayoutParams();

        fl_activity_parent = new RelativeLayout(getContext());
        fl_activity_parent.setId(VTools.getId());
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, height);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(fl_activity_parent, lp);


        View parentBgView = new View(getContext());
        parentBgView.setId(VTools.getId());
        RelativeLayout.LayoutParams plp = new RelativeLayout.LayoutParams(width, height);
        plp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        fl_activity_parent.addView(parentBgView, plp);
        // The background image comes from the tab's "pop_background" source and falls back to the
        // bundled asset if loading fails. It is sized to the full container.
        GiftImgLoader.load(((ActivityTabInfo) mTabInfo).getImgSourceByKey("pop_background"))
                     .size(plp.width, plp.height)
                     .error("android_asset://kg-gift-store/sdk__cumulative_pop_vew_bg.png")
                     .asDrawable().into(parentBgView);

        // The activity view sits at the bottom of the container, centered, 5 scaled units above
        // the edge.
        RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(avlp.width, avlp.height);
        lp1.bottomMargin = KGGiftStore.realSize(5);
        lp1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lp1.addRule(RelativeLayout.CENTER_HORIZONTAL);
        fl_activity_parent.addView(activityView, lp1);
        activityView.setOnActivityViewClickListener(this);
        activityView.setOnItemClickListener(this);


        KGTextView title = new KGTextView(getContext());
        title.setId(VTools.getId());
        title.setGravity(Gravity.CENTER_VERTICAL);
        title.setSingleLine();
        title.setTextColor(Color.parseColor("#FFFFFECE"));
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, KGGiftStore.realSize(27));
        title.setShadowLayer(0.5F, 0.5F, KGGiftStore.realSizeF(2), KGGiftStoreViewImpl.SHADOW_COLOR);
        // The title is as wide as the activity view and sits above its left edge. The negative
        // bottom margin pulls it 5 units down over the activity view.
        RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(avlp.width, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp2.bottomMargin = -KGGiftStore.realSize(5);
        lp2.addRule(RelativeLayout.ABOVE, activityView.getId());
        lp2.addRule(RelativeLayout.ALIGN_LEFT, activityView.getId());
        fl_activity_parent.addView(title, lp2);
        title.setText(((ActivityTabInfo) mTabInfo).title);

        rl_error = new RelativeLayout(getContext());
        rl_error.setVisibility(GONE);
        // The error panel takes the container's size and position, so it covers the same area when
        // shown.
        RelativeLayout.LayoutParams elp = new RelativeLayout.LayoutParams(lp.width, lp.height);
        elp.addRule(RelativeLayout.ALIGN_TOP, fl_activity_parent.getId());
        elp.addRule(RelativeLayout.ALIGN_LEFT, fl_activity_parent.getId());
        addView(rl_error, elp);

        // The close button is added in a posted runnable, so it is created after initView returns.
        // As the last child of the container it draws over the other children.
        post(new Runnable() {
            public void run() {
                layoutCloseView();
            }
        });
    }

    /**
     * Adds a 40-unit square close button at the container's top-right corner; a tap calls
     * closeCurrentWindow.
     */
    private void layoutCloseView() {
        int closeSize = KGGiftStore.realSize(40);
        ImageView close = new ImageView(getContext());
        close.setScaleType(ImageView.ScaleType.FIT_XY);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(closeSize, closeSize);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        lp.topMargin = KGGiftStore.realSize(12);
        lp.rightMargin = KGGiftStore.realSize(18);
        fl_activity_parent.addView(close, lp);
        ImgLoader.load("android_asset://kg-gift-store/sdk__pop_close.png")
                 .size(closeSize).into(close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeCurrentWindow();
            }
        });
    }

    @Override
    protected void initData() {
    }

    /**
     * Keeps the window only if the config still has a popup tab of window type 2 whose first chain
     * has packages, with the same activityId and activityType as the current tab. Example: same
     * activity, new packages, so mTabInfo is replaced and passed to the activity view. A different
     * activityId or an empty chain list closes the window instead.
     */
    @Override
    public void updateData() {
        ActivityTabInfo curTabInfo = (ActivityTabInfo) mTabInfo;
        TabInfo newTabInfo = KGGiftStore.get().getConfig().findPopupTabInfo();
        boolean noChanged = null != newTabInfo
                && newTabInfo.windowType == 2
                && !newTabInfo.giftPkgChainInfos.isEmpty()
                && !newTabInfo.giftPkgChainInfos.get(0).giftPkgInfos.isEmpty()
                && curTabInfo.activityId.equals(((ActivityTabInfo) newTabInfo).activityId)
                && curTabInfo.activityType.equals(((ActivityTabInfo) newTabInfo).activityType);
        if (noChanged) {
            mTabInfo = newTabInfo;
            activityView.updateData((ActivityTabInfo) newTabInfo);
        } else {
            closeCurrentWindow();
        }
    }

    @Override
    public void updateUI() {
        // Returns to the normal state: hides loading and the error panel, shows the activity view,
        // then lets it redraw from its data.
        hideLoading();
        rl_error.setVisibility(GONE);
        activityView.setVisibility(VISIBLE);
        activityView.updateUI();
    }

    @Override
    public void loadErrorView() {
        // The child count guards the build, so the images, texts and listener are created only
        // once. Later calls skip to the visibility switch at the end.
        if (rl_error.getChildCount() == 0) {
            RelativeLayout.LayoutParams parentlp = (RelativeLayout.LayoutParams) fl_activity_parent.getLayoutParams();

            ImageView error_bg = new ImageView(getContext());
            error_bg.setScaleType(ImageView.ScaleType.CENTER_CROP);
            RelativeLayout.LayoutParams lp0 = new RelativeLayout.LayoutParams(parentlp.width, parentlp.height);
            lp0.addRule(RelativeLayout.ALIGN_TOP, fl_activity_parent.getId());
            lp0.addRule(RelativeLayout.ALIGN_LEFT, fl_activity_parent.getId());
            rl_error.addView(error_bg, lp0);
            // The error background comes from the config's window background key, turned into a
            // URL. The bundled window background is the placeholder and the error image.
            ImgLoader.load(ImgToUrl.keyToUrl(KGGiftStore.get().getConfig().windowBgImg()))
                     .setCustomKey(KGGiftStore.get().getConfig().windowBgImg())
                     .skipMemoryCache()
                     .size(lp0.width, lp0.height)
                     .placeholder("android_asset://kg-gift-store/sdk__window_bg.png")
                     .error("android_asset://kg-gift-store/sdk__window_bg.png")
                     .into(error_bg);


            // The font is loaded from the app's assets each time the panel is built.
            Typeface typeface = Typeface.createFromAsset(getContext().getAssets(),
                    "fonts/CALISTB.TTF");
            TextView errorMessage = new TextView(getContext());
            errorMessage.setId(VTools.getId());
            errorMessage.setIncludeFontPadding(false);
            errorMessage.setTextColor(Color.rgb(0xD4, 0x2A, 0x2A));
            errorMessage.setTextSize(KGGiftStore.realSize(11));
            errorMessage.setSingleLine();
            errorMessage.setGravity(Gravity.CENTER);
            errorMessage.setTypeface(typeface);

            RelativeLayout.LayoutParams lp4 = new RelativeLayout.LayoutParams(KGGiftStore.realSize(480),
                    KGGiftStore.realSize(60));
            lp4.addRule(RelativeLayout.CENTER_IN_PARENT);
            rl_error.addView(errorMessage, lp4);
            // Fits the connection-failed string into the 480x60 box, which is also the layout size
            // of the message view.
            TvUtil.autoFitText(errorMessage, UIUtil.getString(getContext(),
                    R.string.kg_gift_store__conn_failed_please_try_again), lp4.width, lp4.height);

            ImageView wifi_error = new ImageView(getContext());
            wifi_error.setScaleType(ImageView.ScaleType.FIT_XY);
            RelativeLayout.LayoutParams lp3 = new RelativeLayout.LayoutParams(KGGiftStore.realSize(101),
                    KGGiftStore.realSize(84));
            lp3.addRule(RelativeLayout.CENTER_HORIZONTAL);
            // The wifi icon sits centered above the message and the retry button 50 units below
            // it, so both position off the message's id.
            lp3.addRule(RelativeLayout.ABOVE, errorMessage.getId());
            rl_error.addView(wifi_error, lp3);
            ImgLoader.load("android_asset://kg-gift-store/sdk__wifi_error.png")
                     .skipMemoryCache().asDrawable().into(wifi_error);

            TextView retry_btn = new TextView(getContext());
            retry_btn.setSingleLine();
            retry_btn.setIncludeFontPadding(false);
            retry_btn.setTextColor(Color.rgb(0xf4, 0xec, 0xd5));
            retry_btn.setTextSize(KGGiftStore.realSize(10));
            retry_btn.setGravity(Gravity.CENTER);
            retry_btn.setTypeface(typeface);
            int retry_btn_padding = KGGiftStore.realSize(10);
            retry_btn.setPadding(retry_btn_padding, retry_btn_padding,
                    retry_btn_padding, retry_btn_padding);
            RelativeLayout.LayoutParams lp5 = new RelativeLayout.LayoutParams(KGGiftStore.realSize(176),
                    KGGiftStore.realSize(54));
            lp5.addRule(RelativeLayout.CENTER_HORIZONTAL);
            lp5.addRule(RelativeLayout.BELOW, errorMessage.getId());
            lp5.topMargin = KGGiftStore.realSize(50);
            rl_error.addView(retry_btn, lp5);
            TvUtil.autoFitText(retry_btn, UIUtil.getString(getContext(),
                    R.string.kg_gift_store__retry), lp5.width, lp5.height);
            ImgLoader.load("android_asset://kg-gift-store/sdk__small_btn_red.png")
                     .skipMemoryCache().asDrawable().into(retry_btn);
            retry_btn.setOnClickListener(new View.OnClickListener() {

                public void onClick(View view) {
                    // A retry shows the loading state and asks the store to initialize again,
                    // tagged "retry".
                    showLoading();
                    KGGiftStore.get().requestInit(false, "retry");
                }
            });
        }

        // Runs on every call, including after the first build: hides loading, shows the error
        // panel and hides the activity view.
        hideLoading();
        rl_error.setVisibility(VISIBLE);
        activityView.setVisibility(GONE);
    }

    /**
     * updateData may close the window, but updateUI still runs afterwards on the same views.
     */
    @Override
    public void notifyUIDataChanged() {
        updateData();
        updateUI();
    }

    @Override
    public void onClick(View view, View childView, int position) {
    }

    @Override
    public void onItemClick(KGHolder holder, View view, int position) {
    }

    /**
     * Debounce example: a click at 1000 ms sets lastClickTime; one at 1300 ms is dropped (300 <
     * 400) and leaves it at 1000; one at 1450 ms is accepted. A CumulativeBoxView click buys a
     * package from the activity task at adapterPosition, converted to a chain, and also passes the
     * task index and the full task list. A RecyclerView click buys from giftPkgChainInfos at
     * adapterPosition. Both index into lists without bounds checks.
     */
    @Override
    public void onClick(Object o, View view, int adapterPosition, int giftPkgIndex) {
        long nowTime = SystemClock.elapsedRealtime();
        if (nowTime - lastClickTime < 400) {
            return;
        }
        lastClickTime = nowTime;

        ActivityTabInfo activityTabInfo = (ActivityTabInfo) mTabInfo;
        List<ActivityTask> activityTasks = activityTabInfo.activityTasks;

        if (view instanceof CumulativeBoxView) {
            GiftPkgChainInfo taskChainInfo = activityTasks.get(adapterPosition).toGiftPkgChainInfo();
            PayParams payParams = new PayParams();
            payParams.windowInfo(activityTabInfo)
                     .chainInfo(taskChainInfo).chainIndex(adapterPosition).giftPkgInfo(taskChainInfo.giftPkgInfos.get(giftPkgIndex))
                     .giftPkgIndex(giftPkgIndex)
                     .activityTaskIndex(adapterPosition)
                     .activityTask(activityTasks)
                     .actionFrom(actionFrom);
            super.startBuy(payParams);
        } else if (view instanceof RecyclerView) {
            GiftPkgChainInfo currentGiftPkgChainInfo = activityTabInfo.giftPkgChainInfos.get(adapterPosition);
            PayParams payParams = new PayParams();
            payParams.windowInfo(activityTabInfo)
                     .chainInfo(currentGiftPkgChainInfo).chainIndex(adapterPosition).giftPkgInfo(currentGiftPkgChainInfo.giftPkgInfos.get(giftPkgIndex))
                     .giftPkgIndex(giftPkgIndex)
                     .actionFrom(actionFrom);
            super.startBuy(payParams);
        }
    }

    @Override
    public void onMaxItemPositionChanged(int pos) {

    }

    /**
     * Each attach resets the popup to the activity view and clears any earlier loading or error
     * state.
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

        // Nothing is reported when there is no tab info or it has no gift package chains.
        if (null == mTabInfo || mTabInfo.giftPkgChainInfos.isEmpty()) return;

        // The first and last visible item positions of the activity view form the range passed to
        // BiUtil together with actionFrom.
        int startIndex = activityView.findFirstVisibleItemPosition();
        int endIndex = activityView.findLastVisibleItemPosition();
        BiUtil.get().currentShowGiftPkgChain(mTabInfo, startIndex, endIndex, actionFrom);
    }

    /**
     * Always true, marking this popup as hosting an activity view.
     */
    @Override
    public boolean isActivityView() {
        return true;
    }
}
