/*
 * Reuses the shared email form to change the email account's password: the email field and both
 * links are hidden, which leaves the old and new password fields for the submit button.
 */
package com.obterex.sdk.account.views;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.obterex.sdk.account.ObterexAccount;

import dw.sdk.account.R;

/** The email account's password, old and new. */
public class ChangePasswordWindow extends BaseWindow {
    public ChangePasswordWindow() {
        super(WindowManager.inflate(R.layout.fp__account_email_form), WindowId.ChangePassword);
        RegisterWindow.hideLinks(getContentView());
        getContentView().findViewById(R.id.fp__account_email).setVisibility(View.GONE);
        ((TextView) getContentView().findViewById(R.id.fp__account_submit_button)).setText(R.string.fp__account_change_password);
        // The argument order matters: fp__account_password is the old password and
        // fp__account_new_password is the new one, and both are read when the button is pressed.
        onClick(R.id.fp__account_submit_button, v -> ObterexAccount.getInstance().changePassword(text(R.id.fp__account_password), text(R.id.fp__account_new_password)));
    }

    private String text(int id) {
        return ((EditText) getContentView().findViewById(id)).getText().toString();
    }

    private void onClick(int id, View.OnClickListener listener) {
        getContentView().findViewById(id).setOnClickListener(listener);
    }
}
