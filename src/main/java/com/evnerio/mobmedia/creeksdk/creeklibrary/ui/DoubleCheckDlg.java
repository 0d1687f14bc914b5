/*
 * Builds a message row with confirm and cancel texts in a LinearLayout that works as a dialog by
 * switching its visibility. It starts hidden, show fills in the message and reveals it, and either
 * button hides it again. Only confirm reaches the listener.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LanguageUtils;

/**
 * The silver exchange's confirmation: what is paid and what is got; confirm goes to the listener.
 */
public class DoubleCheckDlg extends LinearLayout {
    public interface DoubleCheckDialogListener {
        void onConfirm();
    }

    private final TextView message;
    private DoubleCheckDialogListener listener;

    public DoubleCheckDlg(Context context) {
        this(context, null);
    }

    public DoubleCheckDlg(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        message = new TextView(context);
        TextView confirm = new TextView(context);
        confirm.setText(LanguageUtils.getInstance().getString("gss_gift_input_dlg_confirm"));
        TextView cancel = new TextView(context);
        cancel.setText(LanguageUtils.getInstance().getString("gss_res_no_string"));
        addView(message);
        addView(confirm);
        addView(cancel);
        // Hides itself before calling the listener, so a listener that calls show again leaves the
        // view visible.
        confirm.setOnClickListener(v -> {
            setVisibility(GONE);
            if (listener != null) {
                listener.onConfirm();
            }
        });
        cancel.setOnClickListener(v -> setVisibility(GONE));
        setVisibility(GONE);
    }

    public void setDoubleCheckDialogListener(DoubleCheckDialogListener listener) {
        this.listener = listener;
    }

    /** Exchanging gold (the game's currency spent) for silver. */
    public void show(Long gold, Long silver) {
        // Formats both amounts joined by an arrow; gold 100 and silver 500 read "100 → 500".
        message.setText(gold + " → " + silver);
        setVisibility(VISIBLE);
    }
}
