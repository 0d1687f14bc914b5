package com.evnerio.mobmedia.creeksdk.creeklibrary.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LanguageUtils;

/**
 * The live room's settings over the player: a tap on its container (outside the panel) goes to
 * the container listener, which closes it.
 */
public class SettingsDialog extends Dialog {
    private final FrameLayout container;

    public SettingsDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        container = new FrameLayout(context);
        TextView title = new TextView(context);
        title.setText(LanguageUtils.getInstance().getString("gss_res_live_setting_title"));
        container.addView(title);
        setContentView(container);
    }

    public void setOnContainerClickListener(View.OnClickListener listener) {
        container.setOnClickListener(listener);
    }
}
