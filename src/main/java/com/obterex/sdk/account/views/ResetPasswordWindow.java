/*
 * Reuses the shared email form with only the email field left: both links and both password fields
 * are hidden, and submit passes the typed email to ObterexAccount.resetPassword.
 */
package com.obterex.sdk.account.views;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.obterex.sdk.account.ObterexAccount;

import dw.sdk.account.R;

/** The email to send the password reset to. */
public class ResetPasswordWindow extends BaseWindow {
    public ResetPasswordWindow() {
        super(WindowManager.inflate(R.layout.fp__account_email_form), WindowId.ResetPassword);
        RegisterWindow.hideLinks(getContentView());
        // Both password fields are hidden because a reset asks only for the address; the email is
        // read when submit is pressed, so an empty field is sent as an empty string.
        getContentView().findViewById(R.id.fp__account_password).setVisibility(View.GONE);
        getContentView().findViewById(R.id.fp__account_new_password).setVisibility(View.GONE);
        ((TextView) getContentView().findViewById(R.id.fp__account_submit_button)).setText(R.string.fp__account_reset_password);
        onClick(R.id.fp__account_submit_button, v -> ObterexAccount.getInstance().resetPassword(text(R.id.fp__account_email)));
    }

    private String text(int id) {
        return ((EditText) getContentView().findViewById(id)).getText().toString();
    }

    private void onClick(int id, View.OnClickListener listener) {
        getContentView().findViewById(id).setOnClickListener(listener);
    }
}
