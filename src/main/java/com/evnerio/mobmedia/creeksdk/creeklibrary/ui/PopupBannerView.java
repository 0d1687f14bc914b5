/*
 * Queues banner beans and shows them one at a time in a single TextView laid across the given
 * FrameLayout. Each bean's content stays up for its duration, then the next bean is polled. An
 * empty queue hides the view.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.ui;

import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evnerio.mobmedia.creeksdk.creeklibrary.bean.PopupBannerBean;

import java.util.ArrayDeque;

/**
 * The banners the server pushes over the live room, one at a time, each for its duration (seconds).
 */
public class PopupBannerView {
    private final TextView banner;
    private final ArrayDeque<PopupBannerBean> queue = new ArrayDeque<>();

    public PopupBannerView(FrameLayout parent) {
        banner = new TextView(parent.getContext());
        banner.setVisibility(TextView.GONE);
        parent.addView(banner, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void addPopupBannerData(PopupBannerBean bean) {
        if (bean == null) {
            return;
        }
        queue.add(bean);
        // The chain starts only when nothing is on screen. Otherwise the pending delayed next()
        // picks up the new bean when the current one ends.
        if (banner.getVisibility() != TextView.VISIBLE) {
            next();
        }
    }

    private void next() {
        PopupBannerBean bean = queue.poll();
        if (bean == null) {
            banner.setVisibility(TextView.GONE);
            return;
        }
        banner.setText(bean.getContent());
        banner.setVisibility(TextView.VISIBLE);
        // Duration is in seconds, so 4 gives 4000 ms. Zero or a negative duration falls back to
        // 5000 ms.
        banner.postDelayed(this::next, bean.getDuration() > 0 ? bean.getDuration() * 1000 : 5000);
    }
}
