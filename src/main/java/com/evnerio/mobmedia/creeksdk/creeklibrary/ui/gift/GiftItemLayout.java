package com.evnerio.mobmedia.creeksdk.creeklibrary.ui.gift;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.evnerio.mobmedia.creeksdk.creeklibrary.R;
import com.evnerio.mobmedia.creeksdk.creeklibrary.bean.Gift;
import com.evnerio.mobmedia.creeksdk.creeklibrary.widget.refreshlayout.util.SmartUtil;

/**
 * A gift banner row: who sent which gift and how many. While it shows (state 1) more of the same
 * gift from the same viewer add to its count and keep it up; 3 s after the last it goes (state 2),
 * leaves its parent and tells its listener.
 */
public class GiftItemLayout extends LinearLayout {
    public interface AnimListener {
        void onAnimEnd();
    }

    static final int STATE_IDLE = 0;
    static final int STATE_SHOWING = 1;
    static final int STATE_ENDED = 2;
    private static final long SHOW_TIME = 3000;

    private final ImageView giftImage;
    private final TextView text;
    private Gift gift;
    private int count;
    private int state = STATE_IDLE;
    private AnimListener animListener;
    private final Runnable end = this::end;

    public GiftItemLayout(Context context) {
        super(context);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundResource(R.color.gss_rescolor_4D120900);
        text = new TextView(context);
        text.setTextColor(0xFFFFFFFF);
        addView(text, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        giftImage = new ImageView(context);
        addView(giftImage, new LayoutParams(SmartUtil.dp2px(40), SmartUtil.dp2px(40)));
    }

    public int getState() {
        return state;
    }

    /** The viewer and the gift: rows of the same tag add up. */
    public String getMyTag() {
        return gift == null ? "" : gift.getUserName() + gift.getGiftName();
    }

    public void setAnimListener(AnimListener animListener) {
        this.animListener = animListener;
    }

    public void setData(Gift gift) {
        this.gift = gift;
        count = gift.getGroup();
        Glide.with(getContext()).load(gift.getGiftImage()).placeholder(R.drawable.gss_resicon_gift).into(giftImage);
        showText();
    }

    private void showText() {
        text.setText(gift.getUserName() + " " + gift.getGiftName() + " x" + count);
    }

    public void startAnimation() {
        state = STATE_SHOWING;
        removeCallbacks(end);
        postDelayed(end, SHOW_TIME);
    }

    public void addCount(int group) {
        count += group;
        showText();
        startAnimation();
    }

    private void end() {
        state = STATE_ENDED;
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        if (animListener != null) {
            animListener.onAnimEnd();
        }
    }
}
