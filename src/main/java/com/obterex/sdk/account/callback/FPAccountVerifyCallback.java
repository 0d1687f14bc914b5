package com.obterex.sdk.account.callback;

import com.obterex.sdk.account.bean.FPUser;

/** The end of a user-center step: the user, or the center's error code (-1: canceled or no answer). */
public interface FPAccountVerifyCallback {
    void onSuccess(FPUser fpUser);

    void onFail(int errCode);
}
