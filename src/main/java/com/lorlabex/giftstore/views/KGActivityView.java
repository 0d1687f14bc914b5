/*
 * Base view for one activity tab of the gift store. The static factory picks a concrete page from
 * the tab's activityType string. Both constructors store the tab data and origin, then call the
 * subclass's initView last. Subclasses fill the page through updateData and updateUI and report
 * which rows are visible. The three listeners are only stored here for subclasses to fire. On
 * detach, the image URL cache is cleared and every gift chain of the tab is flagged isFront again.
 */
package com.lorlabex.giftstore.views;

import android.view.View;

import com.lorlabex.giftstore.KGGiftStore;
import com.lorlabex.giftstore.data.ActivityTabInfo;
import com.lorlabex.giftstore.data.GiftPkgChainInfo;
import com.lorlabex.giftstore.impl.views.ActivityAccumulatedSpendNViewImpl;
import com.lorlabex.giftstore.impl.views.ActivityBuyNSendMViewImpl;
import com.lorlabex.giftstore.impl.views.ActivityCumulativePurchaseViewImpl;
import com.lorlabex.giftstore.impl.views.ActivityDailyPackageViewImpl;
import com.lorlabex.giftstore.impl.views.ActivityFirstChargeVIewImpl;
import com.lorlabex.giftstore.impl.views.ActivityGrowthFundViewImpl;
import com.lorlabex.giftstore.impl.views.ActivityOptionalGiftViewImpl;
import com.lorlabex.giftstore.impl.views.ActivitySingleBuyNSendMViewImpl;
import com.lorlabex.giftstore.impl.views.ActivitySingleGiftPkgViewImpl;
import com.lorlabex.giftstore.impl.views.ActivityTaskCardViewImpl;
import com.lorlabex.giftstore.impl.views.ActivityWeekMonthCardViewImpl;
import com.lorlabex.giftstore.impl.views.blackmysterystore.ActivityBlackMysteryStoreViewImpl;
import com.lorlabex.giftstore.impl.views.mysterystore.ActivityMysteryStoreViewImpl;
import com.lorlabex.giftstore.utils.ImgToUrl;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.widget.KGViewGroup;
import com.lorlabex.tools.widget.recyclerview.OnItemClickListener;

import java.util.List;
import java.util.Set;

public abstract class KGActivityView extends KGViewGroup {
    protected float scale = 1.0F;
    protected ActivityTabInfo mTabInfo;
    protected boolean isPopup;
    protected String actionFrom;

    /**
     * Each listener stays null until its setter is called, so subclasses must check before firing
     * it.
     */
    protected OnItemClickListener mItemClickListener;
    protected OnMaxItemPositionChangedListener mMaxItemPositionChangedListener;
    protected OnActivityViewClickListener mOnActivityViewClickListener;

    /**
     * 根据活动类型创建活动页面
     *
     * @param tabInfo    页签数据
     * @param actionFrom 动作来源
     * @param parentType 传给initView的类型
     * @return 活动页面，未知类型时为null
     */
    public static KGActivityView create(ActivityTabInfo tabInfo, String actionFrom, int parentType) {
        // A switch on a String throws NullPointerException when activityType is null; any type not
        // listed returns null, so callers must check the result before adding it.
        switch (tabInfo.activityType) {
            case "mystery_store":
                return new ActivityMysteryStoreViewImpl(tabInfo, actionFrom, parentType);
            case "black_mystery_store":
                return new ActivityBlackMysteryStoreViewImpl(tabInfo, actionFrom, parentType);
            case "pay_progress":
                return new ActivityCumulativePurchaseViewImpl(tabInfo, actionFrom, parentType);
            case "task_card":
                return new ActivityTaskCardViewImpl(tabInfo, actionFrom, parentType);
            case "supply_package":
                return new ActivityWeekMonthCardViewImpl(tabInfo, actionFrom, parentType);
            case "growth_fund":
                return new ActivityGrowthFundViewImpl(tabInfo, actionFrom, parentType);
            case "accumulated_spend_n":
                return new ActivityAccumulatedSpendNViewImpl(tabInfo, actionFrom, parentType);
            case "single_buy_n_send_m":
                return new ActivitySingleBuyNSendMViewImpl(tabInfo, actionFrom, parentType);
            case "single_group_sales":
                return new ActivitySingleGiftPkgViewImpl(tabInfo, actionFrom, parentType);
            case "buy_n_send_m":
                return new ActivityBuyNSendMViewImpl(tabInfo, actionFrom, parentType);
            case "daily_package":
                return new ActivityDailyPackageViewImpl(tabInfo, actionFrom, parentType);
            case "first_charge":
                return new ActivityFirstChargeVIewImpl(tabInfo, actionFrom, parentType);
            case "optional_package":
                return new ActivityOptionalGiftViewImpl(tabInfo, actionFrom, parentType);
            default:
                return null;
        }
    }


    public KGActivityView(ActivityTabInfo tabInfo, String actionFrom, int parentType) {
        // The view is bound to whatever activity KGTools.getActivity() returns at construction
        // time.
        super(KGTools.getActivity());
        this.mTabInfo = tabInfo;
        this.actionFrom = actionFrom;
        setIsAddToWindowManager(false);

        // initView runs inside the superclass constructor, before any subclass field initializers,
        // so subclass layout code may rely only on the fields set above.
        initView(parentType);
    }

    public KGActivityView(ActivityTabInfo tabInfo, String actionFrom, int parentType, float scale) {
        super(KGTools.getActivity());
        this.mTabInfo = tabInfo;
        this.actionFrom = actionFrom;
        setIsAddToWindowManager(false);
        // scale is assigned before initView so realSizeSelf and realSizeFSelf already use it
        // during layout; the three-argument constructor leaves it at 1.0.
        this.scale = scale;

        initView(parentType);
    }

    public String getTabWindowId() {
        // An empty string, never null, is returned when no tab data was given.
        return mTabInfo != null ? mTabInfo.windowId : "";
    }

    /**
     * 在构造时初始化布局
     */
    protected abstract void initView(int parentType);

    /**
     * 移除时回调
     */
    @Override
    protected void onDetached() {
        // Runs on every detach, even when mTabInfo is null.
        ImgToUrl.clearCache();

        if (mTabInfo != null) {
            // giftPkgChainInfos must be non-null whenever mTabInfo is set, or the size() call
            // below throws.
            List<GiftPkgChainInfo> list = mTabInfo.giftPkgChainInfos;
            for (int i = list.size() - 1; i >= 0; i--) {
                GiftPkgChainInfo chainInfo = list.get(i);
                // Each chain is set back to isFront, so a page built later from the same tab data
                // sees that state.
                chainInfo.isFront = true;
            }
        }
    }

    /**
     * 回调条目点击
     *
     * @param listener OnItemClickListener
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mItemClickListener = listener;
    }

    /**
     * 回调游戏活动页面可见的最大条目变化
     *
     * @param listener OnMaxItemPositionChanged
     */
    public void setOnMaxItemPositionChangedListener(OnMaxItemPositionChangedListener listener) {
        this.mMaxItemPositionChangedListener = listener;
    }

    public void setOnActivityViewClickListener(OnActivityViewClickListener listener) {
        mOnActivityViewClickListener = listener;
    }

    /**
     * 布局和数据更新
     *
     * @param tabInfo 数据源
     */
    public abstract void updateData(ActivityTabInfo tabInfo);

    /**
     * 根据状态位刷新数据
     */
    public abstract void updateUI();

    public abstract String getActivityType();

    public abstract int findFirstVisibleItemPosition();

    public abstract int findLastVisibleItemPosition();

    public abstract Set<Integer> findVisibleItemIndexSet();

    /**
     * The default is null, meaning no background of its own; subclasses may override.
     */
    public String getBgImagePath() {
        return null;
    }

    protected int realSizeSelf(float value) {
        // The platform size is scaled and then truncated: with realSize giving 25.0 and scale 0.5,
        // the result is (int)12.5 = 12.
        return (int) (KGGiftStore.realSize(value) * scale);
    }

    protected int realSizeFSelf(float value) {
        // Same as realSizeSelf, but starting from KGGiftStore.realSizeF.
        return (int) (KGGiftStore.realSizeF(value) * scale);
    }


    /**
     * 游戏活动页面可见的最大条目变化
     */
    public interface OnMaxItemPositionChangedListener {

        /**
         * 可见的最大条目
         *
         * @param maxPosition 可见的最大条目
         */
        void onMaxItemPositionChanged(int maxPosition);
    }

    /**
     * There are two callbacks: one passes arbitrary data with a touch position; the other passes
     * the enclosing view, the gift package view and an int tag.
     */
    public interface OnActivityViewClickListener {

        void onClick(Object data, View v, int x, int y);

        void onClick(View parentview, View giftpkgView, int tag);
    }

}
