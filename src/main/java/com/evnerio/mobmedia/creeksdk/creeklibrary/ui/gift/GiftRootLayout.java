/*
 * Queues incoming gift events and shows them as at most three stacked GiftItemLayout rows, with
 * the newest row on top. loadGift first tries to merge an event into a visible row with the same
 * user name plus gift name. Otherwise addGift stores it in a map ordered by descending sort
 * number, replacing a queued entry for the same user and gift. showGift takes the highest-sorted
 * entry when fewer than three rows exist. Each row's animation-end callback calls showGift again
 * to drain the queue.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.ui.gift;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import com.evnerio.mobmedia.creeksdk.creeklibrary.R;
import com.evnerio.mobmedia.creeksdk.creeklibrary.bean.Gift;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.Utils;

import java.util.Comparator;
import java.util.Map.Entry;
import java.util.Objects;
import java.util.TreeMap;

public class GiftRootLayout extends LinearLayout {

    public final String TAG = "GiftRootLayout";

    //礼物展示 最多同时展示3个
    private final TreeMap<Long, Gift> giftBeanTreeMap = new TreeMap<>(new Comparator<Long>() {
        public int compare(Long obj1, Long obj2) {
            return obj2.compareTo(obj1);
        }
    });

    public GiftRootLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public GiftRootLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public GiftRootLayout(Context context) {
        super(context);
        init(context);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    public void loadGift(Gift giftBean) {
        if (giftBeanTreeMap == null) {
            return;
        }
        int childCount = this.getChildCount();
        String singleTag = giftBean.getUserName() + giftBean.getGiftName();
        for (int i = 0; i < childCount; i++) {
            // Every child is cast to GiftItemLayout, so only rows added by addGiftView may live in
            // this layout.
            GiftItemLayout child = (GiftItemLayout) getChildAt(i);
            // A row in state 1 with a matching tag absorbs the event through addCount instead of
            // queuing a new row.
            if (child.getState() == 1 && child.getMyTag().equals(singleTag)) {
                child.addCount(giftBean.getGroup());
                return;
            }
        }
        addGift(giftBean);
    }

    public void addGift(Gift giftBean) {
        if (giftBeanTreeMap == null) {
            return;
        }

        //如果为空
        if (giftBeanTreeMap.size() == 0) {
            giftBeanTreeMap.put(giftBean.getSortNum(), giftBean);
            showGift();
            return;
        }

        //礼物去重判断
        for (Long key : giftBeanTreeMap.keySet()) {
            Gift value = giftBeanTreeMap.get(key);
            String singTag = giftBean.getUserName() + giftBean.getGiftName();
            String singTag2 = value.getUserName() + value.getGiftName();
            //删除原有的数据
            if (singTag.equals(singTag2)) {
                // The method returns right after changing the map inside the keySet loop, so the
                // iterator is never advanced after the modification. The replacement takes the new
                // gift's sort number, so its queue position can change.
                giftBeanTreeMap.remove(value.getSortNum());
                //添加新的数据
                giftBeanTreeMap.put(giftBean.getSortNum(), giftBean);
                return;
            }
        }
        giftBeanTreeMap.put(giftBean.getSortNum(), giftBean);
    }

    public void showGift() {
        if (isEmpty()) {
            return;
        }
        // Caps visible rows at three; when three rows exist, the gift stays queued.
        if (this.getChildCount() < 3) {
            Gift giftBean = getGift();
            addGiftView(giftBean);
        }
    }

    private void addGiftView(Gift giftBean) {
        Animation inAnimation = AnimationUtils.loadAnimation(this.getContext(), R.anim.gss_res_in_gift);
        // Keeps the final frame of the slide-in after the animation finishes.
        inAnimation.setFillAfter(true);
        GiftItemLayout giftOneView = new GiftItemLayout(this.getContext());
        // The row reports the end of its animation here, which pulls the next queued gift.
        giftOneView.setAnimListener(this::giftAnimEnd);
        giftOneView.setData(giftBean);
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utils.dp2px(getContext(), 63.0F));
        // Index 0 inserts the new row above the existing ones, with a fixed height of 63 dp.
        addView(giftOneView, 0, params);
        giftOneView.startAnimation(inAnimation);
        giftOneView.startAnimation();
    }

    public Gift getGift() {
        if (giftBeanTreeMap.size() != 0) {
            Entry<Long, Gift> entry = giftBeanTreeMap.firstEntry();
            Gift giftBean = Objects.requireNonNull(entry).getValue();
            // Removes the entry it returns, so each queued gift is shown only once. The method
            // returns null only when the queue is empty.
            giftBeanTreeMap.remove(giftBeanTreeMap.firstKey());
            return giftBean;
        }
        return null;
    }

    public void clearDate() {
        //清空礼物数据
        if (giftBeanTreeMap != null) {
            giftBeanTreeMap.clear();
        }
    }

    public boolean isEmpty() {
        if (giftBeanTreeMap == null || giftBeanTreeMap.size() == 0) {
            return true;
        }
        return false;
    }

    /**
     * 礼物view动画播放完成时调用
     */
    public void giftAnimEnd() {
        showGift();
    }


    private void init(Context context) {

    }
}
