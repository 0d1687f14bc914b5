package com.obterex.sdk.account.dwcn;

import com.obterex.sdk.account.views.WindowManager;
import com.lorlabex.tools.KGLog;

/**
 * The account windows' manager: a login flow that has ended (a login, or a multi-account answer
 * that the game takes over) closes the login windows still on screen.
 */
public final class AccountManager {
    public static final AccountManager INSTANCE = new AccountManager();

    private AccountManager() {
    }

    public void loginFinish() {
        KGLog.i("sdk-log-account", "[AccountManager|loginFinish] close the login windows");
        WindowManager.getInstance().closeAll();
    }
}
