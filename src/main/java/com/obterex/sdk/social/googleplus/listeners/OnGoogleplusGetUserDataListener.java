package com.obterex.sdk.social.googleplus.listeners;

import com.obterex.sdk.ObterexError;
import com.obterex.sdk.social.SocialUser;

/** The answer of ObterexGoogleplusHelper.getUserData: the signed-in user, or why there is none. */
public interface OnGoogleplusGetUserDataListener {
    void onSuccess(SocialUser user);

    void onError(ObterexError error);
}
