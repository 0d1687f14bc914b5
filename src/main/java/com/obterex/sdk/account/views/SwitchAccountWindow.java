/*
 * Wires the five buttons of the main login layout to ObterexAccount.switchAccount. Each button
 * passes its own account type and true, and nothing else in the window reacts to input, so
 * choosing a button is the whole effect of this window. Because the layout is shared, each id
 * below must exist in it.
 */
package com.obterex.sdk.account.views;

import android.view.View;
import android.widget.EditText;

import com.obterex.sdk.account.ObterexAccount;
import com.obterex.sdk.account.ObterexAccountType;

import dw.sdk.account.R;

/** Leaves the current account for a new guest one, an email or a platform account. */
public class SwitchAccountWindow extends BaseWindow {
    public SwitchAccountWindow() {
        super(WindowManager.inflate(R.layout.fp__account_main_login), WindowId.SwitchAccount);
        // Express is the type behind the guest button.
        onClick(R.id.fp__account_guest_button, v -> ObterexAccount.getInstance().switchAccount(ObterexAccountType.Express, true));
        onClick(R.id.fp__account_email_button, v -> ObterexAccount.getInstance().switchAccount(ObterexAccountType.Email, true));
        onClick(R.id.fp__account_facebook_button, v -> ObterexAccount.getInstance().switchAccount(ObterexAccountType.Facebook, true));
        onClick(R.id.fp__account_google_button, v -> ObterexAccount.getInstance().switchAccount(ObterexAccountType.GooglePlus, true));
        onClick(R.id.fp__account_lorlabex_button, v -> ObterexAccount.getInstance().switchAccount(ObterexAccountType.LorlaBex, true));
    }

    private String text(int id) {
        return ((EditText) getContentView().findViewById(id)).getText().toString();
    }

    /**
     * findViewById returns null for an id missing from the inflated layout, so setOnClickListener
     * would throw inside the constructor.
     */
    private void onClick(int id, View.OnClickListener listener) {
        getContentView().findViewById(id).setOnClickListener(listener);
    }
}
