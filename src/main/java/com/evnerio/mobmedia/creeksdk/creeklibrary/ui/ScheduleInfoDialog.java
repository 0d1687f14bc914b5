package com.evnerio.mobmedia.creeksdk.creeklibrary.ui;

import android.content.Context;

import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LanguageUtils;

/**
 * After the viewer's first follow: the viewer will be told when the streamer goes live.
 */
public class ScheduleInfoDialog extends TextDialog {
    public ScheduleInfoDialog(Context context) {
        super(context);
        titleView.setText(LanguageUtils.getInstance().getString("gss_res_guide_followed_string"));
        contentView.setText(LanguageUtils.getInstance().getString("gss_res_guide_warning_text"));
    }
}
