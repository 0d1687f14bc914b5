/*
 * A view that starts hidden and holds a message line and two buttons. show stores a type and a
 * payment flag, sets the message to a localized balance string followed by the cost, and makes the
 * view visible. Either button hides the view first and then passes the stored type to the listener
 * set through setInsufficientDialogListener. Confirm also passes the flag. Nothing is reported
 * when no listener is set.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LanguageUtils;

/**
 * The gift panel's notice that the balance doesn't cover a send: what is short and what it costs,
 * with a button to get more (confirm) and one to close (cancel); both tell the listener the type.
 */
public class InsufficientDialog extends LinearLayout {
    /**
     * Both callbacks run after the view is already GONE, so a listener that calls show again
     * simply makes it visible again with the new values.
     */
    public interface InsufficientDialogListener {
        void confirmBtnClick(int type, boolean payment);

        void cancelBtnClick(int type);
    }

    private final TextView message;
    private final TextView confirm;
    private final TextView cancel;
    private InsufficientDialogListener listener;
    private int type;
    private boolean payment;

    public InsufficientDialog(Context context) {
        this(context, null);
    }

    public InsufficientDialog(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        message = new TextView(context);
        confirm = new TextView(context);
        cancel = new TextView(context);
        confirm.setText(LanguageUtils.getInstance().getString("gss_gift_input_dlg_confirm"));
        cancel.setText(LanguageUtils.getInstance().getString("gss_res_no_string"));
        addView(message);
        addView(confirm);
        addView(cancel);
        confirm.setOnClickListener(v -> {
            setVisibility(GONE);
            if (listener != null) {
                listener.confirmBtnClick(type, payment);
            }
        });
        cancel.setOnClickListener(v -> {
            setVisibility(GONE);
            if (listener != null) {
                listener.cancelBtnClick(type);
            }
        });
        setVisibility(GONE);
    }

    public void setInsufficientDialogListener(InsufficientDialogListener listener) {
        this.listener = listener;
    }

    public void show(int type, Long cost, boolean payment) {
        this.type = type;
        this.payment = payment;
        // The cost is appended by string concatenation: a cost of 120 gives the localized text
        // plus " (120)", and a null cost prints as " (null)".
        message.setText(LanguageUtils.getInstance().getString("gss_gift_not_enough_balance") + " (" + cost + ")");
        setVisibility(VISIBLE);
    }
}
