/*
 * Stacks a network-error label above a refresh text in a centred vertical LinearLayout. Both
 * strings come from LanguageUtils.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LanguageUtils;

/**
 * A mini-game page that failed to load: the network error and a refresh button.
 */
public class GameWebErrorView extends LinearLayout {
    /**
     * Public so the owner can attach the refresh click listener directly.
     */
    public final TextView mRefreshBtn;
    private final TextView label;

    public GameWebErrorView(Context context) {
        this(context, null);
    }

    public GameWebErrorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        label = new TextView(context);
        label.setText(LanguageUtils.getInstance().getString("gss_res_network_error"));
        addView(label);
        mRefreshBtn = new TextView(context);
        mRefreshBtn.setText(LanguageUtils.getInstance().getString("gss_res_player_refresh_button"));
        addView(mRefreshBtn);
    }

    /** In a page the label sits a little above the centre. */
    public void setLabelLayoutParamsInRankView() {
        // Replaces the label's layout params, which drops any earlier settings on it.
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // 16 dp converted to pixels and truncated; at density 2.0 this is 32 px.
        params.bottomMargin = (int) (16 * getResources().getDisplayMetrics().density);
        label.setLayoutParams(params);
    }
}
