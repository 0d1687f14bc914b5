/*
 * A non-cancelable Dialog inflated from a layout. showDialog sets the content and button text just
 * before opening it. The button dismisses the dialog first and then calls the optional
 * WarningListener.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.evnerio.mobmedia.creeksdk.creeklibrary.R;

/**
 * A warning with one button; the button closes the dialog and tells the listener.
 */
public class WarningDialog extends Dialog {

    public interface WarningListener {
        void onConfirm();
    }

    private WarningListener mListener;
    private final TextView mContent;
    private final TextView mButton;

    public WarningDialog(Context context) {
        super(context);
        setContentView(R.layout.gss_res_warning_dialog_layout);
        // With cancel turned off, the back key and outside taps do not close the dialog, so the
        // listener is reached through the button.
        setCancelable(false);
        mContent = findViewById(R.id.tv_warning_content);
        mButton = findViewById(R.id.tv_warning_button);
        mButton.setOnClickListener(v -> {
            dismiss();
            if (mListener != null) {
                mListener.onConfirm();
            }
        });
    }

    public void setWarningListener(WarningListener listener) {
        mListener = listener;
    }

    public void showDialog(String content, String button) {
        mContent.setText(content);
        mButton.setText(button);
        show();
    }
}
