/*
 * Overlay shown while playback is paused, with a resume button and a status label that starts
 * hidden. setWaringText(true) shows a network-error message, and setWaringText(false) restores the
 * paused text and hides the label again. The host handles resuming through the click listener it
 * passes to setResumeListener.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evnerio.mobmedia.creeksdk.creeklibrary.R;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LanguageUtils;

public class PlayerPausingView extends LinearLayout {
    private final ImageView mResumeBtn;
    private final TextView pausedTv;

    public PlayerPausingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        View player = inflate(context, R.layout.gss_resplayer_pausing_view_layout, this);
        mResumeBtn = (ImageView) player.findViewById(R.id.player_continue);
        pausedTv = (TextView) player.findViewById(R.id.label_tv);
        pausedTv.setText(LanguageUtils.getInstance().getString("gss_res_live_paused"));
        pausedTv.setVisibility(GONE);
    }

    public void setResumeListener(OnClickListener listener) {
        mResumeBtn.setOnClickListener(listener);
    }

    /**
     * Even when not warning, the label text is reset to the paused string, so it never keeps the
     * error text once hidden.
     */
    public void setWaringText(boolean warning) {
        if (!warning) {
            pausedTv.setText(LanguageUtils.getInstance().getString("gss_res_live_paused"));
            pausedTv.setVisibility(GONE);
        } else {
            pausedTv.setText(LanguageUtils.getInstance().getString("gss_res_network_error"));
            pausedTv.setVisibility(VISIBLE);
        }
    }
}
