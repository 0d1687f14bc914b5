/*
 * Overlay shown over the player when playback fails or the anchor is offline. It holds a label, a
 * refresh button, a tip icon and an offline sub-layout. All texts are filled from LanguageUtils in
 * the constructor, and the setters let a host change the label text, its margins, the icon and
 * whether refresh is offered. Only the two-argument constructor exists, so the view is built from
 * XML or with an explicit AttributeSet.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.lifecycle.LifecycleOwner;

import com.evnerio.mobmedia.creeksdk.creeklibrary.R;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LanguageUtils;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.Utils;
import com.evnerio.mobmedia.creeksdk.creeklibrary.widget.OfflineViewLayout;

/**
 * Player error view.
 */
public class PlayerErrorView extends LinearLayout {

    private final TextView mLabel;
    private final TextView mRefresh;
    private final LinearLayout mRefreshBtn;
    private final ImageView mTipImage;
    private final OfflineViewLayout offlineViewLayout;

    public PlayerErrorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        View player = inflate(context, R.layout.gss_reserror_view_layout, this);
        mLabel = (TextView) player.findViewById(R.id.label_tv);
        mRefreshBtn = (LinearLayout) player.findViewById(R.id.refresh_button);
        TextView tv_offline_text = player.findViewById(R.id.tv_offline_text);
        tv_offline_text.setText(LanguageUtils.getInstance().getString("gss_res_guide_short_video_button"));
        mRefresh = ((TextView) player.findViewById(R.id.refresh));
        mTipImage = (ImageView) player.findViewById(R.id.tip_image);
        mLabel.setText(LanguageUtils.getInstance().getString("gss_res_anchor_offline_hint"));
        mRefresh.setText(LanguageUtils.getInstance().getString("gss_res_player_refresh_button"));
        offlineViewLayout = findViewById(R.id.ovl_offline_layout);
    }

    /**
     * Hands the lifecycle owner to the offline sub-layout, which uses it for its own setup.
     */
    public void initData(LifecycleOwner owner) {
        offlineViewLayout.initData(owner);
    }

    public void setLabel(String label) {
        mLabel.setText(label);
    }

    public void setRefreshLabel(String refresh) {
        mRefresh.setText(refresh);
    }


    public void setRefreshListener(OnClickListener listener) {
        mRefreshBtn.setOnClickListener(listener);
    }

    /**
     * Hiding uses GONE, so the button also gives up its space in the layout.
     */
    public void setRefreshable(boolean refreshable) {
        mRefreshBtn.setVisibility(refreshable ? VISIBLE : GONE);
    }


    public void setOfflineLayout(boolean isShow) {
        offlineViewLayout.showOffline(isShow);
    }

    /**
     * Preset for the player screen: 60 dp on the left and right and 4 dp on top.
     */
    public void setLabelLayoutParamsInPlayerView() {
        int sideMargin = Utils.dp2px(getContext(), 60);
        int topMargin = Utils.dp2px(getContext(), 4);
        int rightMargin = sideMargin;
        setLabelLayoutParams(sideMargin, topMargin, rightMargin, 0);
    }

    /**
     * Preset for the rank screen: 4 dp on the left, right and top.
     */
    public void setLabelLayoutParamsInRankView() {
        int margin = Utils.dp2px(getContext(), 4);
        int topMargin = Utils.dp2px(getContext(), 4);
        setLabelLayoutParams(margin, topMargin, margin, 0);
    }

    /**
     * Replaces the label's layout params completely with wrap-content sizing. Any size or weight
     * set in the layout file is lost, not merged.
     */
    private void setLabelLayoutParams(int leftMargin, int topMargin, int rightMargin, int bottomMargin) {
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(leftMargin, topMargin, rightMargin, bottomMargin);
        mLabel.setLayoutParams(layoutParams);
    }

    /**
     * true shows the warning icon and false the interrupt icon. The icon is changed only when this
     * is called.
     */
    public void updateTipImage(boolean isWarning) {
        if (isWarning) {
            mTipImage.setImageResource(R.drawable.gss_resicon_warning);
        } else {
            mTipImage.setImageResource(R.drawable.gss_resicon_interrupt);
        }
    }
}
