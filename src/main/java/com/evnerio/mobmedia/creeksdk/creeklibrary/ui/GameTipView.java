/*
 * Adds a vertical LinearLayout to the given parent and appends one TextView per tip to it. Each
 * tip removes itself after its own timer, and clearInfoData removes every tip at once.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.ui;

import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evnerio.mobmedia.creeksdk.creeklibrary.bean.GameTipBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.widget.gamebutton.GameButton;

import java.util.List;

/**
 * The tips a game box shows beside its buttons, each for its duration (seconds).
 */
public class GameTipView {
    private final LinearLayout tips;
    private GameButton gameButton;

    public GameTipView(FrameLayout parent) {
        tips = new LinearLayout(parent.getContext());
        tips.setOrientation(LinearLayout.VERTICAL);
        parent.addView(tips, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setGameButton(GameButton gameButton) {
        this.gameButton = gameButton;
    }

    public void showInfo(List<GameTipBean> list) {
        if (list == null) {
            return;
        }
        for (GameTipBean tip : list) {
            TextView view = new TextView(tips.getContext());
            // A tip with no title shows only its content; otherwise it reads "title: content".
            view.setText(tip.getTitle() != null ? tip.getTitle() + ": " + tip.getContent() : tip.getContent());
            tips.addView(view);
            // The duration is in seconds: 3 gives 3000 ms, and zero or less falls back to 5000 ms.
            long duration = tip.getDuration() > 0 ? tip.getDuration() * 1000 : 5000;
            // The view is removed from the layout even if clearInfoData already removed it, since
            // the posted removal is not cancelled.
            tips.postDelayed(() -> tips.removeView(view), duration);
        }
    }

    public void clearInfoData() {
        tips.removeAllViews();
    }
}
