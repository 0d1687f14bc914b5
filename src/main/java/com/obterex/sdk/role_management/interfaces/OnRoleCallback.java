package com.obterex.sdk.role_management.interfaces;

import com.obterex.sdk.role_management.bean.FPUser;

/** The role manager's end: another account wanted, a role picked (its fpid), or closed. */
public interface OnRoleCallback {
    void onSwitchAccount();

    void onSwitchRole(long fpid, FPUser fpUser);

    void onCancel();
}
