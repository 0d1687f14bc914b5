/*
 * Each window keeps its id as windowId; showWindow passes one to BaseWindow.createWindowById.
 */
package com.obterex.sdk.account.views;

/** The account windows. */
public enum WindowId {
    MainLogin,
    EmailLogin,
    Register,
    BindAccount,
    BindAccountWithEmail,
    ResetPassword,
    ChangePassword,
    SwitchAccount,
    UserCenter,
    SwitchToBoundAccount,
    AccountMismatch
}
