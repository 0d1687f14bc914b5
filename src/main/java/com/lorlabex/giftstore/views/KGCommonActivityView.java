/*
 * Base view for a non-activity tab, built from a generic TabInfo. Its layout mirrors
 * KGActivityView and reuses that class's listener interfaces. The factory builds a page only for
 * HomePageTabInfo. As in KGActivityView, construction stores the tab and origin and calls initView
 * last, and detaching clears the image URL cache and flags every chain as isFront. Unlike
 * KGActivityView, it resolves its background from the tab's window_bg_img.
 */
package com.lorlabex.giftstore.views;

import com.lorlabex.giftstore.KGGiftStore;
import com.lorlabex.giftstore.data.GiftPkgChainInfo;
import com.lorlabex.giftstore.data.HomePageTabInfo;
import com.lorlabex.giftstore.data.TabInfo;
import com.lorlabex.giftstore.impl.views.homepage.KGHomePageActivityView;
import com.lorlabex.giftstore.utils.ImgToUrl;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.widget.KGViewGroup;
import com.lorlabex.tools.widget.recyclerview.OnItemClickListener;

import java.util.List;
import java.util.Set;

public abstract class KGCommonActivityView extends KGViewGroup{
    protected float scale = 1.0F;
    protected TabInfo mTabInfo;
    protected boolean isPopup;
    protected String actionFrom;

    protected OnItemClickListener mItemClickListener;
    protected KGActivityView.OnMaxItemPositionChangedListener mMaxItemPositionChangedListener;
    protected KGActivityView.OnActivityViewClickListener mOnActivityViewClickListener;

    /**
     * 根据页签数据创建页面
     *
     * @param tabInfo    页签数据
     * @param actionFrom 动作来源
     * @param parentType 传给initView的类型
     * @return 页面，不支持的页签时为null
     */
    public static KGCommonActivityView create(TabInfo tabInfo, String actionFrom, int parentType) {
        // instanceof is false for null, so a null tabInfo yields null here instead of throwing.
        if(tabInfo instanceof HomePageTabInfo){
            // The home page view receives the TabInfo as a TabInfo, not cast to HomePageTabInfo.
            return new KGHomePageActivityView(tabInfo, actionFrom, parentType);
        }
       return null;
    }


    public KGCommonActivityView(TabInfo tabInfo, String actionFrom, int parentType) {
        super(KGTools.getActivity());
        this.mTabInfo = tabInfo;
        this.actionFrom = actionFrom;
        setIsAddToWindowManager(false);

        // Called last, from the superclass constructor, so subclass field initializers have not
        // yet run.
        initView(parentType);
    }

    public KGCommonActivityView(TabInfo tabInfo, String actionFrom, int parentType, float scale) {
        super(KGTools.getActivity());
        this.mTabInfo = tabInfo;
        this.actionFrom = actionFrom;
        setIsAddToWindowManager(false);
        // Set before initView, so layout code sees the given scale; the other constructor keeps
        // 1.0.
        this.scale = scale;

        initView(parentType);
    }

    public String getTabWindowId() {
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
        ImgToUrl.clearCache();
        // Requires giftPkgChainInfos to be non-null whenever a tab is present.
        if (mTabInfo != null) {
            List<GiftPkgChainInfo> list = mTabInfo.giftPkgChainInfos;
            for (int i = list.size() - 1; i >= 0; i--) {
                GiftPkgChainInfo chainInfo = list.get(i);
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
    public void setOnMaxItemPositionChangedListener(KGActivityView.OnMaxItemPositionChangedListener listener) {
        this.mMaxItemPositionChangedListener = listener;
    }

    public void setOnActivityViewClickListener(KGActivityView.OnActivityViewClickListener listener) {
        mOnActivityViewClickListener = listener;
    }

    /**
     * 布局和数据更新
     *
     * @param tabInfo 数据源
     */
    public abstract void updateData(TabInfo tabInfo);

    /**
     * 根据状态位刷新数据
     */
    public abstract void updateUI();


    public abstract int findFirstVisibleItemPosition();

    public abstract int findLastVisibleItemPosition();

    public abstract Set<Integer> findVisibleItemIndexSet();

    public String getBgImagePath() {
        // This reads mTabInfo directly, so it requires tab data to be set; the key is turned into
        // a URL by ImgToUrl.keyToUrl.
        return ImgToUrl.keyToUrl(mTabInfo.window_bg_img);
    }

    protected int realSizeSelf(float value) {
        // Truncates after scaling: a realSize of 30.0 with scale 0.9 gives (int)27.0 = 27.
        return (int) (KGGiftStore.realSize(value) * scale);
    }

    protected int realSizeFSelf(float value) {
        return (int) (KGGiftStore.realSizeF(value) * scale);
    }
}
