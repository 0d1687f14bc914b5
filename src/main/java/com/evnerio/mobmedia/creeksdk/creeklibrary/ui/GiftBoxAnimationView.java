/*
 * Keeps the shown reward boxes in two insertion-ordered maps: the box view and the
 * elapsed-realtime moment it becomes claimable. addGreetView stacks a new box in the lowest free
 * slot above the parent's bottom-end corner, and a tap claims it only once its wait is over.
 * getListData and clearViewData empty both maps through remove, the first also reporting each
 * box's remaining wait to the listener. setRootView must come first; without it addGreetView does
 * nothing.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.ui;

import android.content.Context;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.evnerio.mobmedia.creeksdk.creeklibrary.R;
import com.evnerio.mobmedia.creeksdk.creeklibrary.bean.RewardBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.widget.refreshlayout.util.SmartUtil;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The treasure boxes shown over the right panel: a box is tappable once its delay is up
 * (giftBoxOnClick, not floating). getListData hands the boxes still shown to the grab list with
 * the time each still waits, and clears them.
 */
public class GiftBoxAnimationView {
    public interface GiftBoxAnimationInterface {
        void giftBoxListener(RewardBean rewardBean, long residueTimes);

        void giftBoxOnClick(RewardBean rewardBean, boolean isFloating);
    }

    private final Context context;
    /**
     * Keyed by the reward object; adding the same reward again replaces its map entries while its
     * old view stays on screen.
     */
    private final Map<RewardBean, View> boxes = new LinkedHashMap<>();
    private final Map<RewardBean, Long> readyAt = new LinkedHashMap<>();
    private RelativeLayout rootView;
    private GiftBoxAnimationInterface listener;

    public GiftBoxAnimationView(Context context) {
        this.context = context;
    }

    public void setRootView(RelativeLayout rootView) {
        this.rootView = rootView;
    }

    public void setGiftBoxAnimationInterface(GiftBoxAnimationInterface listener) {
        this.listener = listener;
    }

    public void addGreetView(RewardBean rewardBean) {
        if (rootView == null) {
            return;
        }
        ImageView box = new ImageView(context);
        Glide.with(context).load(rewardBean.getIcon()).placeholder(R.drawable.gss_resicon_gift).into(box);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(SmartUtil.dp2px(48), SmartUtil.dp2px(48));
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.addRule(RelativeLayout.ALIGN_PARENT_END);
        // Picks the lowest slot whose margin no shown box uses: with boxes in slots 0 and 2, the
        // new box takes slot 1.
        int slot = 0;
        while (slotTaken(slot)) {
            slot++;
        }
        // Each slot sits 56 dp above the previous one, so a 48 dp box leaves an 8 dp gap.
        params.bottomMargin = SmartUtil.dp2px(56) * slot;
        // The delay is in seconds; a null delay makes the box claimable at once, and 5 makes it
        // claimable 5000 ms from now.
        long delay = rewardBean.getDelay() != null ? rewardBean.getDelay() * 1000 : 0;
        readyAt.put(rewardBean, SystemClock.elapsedRealtime() + delay);
        box.setOnClickListener(v -> {
            // Taps before the wait is over, or with no listener, are ignored and the box stays.
            if (listener != null && residue(rewardBean) == 0) {
                remove(rewardBean);
                listener.giftBoxOnClick(rewardBean, false);
            }
        });
        boxes.put(rewardBean, box);
        rootView.addView(box, params);
    }

    private long residue(RewardBean rewardBean) {
        Long at = readyAt.get(rewardBean);
        // Measured against elapsedRealtime, so changes to the wall clock do not move it; a reward
        // with no entry counts as ready (0).
        return at == null ? 0 : Math.max(0, at - SystemClock.elapsedRealtime());
    }

    private boolean slotTaken(int slot) {
        for (View shown : boxes.values()) {
            if (((RelativeLayout.LayoutParams) shown.getLayoutParams()).bottomMargin == SmartUtil.dp2px(56) * slot) {
                return true;
            }
        }
        return false;
    }

    private void remove(RewardBean rewardBean) {
        View box = boxes.remove(rewardBean);
        readyAt.remove(rewardBean);
        if (box != null && rootView != null) {
            rootView.removeView(box);
        }
    }

    /** The boxes still shown go to the grab list with the time each still waits. */
    public void getListData() {
        // Iterates over a copy of the keys because remove changes the map during the loop.
        for (RewardBean rewardBean : boxes.keySet().toArray(new RewardBean[0])) {
            // Read before remove, which drops the readyAt entry; read afterwards, every box would
            // report 0.
            long residue = residue(rewardBean);
            remove(rewardBean);
            if (listener != null) {
                listener.giftBoxListener(rewardBean, residue);
            }
        }
    }

    public void clearViewData() {
        for (RewardBean rewardBean : boxes.keySet().toArray(new RewardBean[0])) {
            remove(rewardBean);
        }
    }
}
