/*
 * Pages a list of prebuilt GiftGrabItemView views in a ViewPager, ordered by ascending
 * getResidualTime. The list is sorted in place at construction and again on every
 * notifyDataSetChanged. getItemPosition returns POSITION_NONE so that the pager rebuilds all pages
 * after each re-sort instead of keeping old positions.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.GiftGrabItemView;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class GiftGrabPagerAdapter extends PagerAdapter {
    private final List<GiftGrabItemView> mGiftGrabItemViews;

    public GiftGrabPagerAdapter(List<GiftGrabItemView> giftGrabItemViews) {
        // Sorts the caller's list in place, so the caller sees the new order as well.
        Collections.sort(giftGrabItemViews,giftComparator);
        mGiftGrabItemViews = giftGrabItemViews;
    }

    @Override
    public int getCount() {
        if (mGiftGrabItemViews != null && mGiftGrabItemViews.size() > 0) {
            return mGiftGrabItemViews.size();
        }
        return 0;
    }


    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // Each page object is the view itself, so an identity check is enough.
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // The views are reused from the list, not inflated, and are added to the pager directly.
        View view = mGiftGrabItemViews.get(position);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public void notifyDataSetChanged() {
        Collections.sort(mGiftGrabItemViews,giftComparator);
        super.notifyDataSetChanged();
    }

    /**
     * Orders by ascending remaining time; for example, 30 and 120 give -90, so the page with 30
     * comes first.
     */
    private final Comparator<GiftGrabItemView> giftComparator = (o1, o2) -> (int) (o1.getResidualTime()-o2.getResidualTime());

    @Override
    public int getItemPosition(Object object) {
        return PagerAdapter.POSITION_NONE;
    }

}
