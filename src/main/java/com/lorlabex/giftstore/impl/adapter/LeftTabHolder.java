/*
 * Builds and binds one row of a vertical tab list inside a RelativeLayout that the caller
 * supplies. The row holds a bottom divider image, a centred two-line title that fills the row, and
 * a dot image in the top-right corner. The constructor creates these views once, and bindHolder
 * restyles them from a TabInfo: colour and background follow isCurrent, and the dot follows its
 * flag.
 */
package com.lorlabex.giftstore.impl.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorlabex.giftstore.KGGiftStore;
import com.lorlabex.giftstore.data.TabInfo;
import com.lorlabex.tools.TvUtil;
import com.lorlabex.tools.imgloader.ImgLoader;
import com.lorlabex.tools.widget.recyclerview.KGHolder;

public final class LeftTabHolder extends KGHolder<LeftTabHolder> implements View.OnClickListener {

    private final TextView tv_tab;
    private final ImageView iv_dot;

    /**
     * The parent must already carry layout params with explicit width and height, because every
     * child is sized from them; leftPadding adds only to the title's left padding.
     */
    LeftTabHolder(RelativeLayout parent, int leftPadding) {
        super(parent);

        Context context = parent.getContext();
        ImageView divider = new ImageView(context);
        divider.setScaleType(ImageView.ScaleType.FIT_XY);

        int itemWidth = parent.getLayoutParams().width;
        int itemHeight = parent.getLayoutParams().height;

        RelativeLayout.LayoutParams dividerParams = new RelativeLayout.LayoutParams(itemWidth, KGGiftStore.realSize(3));
        dividerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        parent.addView(divider, dividerParams);
        ImgLoader.load("android_asset://kg-gift-store/sdk__left_tab_divider.png").into(divider);

        tv_tab = new TextView(context);
        int padding = KGGiftStore.realSize(6);
        int vPadding = KGGiftStore.realSize(3);
        tv_tab.setPadding(leftPadding + padding, vPadding, padding, vPadding);
        tv_tab.setMaxLines(2);
        tv_tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, KGGiftStore.realSizeF(22));
        tv_tab.setGravity(Gravity.CENTER);
        tv_tab.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/CALIST.TTF"));
        tv_tab.setOnClickListener(this);

        // The title is added after the divider, so it is drawn over it; this full-row box is also
        // what autoFitMoreLine fits into.
        parent.addView(tv_tab, new RelativeLayout.LayoutParams(itemWidth, itemHeight));

        int len = KGGiftStore.realSize(20);
        iv_dot = new ImageView(context);
        iv_dot.setScaleType(ImageView.ScaleType.FIT_XY);
        RelativeLayout.LayoutParams dotParams = new RelativeLayout.LayoutParams(len, len);
        dotParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        parent.addView(iv_dot, dotParams);
    }

    /**
     * Both branches are needed because a holder bound as the current tab can later be bound for
     * another tab and must lose the highlight.
     */
    private void setSelectedTab(boolean selected) {
        if (selected) {
            ImgLoader.load("android_asset://kg-gift-store/sdk__left_tab_selected.png").asDrawable().into(tv_tab);
        } else {
            ImgLoader.load(null).asDrawable().into(tv_tab);
        }
    }

    private int getTextColor(boolean selected) {
        if (selected) {
            return Color.parseColor("#FCF5E3");
        }

        return Color.parseColor("#929CA6");
    }

     void bindHolder(TabInfo tabInfo) {
        tv_tab.setTextColor(getTextColor(tabInfo.isCurrent));
        setSelectedTab(tabInfo.isCurrent);

        // The paint is reset to the base size before fitting, so an earlier title on this holder
        // does not set the starting size.
        tv_tab.getPaint().setTextSize(KGGiftStore.realSizeF(22));
        TvUtil.autoFitMoreLine(tv_tab, tabInfo.title, tv_tab.getLayoutParams().width, tv_tab.getLayoutParams().height);

        // The dot image loads only the first time the dot is shown; later binds just toggle
        // visibility, and GONE removes it from layout.
        if (tabInfo.dot) {
            if (iv_dot.getVisibility() != View.VISIBLE) {
                iv_dot.setVisibility(View.VISIBLE);
            }

            if (iv_dot.getDrawable() == null) {
                ImgLoader.load("android_asset://kg-gift-store/sdk__red_point.png").into(iv_dot);
            }
        } else {
            if (iv_dot != null && iv_dot.getVisibility() == View.VISIBLE) {
                iv_dot.setVisibility(View.GONE);
            }
        }
    }
}
