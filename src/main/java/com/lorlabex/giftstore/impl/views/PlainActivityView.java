package com.lorlabex.giftstore.impl.views;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorlabex.giftstore.KGGiftStore;
import com.lorlabex.giftstore.data.ActivityTabInfo;
import com.lorlabex.giftstore.utils.TypefaceManager;
import com.lorlabex.giftstore.views.KGActivityView;

import java.util.HashSet;
import java.util.Set;

/**
 * An activity page that so far shows its title and slogan only: the activity types whose own pages
 * (week and month cards, growth fund, daily packs, first charge) stand for the activity pages part.
 */
abstract class PlainActivityView extends KGActivityView {
    private TextView tv_title;

    PlainActivityView(ActivityTabInfo tabInfo, String actionFrom, int parentType) {
        super(tabInfo, actionFrom, parentType);
    }

    @Override
    protected void initView(int parentType) {
        setLayoutParams(new ViewGroup.MarginLayoutParams(KGGiftStore.realSize(916), KGGiftStore.realSize(510)));
        tv_title = new TextView(getContext());
        tv_title.setGravity(Gravity.CENTER);
        tv_title.setTextColor(Color.parseColor("#FCF5E3"));
        tv_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, KGGiftStore.realSizeF(30));
        tv_title.setTypeface(TypefaceManager.getCalistBFont());
        addView(tv_title, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        updateUI();
    }

    @Override
    public void updateData(ActivityTabInfo tabInfo) {
        mTabInfo = tabInfo;
    }

    @Override
    public void updateUI() {
        tv_title.setText(mTabInfo.activityTitle + "\n" + mTabInfo.activitySlogan);
    }

    @Override
    public String getActivityType() {
        return mTabInfo.activityType;
    }

    @Override
    public int findFirstVisibleItemPosition() {
        return 0;
    }

    @Override
    public int findLastVisibleItemPosition() {
        return 0;
    }

    @Override
    public Set<Integer> findVisibleItemIndexSet() {
        return new HashSet<>();
    }
}
