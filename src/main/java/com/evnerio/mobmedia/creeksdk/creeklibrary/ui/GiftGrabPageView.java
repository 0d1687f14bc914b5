/*
 * Wraps a ViewPager over a list of GiftGrabItemView pages and refreshes their countdowns with a
 * self-reposting one-second tick. appendRewardBean adds a page and shows this view; a tap on a
 * ready page claims it and removes it; resetGiftGrab empties the list. The view is GONE whenever
 * the list is empty after these calls.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.viewpager.widget.ViewPager;

import com.evnerio.mobmedia.creeksdk.creeklibrary.adapter.GiftGrabPagerAdapter;
import com.evnerio.mobmedia.creeksdk.creeklibrary.bean.RewardBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LanguageUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The treasure boxes of the channel in a pager, the one ready soonest first: a tap on a ready box
 * claims it (onClaimClick with the reward and its channel), on another says to wait.
 */
public class GiftGrabPageView extends FrameLayout {
    public interface OnGrabPageClickListener {
        void onClaimClick(String rewardId, Long channelId);

        void toast(String msg);
    }

    private final List<GiftGrabItemView> items = new ArrayList<>();
    /**
     * The adapter is given this same list, so every change to items must be followed by
     * notifyDataSetChanged.
     */
    private final GiftGrabPagerAdapter adapter = new GiftGrabPagerAdapter(items);
    private final ViewPager pager;
    private OnGrabPageClickListener listener;
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            for (GiftGrabItemView item : items) {
                item.update();
            }
            // Stops rescheduling once the list is empty; a later append starts it again.
            if (!items.isEmpty()) {
                postDelayed(this, 1000);
            }
        }
    };

    public GiftGrabPageView(Context context) {
        this(context, null);
    }

    public GiftGrabPageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new ViewPager(context);
        pager.setAdapter(adapter);
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setVisibility(GONE);
    }

    public void setOnGrabPageClickListener(OnGrabPageClickListener listener) {
        this.listener = listener;
    }

    public void appendRewardBean(RewardBean rewardBean, long residueTime) {
        GiftGrabItemView item = new GiftGrabItemView(getContext(), rewardBean, residueTime);
        item.setOnClickListener(v -> {
            if (listener == null) {
                return;
            }
            // Any remaining time, even under a second, blocks the claim and only sends a toast.
            if (item.getResidualTime() > 0) {
                listener.toast(LanguageUtils.getInstance().getString("gss_res_treasure_box_not_ready"));
                return;
            }
            listener.onClaimClick(rewardBean.getRewardID(), rewardBean.getChannelId());
            // The page is removed locally right after the claim callback, regardless of how the
            // claim turns out.
            items.remove(item);
            adapter.notifyDataSetChanged();
            setVisibility(items.isEmpty() ? GONE : VISIBLE);
        });
        items.add(item);
        adapter.notifyDataSetChanged();
        setVisibility(VISIBLE);
        // Cancelling before posting keeps a single tick loop; without it each append would start
        // another loop and countdowns would refresh more than once a second.
        removeCallbacks(tick);
        post(tick);
    }

    /**
     * Leaves the tick posted; it stops by itself at its next run, when it sees the empty list.
     */
    public void resetGiftGrab() {
        items.clear();
        adapter.notifyDataSetChanged();
        setVisibility(GONE);
    }

    /**
     * With the listener cleared, taps on remaining pages do nothing.
     */
    public void release() {
        removeCallbacks(tick);
        listener = null;
    }
}
