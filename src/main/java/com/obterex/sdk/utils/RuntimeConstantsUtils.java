package com.obterex.sdk.utils;

import com.lorlabex.tools.JsonUtil;
import com.obterex.sdk.ObterexSdk;

import java.util.Locale;

/**
 * The environment the game started the SDK in ("sandbox" or "production") and the endpoints and
 * config version that the SDK's default config (ObterexSdk.defaultConfigString) names.
 */
public class RuntimeConstantsUtils {
    private static String environment;

    public static void setEnvironment(String env) {
        environment = env;
    }

    public static String getEnvironment() {
        return environment;
    }

    public static boolean isProduction() {
        return !"sandbox".equals(environment);
    }

    public static String getConfigVersion() {
        return JsonUtil.buildJSONObject(ObterexSdk.defaultConfigString).optString("config_version", "2.0");
    }

    public static String getConfigEndpoint() {
        return JsonUtil.buildJSONObject(ObterexSdk.defaultConfigString).optString("config_endpoint");
    }

    /** The device's language, as "en". */
    public static String getLanguageCode() {
        return Locale.getDefault().getLanguage();
    }
}
