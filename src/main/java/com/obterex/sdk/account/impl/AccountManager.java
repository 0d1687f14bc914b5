package com.obterex.sdk.account.impl;

import com.obterex.sdk.account.bean.FPUser;
import com.obterex.sdk.utils.LocalStorageUtils;
import com.lorlabex.tools.JsonUtil;

/**
 * Holds the user center's current user, kept in local storage so that a restart finds its
 * session again.
 */
public class AccountManager {
    private static final String KEY_FP_USER = "fp_account_user";
    private static AccountManager instance;
    private FPUser fpUser;

    public static synchronized AccountManager getInstance() {
        if (instance == null) {
            instance = new AccountManager();
        }
        return instance;
    }

    private AccountManager() {
        String stored = LocalStorageUtils.retrieve(KEY_FP_USER, null);
        if (stored != null) {
            fpUser = FPUser.fromJson(JsonUtil.buildJSONObject(stored));
        }
    }

    public FPUser getFpUser() {
        return fpUser;
    }

    /** A null user forgets the stored one. */
    public void setFpUser(FPUser user) {
        fpUser = user;
        if (user == null) {
            LocalStorageUtils.wipe(KEY_FP_USER);
        } else {
            LocalStorageUtils.save(KEY_FP_USER, user.toJson().toString());
        }
    }
}
