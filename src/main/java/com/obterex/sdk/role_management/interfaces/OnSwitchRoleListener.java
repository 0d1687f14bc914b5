/*
 * Picker events: a role chosen by fpid, or closed without one.
 */
package com.obterex.sdk.role_management.interfaces;

public interface OnSwitchRoleListener {
    void onSwitchRole(long fpid);

    void onCancel();
}
