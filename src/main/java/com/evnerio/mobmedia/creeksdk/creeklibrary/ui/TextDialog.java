/*
 * A title-less Dialog built in code as a vertical, horizontally centred column of title, text and
 * button, padded on all sides. Subclasses reach the three TextViews directly. showText fills the
 * title and text and opens the dialog, hiding the title when it is null. The button shows the
 * localized confirm label and only dismisses.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LanguageUtils;

/**
 * The live room's notices: an optional title, a text and one button that closes the notice.
 */
class TextDialog extends Dialog {
    protected final TextView titleView;
    protected final TextView contentView;
    protected final TextView buttonView;

    TextDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        // Converts 16 dp to pixels by display density: at density 3.0 that is 48 px. The button
        // gets half of that, 24 px, top and bottom.
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        root.setPadding(pad, pad, pad, pad);
        titleView = new TextView(context);
        contentView = new TextView(context);
        buttonView = new TextView(context);
        buttonView.setPadding(pad, pad / 2, pad, pad / 2);
        buttonView.setText(LanguageUtils.getInstance().getString("gss_gift_input_dlg_confirm"));
        buttonView.setOnClickListener(v -> dismiss());
        root.addView(titleView);
        root.addView(contentView);
        root.addView(buttonView);
        setContentView(root);
    }

    void showText(String title, String content) {
        titleView.setText(title);
        titleView.setVisibility(title == null ? TextView.GONE : TextView.VISIBLE);
        contentView.setText(content);
        show();
    }
}
