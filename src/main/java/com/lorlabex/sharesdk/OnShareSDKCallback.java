package com.lorlabex.sharesdk;

import org.json.JSONObject;

/** Where KGShareSDK reports its results (the start, each share) as JSON. */
public interface OnShareSDKCallback {
    void onShareSDKCallback(JSONObject result);
}
