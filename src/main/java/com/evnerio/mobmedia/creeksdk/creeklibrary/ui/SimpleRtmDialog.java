package com.evnerio.mobmedia.creeksdk.creeklibrary.ui;

import android.content.Context;

/**
 * A dialog the server pushes over RTM: its text and its button's text.
 */
public class SimpleRtmDialog extends TextDialog {
    public SimpleRtmDialog(Context context) {
        super(context);
    }

    public void initDialog(String content, String buttonText) {
        titleView.setVisibility(android.view.View.GONE);
        contentView.setText(content);
        buttonView.setText(buttonText);
    }
}
