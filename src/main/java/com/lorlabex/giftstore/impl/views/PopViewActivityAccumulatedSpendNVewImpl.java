/*
 * Shows the accumulated spending page inside an ActivityPopView and, in initView, sets itself as
 * that page's click listener. Both onClick overloads first pass through one debounce that shares
 * lastClickTime. The task overload either buys a task's reward with PayParams that carry the task
 * list and index, or opens the top-up. The view overload claims the free box by wrapping its first
 * pack in a new chain of its own.
 */
package com.lorlabex.giftstore.impl.views;

import android.os.SystemClock;
import android.view.View;

import com.lorlabex.giftstore.data.ActivityTabInfo;
import com.lorlabex.giftstore.data.ActivityTask;
import com.lorlabex.giftstore.data.FreeGroupData;
import com.lorlabex.giftstore.data.GiftPkgChainInfo;
import com.lorlabex.giftstore.data.GiftPkgInfo;
import com.lorlabex.giftstore.data.PayParams;
import com.lorlabex.giftstore.utils.BiUtil;
import com.lorlabex.giftstore.utils.KGHelper;
import com.lorlabex.giftstore.views.KGActivityView;

import java.util.ArrayList;
import java.util.List;

/**
 * The accumulated spending popup: the accumulated spending page (ActivityAccumulatedSpendNViewImpl)
 * centred with a close button. Its free box, a task's reward and the top-up button are handled as
 * the store window handles them.
 */
public class PopViewActivityAccumulatedSpendNVewImpl extends ActivityPopView<ActivityAccumulatedSpendNViewImpl>
        implements KGActivityView.OnActivityViewClickListener {
    /**
     * Time of the last accepted click, taken from elapsedRealtime in milliseconds and shared by
     * both onClick methods.
     */
    private long lastClickTime;

    public PopViewActivityAccumulatedSpendNVewImpl(ActivityTabInfo tabInfo) {
        super(tabInfo);
    }

    @Override
    protected ActivityAccumulatedSpendNViewImpl createActivityView() {
        // The page is created with parent type 0 and the popup's actionFrom.
        return new ActivityAccumulatedSpendNViewImpl((ActivityTabInfo) mTabInfo, actionFrom, 0);
    }

    @Override
    protected void initView() {
        super.initView();
        activityView.setOnActivityViewClickListener(this);
    }

    /**
     * Returns true to drop a click. For example, after a click accepted at 1000 ms, a click at
     * 1300 ms is dropped (300 < 400) and the time stays at 1000, so a click at 1450 ms is
     * accepted.
     */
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
        // Only these view and pos2 pairs act: the icon, or the buy button with pos2 1, buys; the
        // buy button with pos2 0 opens the top-up. Any other click is ignored, but it has still
        // passed the debounce.
        if (activityView.mPropIconView == view || (activityView.tv_buy == view && pos2 == 1)) {
            // pos is the task's index; it is used as both chainIndex and activityTaskIndex, and
            // the task's chain is bought at its first package.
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
            // The top-up is recorded with the tab and actionFrom before the pay page is opened.
            BiUtil.get().gotoToPay(tabInfo, actionFrom);
            new KGHelper().gotoPay();
        }
    }

    /** The free box: its pack, in a chain of its own, is claimed. */
    @Override
    public void onClick(View view, View view2, int pos) {
        // debounce runs before the view check, so a click on any other view also restarts the 400
        // ms window.
        if (debounce() || view2 != activityView.freeGiftBoxView) {
            return;
        }
        FreeGroupData freeGroupData = mTabInfo.freeGroupData;
        // Without free group data the click does nothing.
        if (freeGroupData == null) {
            return;
        }
        // Only the group's first pack is claimed.
        GiftPkgInfo giftPkgInfo = freeGroupData.giftPkgInfos.get(0);
        // The chain is built from the group's id, name and description and holds just that one
        // pack, so both the chain index and the package index are 0.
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
