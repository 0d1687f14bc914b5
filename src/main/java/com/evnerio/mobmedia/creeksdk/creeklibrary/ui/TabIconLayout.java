/*
 * A FrameLayout holding one square ImageView, 28 dp on each side as converted by SmartUtil.dp2px.
 * The image view carries the id tab_icon_img, by which it can be looked up.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.ui;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.evnerio.mobmedia.creeksdk.creeklibrary.R;
import com.evnerio.mobmedia.creeksdk.creeklibrary.widget.refreshlayout.util.SmartUtil;

/**
 * A sticker group's tab: the group's cover (R.id.tab_icon_img).
 */
public class TabIconLayout extends FrameLayout {
    public TabIconLayout(Context context) {
        super(context);
        ImageView icon = new ImageView(context);
        icon.setId(R.id.tab_icon_img);
        addView(icon, new LayoutParams(SmartUtil.dp2px(28), SmartUtil.dp2px(28)));
    }
}
