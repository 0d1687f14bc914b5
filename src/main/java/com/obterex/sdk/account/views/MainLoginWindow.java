/*
 * The first login window, where each button starts one way in: guest creates a new Express
 * account, email moves on to the EmailLoginWindow, and Facebook, Google and LorlaBex call
 * ObterexAccount.login with only the account type.
 */
package com.obterex.sdk.account.views;

import android.view.View;
import android.widget.EditText;

import com.obterex.sdk.account.ObterexAccount;
import com.obterex.sdk.account.ObterexAccountType;

import dw.sdk.account.R;

/** The first login window: guest, email, or a platform. The game can't close it: it must log in. */
public class MainLoginWindow extends BaseWindow {
    public MainLoginWindow() {
        super(WindowManager.inflate(R.layout.fp__account_main_login), WindowId.MainLogin);
        onClick(R.id.fp__account_guest_button, v -> ObterexAccount.getInstance().createNewExpressAccount());
        // Email needs credentials first, so this button opens the next window instead of logging
        // in.
        onClick(R.id.fp__account_email_button, v -> WindowManager.getInstance().showWindow(WindowId.EmailLogin));
        // Platform logins pass only the type, with no data map, unlike the email form.
        onClick(R.id.fp__account_facebook_button, v -> ObterexAccount.getInstance().login(ObterexAccountType.Facebook));
        onClick(R.id.fp__account_google_button, v -> ObterexAccount.getInstance().login(ObterexAccountType.GooglePlus));
        onClick(R.id.fp__account_lorlabex_button, v -> ObterexAccount.getInstance().login(ObterexAccountType.LorlaBex));
    }

    private String text(int id) {
        return ((EditText) getContentView().findViewById(id)).getText().toString();
    }

    private void onClick(int id, View.OnClickListener listener) {
        getContentView().findViewById(id).setOnClickListener(listener);
    }
}
