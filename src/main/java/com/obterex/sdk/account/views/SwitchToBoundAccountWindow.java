/*
 * Shows the shared message layout with a fixed text saying the platform is bound to another
 * account. OK switches to that bound account and Cancel goes back.
 */
package com.obterex.sdk.account.views;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.obterex.sdk.account.ObterexAccount;

import dw.sdk.account.R;

/** The platform is bound to another account: switch to that one, or stay. */
public class SwitchToBoundAccountWindow extends BaseWindow {
    public SwitchToBoundAccountWindow() {
        super(WindowManager.inflate(R.layout.fp__account_message), WindowId.SwitchToBoundAccount);
        ((TextView) getContentView().findViewById(R.id.fp__account_message_text)).setText(R.string.fp__account_switch_to_bound);
        // The switch is handed to ObterexAccount alone; this listener does not leave the window or
        // pop the stack itself.
        onClick(R.id.fp__account_ok_button, v -> ObterexAccount.getInstance().switchToBoundAccount());
        // Cancel changes no account and only leaves through BaseWindow's back().
        onClick(R.id.fp__account_cancel_button, v -> back());
    }

    private String text(int id) {
        return ((EditText) getContentView().findViewById(id)).getText().toString();
    }

    private void onClick(int id, View.OnClickListener listener) {
        getContentView().findViewById(id).setOnClickListener(listener);
    }
}
