package com.obterex.sdk.plugin.social;

import org.json.JSONObject;

/** The end of a plugin's sign-in: success, a message for the user, and the platform's user data. */
public interface AuthResultListener {
    void onResult(boolean success, String msg, JSONObject data);
}
