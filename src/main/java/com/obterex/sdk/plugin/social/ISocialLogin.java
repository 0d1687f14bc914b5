package com.obterex.sdk.plugin.social;

import org.json.JSONObject;

/** A social login plugin: its login type, its start with its config, its sign-in and sign-out. */
public interface ISocialLogin {
    int loginType();

    void init(JSONObject data);

    void auth(AuthResultListener listener);

    void logout();
}
