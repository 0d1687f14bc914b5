/*
 * A one-button notice built on the shared message layout: the constructor sets the mismatch text,
 * hides the cancel button and makes OK go back.
 */
package com.obterex.sdk.account.views;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import dw.sdk.account.R;

/** The platform account does not match the one this device logged in with last. */
public class AccountMismatchWindow extends BaseWindow {
    public AccountMismatchWindow() {
        super(WindowManager.inflate(R.layout.fp__account_message), WindowId.AccountMismatch);
        ((TextView) getContentView().findViewById(R.id.fp__account_message_text)).setText(R.string.fp__account_mismatch);
        // With cancel hidden, OK is the only button the user can press.
        getContentView().findViewById(R.id.fp__account_cancel_button).setVisibility(View.GONE);
        onClick(R.id.fp__account_ok_button, v -> back());
    }

    /**
     * Returns true for this notice; it has nothing to fill in, so closing it loses no input.
     */
    @Override
    protected boolean canBeClosedByUser() {
        return true;
    }

    private String text(int id) {
        return ((EditText) getContentView().findViewById(id)).getText().toString();
    }

    private void onClick(int id, View.OnClickListener listener) {
        getContentView().findViewById(id).setOnClickListener(listener);
    }
}
