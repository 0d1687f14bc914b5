/*
 * Shows the current session's fpid and account type, and opens the bind, switch and password
 * windows on top of itself. Close calls back(). Whenever a UserCenter window leaves
 * WindowManager's stack, ObterexAccount.onCloseUserCenter is called.
 */
package com.obterex.sdk.account.views;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.obterex.sdk.account.ObterexAccount;
import com.obterex.sdk.account.ObterexAccountType;

import dw.sdk.account.R;

/** The current account (fpid, type) with binding, switching and the password; the user closes it. */
public class UserCenterWindow extends BaseWindow {
    public UserCenterWindow() {
        super(WindowManager.inflate(R.layout.fp__account_user_center), WindowId.UserCenter);
        // showWindow hides this window and pushes the new one above it; popping that one shows
        // this window again.
        onClick(R.id.fp__account_user_center_bind, v -> WindowManager.getInstance().showWindow(WindowId.BindAccount));
        onClick(R.id.fp__account_user_center_switch, v -> WindowManager.getInstance().showWindow(WindowId.SwitchAccount));
        onClick(R.id.fp__account_user_center_password, v -> WindowManager.getInstance().showWindow(WindowId.ChangePassword));
        onClick(R.id.fp__account_user_center_close, v -> back());
    }

    /**
     * Reads both fields from the current session on each reload, so getSession() must not return
     * null here.
     */
    @Override
    public void reload() {
        ((TextView) getContentView().findViewById(R.id.fp__account_user_center_fpid)).setText(ObterexAccount.getInstance().getSession().getFpid());
        // A null account type is shown as an empty string rather than a type name.
        ObterexAccountType type = ObterexAccount.getInstance().getSession().getAccountType();
        ((TextView) getContentView().findViewById(R.id.fp__account_user_center_type)).setText(type == null ? "" : type.name());
    }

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
