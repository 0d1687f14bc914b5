/*
 * Reuses the shared email form for a new email account: the links and the second password field
 * are hidden, and submit passes the email and password fields to ObterexAccount.register in that
 * order.
 */
package com.obterex.sdk.account.views;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.obterex.sdk.account.ObterexAccount;

import dw.sdk.account.R;

/** A new email account. */
public class RegisterWindow extends BaseWindow {
    public RegisterWindow() {
        super(WindowManager.inflate(R.layout.fp__account_email_form), WindowId.Register);
        hideLinks(getContentView());
        getContentView().findViewById(R.id.fp__account_new_password).setVisibility(View.GONE);
        ((TextView) getContentView().findViewById(R.id.fp__account_submit_button)).setText(R.string.fp__account_register);
        onClick(R.id.fp__account_submit_button, v -> ObterexAccount.getInstance().register(text(R.id.fp__account_email), text(R.id.fp__account_password)));
    }

    /**
     * Shared with the bind, change-password and reset windows, which reuse the email layout but
     * have no use for the links to register or reset a password.
     */
    static void hideLinks(View view) {
        view.findViewById(R.id.fp__account_register_link).setVisibility(View.GONE);
        view.findViewById(R.id.fp__account_forgot_link).setVisibility(View.GONE);
    }

    private String text(int id) {
        return ((EditText) getContentView().findViewById(id)).getText().toString();
    }

    private void onClick(int id, View.OnClickListener listener) {
        getContentView().findViewById(id).setOnClickListener(listener);
    }
}
