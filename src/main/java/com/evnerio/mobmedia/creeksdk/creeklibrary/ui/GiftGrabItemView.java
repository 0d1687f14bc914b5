package com.evnerio.mobmedia.creeksdk.creeklibrary.ui;

import android.content.Context;
import android.os.SystemClock;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evnerio.mobmedia.creeksdk.creeklibrary.bean.RewardBean;

/**
 * A treasure box waiting in the grab list: it can be claimed when its time is up.
 */
public class GiftGrabItemView extends LinearLayout {
    private final RewardBean rewardBean;
    private final long readyAt;
    private final TextView timeView;

    public GiftGrabItemView(Context context, RewardBean rewardBean, long residueTimeMs) {
        super(context);
        this.rewardBean = rewardBean;
        readyAt = SystemClock.elapsedRealtime() + Math.max(0, residueTimeMs);
        setGravity(Gravity.CENTER);
        timeView = new TextView(context);
        addView(timeView);
        update();
    }

    public RewardBean getRewardBean() {
        return rewardBean;
    }

    /** Milliseconds until the box can be claimed (0 when it can). */
    public long getResidualTime() {
        return Math.max(0, readyAt - SystemClock.elapsedRealtime());
    }

    void update() {
        long seconds = (getResidualTime() + 999) / 1000;
        timeView.setText(seconds > 0 ? seconds + "s" : "OPEN");
    }
}
