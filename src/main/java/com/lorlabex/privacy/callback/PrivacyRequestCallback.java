/*
 * Callback taking a JSON value and a long version together.
 */
package com.lorlabex.privacy.callback;

import org.json.JSONObject;

public interface PrivacyRequestCallback {
    void callback(JSONObject value, long version);
}
