package com.obterex.sdk.utils;

import android.text.TextUtils;

import com.fun.sdk.base.utils.FunChannelReader;
import com.lorlabex.tools.JsonUtil;
import com.obterex.sdk.ObterexSdk;

import org.json.JSONObject;

/**
 * The attribution of the package, which the passport requests carry as "app_info": the JSON text
 * {"app_id", "package_id", "sub_channel_code"} of the game's BI app, its package and the
 * sub-channel the package was built for.
 */
public class FunAttributionUtil {

    /** "" where the package names no sub-channel, so there is nothing to attribute. */
    public static String getFunAttributionConfig() {
        String subChannelCode = FunChannelReader.getSubChannelCode();
        if (TextUtils.isEmpty(subChannelCode)) {
            return "";
        }
        JSONObject config = JsonUtil.put("app_id", ObterexSdk.biAppTag);
        JsonUtil.put(config, "package_id", ContextUtils.getDomain());
        JsonUtil.put(config, "sub_channel_code", subChannelCode);
        return config.toString();
    }
}
