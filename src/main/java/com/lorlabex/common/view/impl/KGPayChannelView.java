/*
 * Nothing is built until show(), which fills a vertical panel with one button per channel name and
 * puts a close button at its top right. Each button's tap passes its own channel string to the
 * item listener. All pixel sizes come from realSize, using the scale passed to the constructor.
 */
package com.lorlabex.common.view.impl;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.TvUtil;
import com.lorlabex.tools.VTools;
import com.lorlabex.tools.imgloader.ImgLoader;
import com.lorlabex.tools.widget.KGViewGroup;
import com.lorlabex.tools.widget.OnKGViewClosedListener;

import java.util.List;

/**
 * A window that lists the pay channels, one button each; a tap hands the channel's name to the
 * item listener, which closes the window itself. The close button (or back) closes it with no
 * choice. Sizes are design values times the scale given.
 */
public class KGPayChannelView extends KGViewGroup {
    private final float scale;
    private List<String> payChannels;
    private OnKGViewClosedListener onClickItemListener;

    public KGPayChannelView(float scale) {
        super(KGTools.getActivity());
        this.scale = scale;
    }

    public KGPayChannelView setPayChannel(List<String> payChannels) {
        this.payChannels = payChannels;
        return this;
    }

    public KGPayChannelView setOnClickItemListener(OnKGViewClosedListener listener) {
        this.onClickItemListener = listener;
        return this;
    }

    /**
     * setPayChannel must come before this, because the loop reads the list directly. Calling show
     * again first clears the old children.
     */
    public void show() {
        removeAllViews();
        setBackgroundColor(Color.parseColor("#99000000"));

        LinearLayout panel = new LinearLayout(getContext());
        panel.setId(VTools.getId());
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setGravity(Gravity.CENTER_HORIZONTAL);
        // The 60 top padding keeps the first button below the close button, which ends 53 units
        // down (3 margin plus 50 tall).
        panel.setPadding(0, realSize(60), 0, realSize(30));
        // The height wraps its content, so the panel grows with the number of channels. An empty
        // list leaves only the 90 units of padding.
        LayoutParams lpPanel = new LayoutParams(realSize(500), LayoutParams.WRAP_CONTENT);
        lpPanel.addRule(CENTER_IN_PARENT);
        addView(panel, lpPanel);
        ImgLoader.load("android_asset://kg-common-view/sdk__pop_window_bg.png").asDrawable().into(panel);

        for (String channel : payChannels) {
            TextView button = new TextView(getContext());
            button.setSingleLine();
            button.setGravity(Gravity.CENTER);
            button.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSize(22));
            button.setTextColor(Color.rgb(235, 229, 217));
            LinearLayout.LayoutParams lpButton = new LinearLayout.LayoutParams(realSize(300), realSize(50));
            TvUtil.autoFitText(button, channel, lpButton.width, lpButton.height);
            // Sets the gap under every button, the last one included, so 45 units separate it from
            // the panel's bottom with the padding.
            lpButton.bottomMargin = realSize(15);
            panel.addView(button, lpButton);
            ImgLoader.load("android_asset://kg-common-view/sdk__btn_3.png").asDrawable()
                    .size(lpButton.width, lpButton.height).into(button);
            // Each lambda captures its own channel. With no listener set, a tap does nothing and
            // the window stays open.
            button.setOnClickListener(v -> {
                if (onClickItemListener != null) {
                    onClickItemListener.onClosed(channel);
                }
            });
        }

        ImageView close = new ImageView(getContext());
        close.setScaleType(ImageView.ScaleType.FIT_XY);
        LayoutParams lpClose = new LayoutParams(realSize(50), realSize(50));
        lpClose.topMargin = realSize(3);
        lpClose.rightMargin = realSize(5);
        lpClose.addRule(ALIGN_TOP, panel.getId());
        lpClose.addRule(ALIGN_RIGHT, panel.getId());
        addView(close, lpClose);
        // Closes with no channel passed to anyone.
        close.setOnClickListener(v -> closeCurrentWindow());
        ImgLoader.load("android_asset://kg-common-view/sdk__pop_close.png").size(lpClose.width).into(close);

        KGTools.showKGView(this);
    }

    private int realSize(float size) {
        // At a scale of 0.75, realSize(500) gives 375 pixels, and realSize(22) gives round(16.5) =
        // 17.
        return Math.round(size * scale);
    }
}
