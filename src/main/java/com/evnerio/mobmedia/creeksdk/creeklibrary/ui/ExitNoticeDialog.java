package com.evnerio.mobmedia.creeksdk.creeklibrary.ui;

import android.content.Context;
import android.view.View;

import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LanguageUtils;

/**
 * Live streaming is not available (the channel shut, the service failed): the reason, and a
 * button to leave.
 */
public class ExitNoticeDialog extends TextDialog {
    public ExitNoticeDialog(Context context) {
        super(context);
        setCancelable(false);
        titleView.setVisibility(View.GONE);
        contentView.setText(LanguageUtils.getInstance().getString("gss_res_exit_dialog_not_available"));
    }

    public void setExitClickListener(View.OnClickListener listener) {
        buttonView.setOnClickListener(listener);
    }

    public void updateNotAvailableText(String text) {
        contentView.setText(text);
    }
}
