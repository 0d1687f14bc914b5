package com.lorlabex.giftstore.impl.views;

import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;

import com.lorlabex.giftstore.KGGiftStore;
import com.lorlabex.giftstore.data.ActivityTabInfo;
import com.lorlabex.giftstore.data.ActivityTask;
import com.lorlabex.giftstore.data.FreeGroupData;
import com.lorlabex.giftstore.data.GiftPkgChainInfo;
import com.lorlabex.giftstore.data.GiftPkgInfo;
import com.lorlabex.giftstore.data.PayParams;
import com.lorlabex.giftstore.data.TabInfo;
import com.lorlabex.giftstore.utils.BiUtil;
import com.lorlabex.giftstore.utils.KGHelper;
import com.lorlabex.giftstore.views.KGActivityView;
import com.lorlabex.giftstore.views.KGPopView;
import com.lorlabex.tools.imgloader.ImgLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * The accumulated spending popup: the accumulated spending page (ActivityAccumulatedSpendNViewImpl)
 * centred with a close button. Its free box, a task's reward and the top-up button are handled as
 * the store window handles them.
 */
public class PopViewActivityAccumulatedSpendNVewImpl extends KGPopView implements KGActivityView.OnActivityViewClickListener {
    private ActivityAccumulatedSpendNViewImpl activityView;
    private long lastClickTime;

    public PopViewActivityAccumulatedSpendNVewImpl(ActivityTabInfo tabInfo) {
        super(tabInfo);
    }

    @Override
    public boolean isActivityView() {
        return true;
    }

    @Override
    protected void initView() {
        activityView = new ActivityAccumulatedSpendNViewImpl((ActivityTabInfo) mTabInfo, actionFrom, 0);
        LayoutParams lp = new LayoutParams(activityView.getLayoutParams().width, activityView.getLayoutParams().height);
        lp.addRule(CENTER_IN_PARENT);
        addView(activityView, lp);
        activityView.setOnActivityViewClickListener(this);

        ImageView iv_close = new ImageView(getContext());
        LayoutParams closeLp = new LayoutParams(KGGiftStore.realSize(60), KGGiftStore.realSize(60));
        closeLp.addRule(ALIGN_PARENT_RIGHT);
        activityView.addView(iv_close, closeLp);
        ImgLoader.load("android_asset://kg-gift-store/sdk__pop_close.png").into(iv_close);
        iv_close.setOnClickListener(v -> closeCurrentWindow());
    }

    @Override
    protected void initData() {
    }

    @Override
    public void updateData() {
        for (TabInfo tabInfo : KGGiftStore.get().getConfig().tabInfos()) {
            if (tabInfo instanceof ActivityTabInfo && tabInfo.windowId.equals(mTabInfo.windowId)) {
                mTabInfo = tabInfo;
                activityView.updateData((ActivityTabInfo) tabInfo);
                return;
            }
        }
        closeCurrentWindow();
    }

    @Override
    public void updateUI() {
        hideLoading();
        activityView.updateUI();
    }

    @Override
    public void loadErrorView() {
        hideLoading();
    }

    @Override
    public void notifyUIDataChanged() {
        activityView.updateData((ActivityTabInfo) mTabInfo);
        activityView.updateUI();
    }

    private boolean debounce() {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClickTime < 400) {
            return true;
        }
        lastClickTime = now;
        return false;
    }

    /** A task's reward (its icon, or the button of a task done) is bought; the button of a task not done opens the top-up. */
    @Override
    public void onClick(Object tag, View view, int pos, int pos2) {
        if (debounce()) {
            return;
        }
        ActivityTabInfo tabInfo = (ActivityTabInfo) mTabInfo;
        List<ActivityTask> activityTasks = tabInfo.activityTasks;
        if (activityView.mPropIconView == view || (activityView.tv_buy == view && pos2 == 1)) {
            GiftPkgChainInfo chainInfo = activityTasks.get(pos).toGiftPkgChainInfo();
            startBuy(new PayParams()
                    .windowInfo(tabInfo)
                    .chainInfo(chainInfo)
                    .chainIndex(pos)
                    .giftPkgInfo(chainInfo.giftPkgInfos.get(0))
                    .giftPkgIndex(0)
                    .activityTaskIndex(pos)
                    .activityTask(activityTasks)
                    .actionFrom(actionFrom));
        } else if (activityView.tv_buy == view && pos2 == 0) {
            BiUtil.get().gotoToPay(tabInfo, actionFrom);
            new KGHelper().gotoPay();
        }
    }

    /** The free box: its pack, in a chain of its own, is claimed. */
    @Override
    public void onClick(View view, View view2, int pos) {
        if (debounce() || view2 != activityView.freeGiftBoxView) {
            return;
        }
        FreeGroupData freeGroupData = mTabInfo.freeGroupData;
        if (freeGroupData == null) {
            return;
        }
        GiftPkgInfo giftPkgInfo = freeGroupData.giftPkgInfos.get(0);
        GiftPkgChainInfo chainInfo = new GiftPkgChainInfo();
        chainInfo.groupId = freeGroupData.getGroupId();
        chainInfo.name = freeGroupData.getName();
        chainInfo.desc = freeGroupData.getDesc();
        chainInfo.giftPkgInfos = new ArrayList<>();
        chainInfo.giftPkgInfos.add(giftPkgInfo);
        startBuy(new PayParams()
                .windowInfo(mTabInfo)
                .chainInfo(chainInfo)
                .chainIndex(0)
                .giftPkgInfo(giftPkgInfo)
                .giftPkgIndex(0)
                .actionFrom(actionFrom));
    }
}
