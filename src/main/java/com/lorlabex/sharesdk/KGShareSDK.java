package com.lorlabex.sharesdk;

import com.lorlabex.tools.JsonUtil;
import com.lorlabex.tools.KGLog;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The share SDK: started with the share config (one object per platform, keyed by its name) and
 * the callback that gets its results. The start reports {"action":"init","status":1,"platforms":[...]}
 * with the platforms the config names.
 */
public class KGShareSDK {
    private static final String TAG = "KGShareSDK";
    private static final KGShareSDK instance = new KGShareSDK();

    public static KGShareSDK getInstance() {
        return instance;
    }

    public void initWithConfig(JSONObject config, OnShareSDKCallback callback) {
        JSONArray platforms = new JSONArray();
        for (Iterator<String> keys = config.keys(); keys.hasNext(); ) {
            platforms.put(keys.next());
        }
        KGLog.i(TAG, "[KGShareSDK|initWithConfig] platforms: ", platforms);
        JSONObject result = JsonUtil.put("action", "init");
        JsonUtil.put(result, "status", 1);
        callback.onShareSDKCallback(JsonUtil.put(result, "platforms", platforms));
    }
}
