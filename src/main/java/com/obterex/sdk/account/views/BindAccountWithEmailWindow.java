/*
 * Reuses the shared email form to bind an email and password to the current account. The register
 * and forgot links and the new-password field are hidden, the submit button is relabelled, and a
 * click passes the two fields to ObterexAccount.bind with the Email type.
 */
package com.obterex.sdk.account.views;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.obterex.sdk.account.ObterexAccount;
import com.obterex.sdk.account.ObterexAccountType;

import dw.sdk.account.R;

import java.util.HashMap;
import java.util.Map;

/** Binds an email and password to the current account. */
public class BindAccountWithEmailWindow extends BaseWindow {
    public BindAccountWithEmailWindow() {
        super(WindowManager.inflate(R.layout.fp__account_email_form), WindowId.BindAccountWithEmail);
        RegisterWindow.hideLinks(getContentView());
        getContentView().findViewById(R.id.fp__account_new_password).setVisibility(View.GONE);
        ((TextView) getContentView().findViewById(R.id.fp__account_submit_button)).setText(R.string.fp__account_bind);
        onClick(R.id.fp__account_submit_button, v -> {
            // A new map is built on each click from the fields as they read at that moment; an
            // empty field gives an empty string, not null.
            Map<String, String> data = new HashMap<>();
            data.put("email", text(R.id.fp__account_email));
            data.put("password", text(R.id.fp__account_password));
            ObterexAccount.getInstance().bind(ObterexAccountType.Email, data);
        });
    }

    private String text(int id) {
        return ((EditText) getContentView().findViewById(id)).getText().toString();
    }

    private void onClick(int id, View.OnClickListener listener) {
        getContentView().findViewById(id).setOnClickListener(listener);
    }
}
