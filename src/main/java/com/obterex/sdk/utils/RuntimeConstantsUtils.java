package com.obterex.sdk.utils;

import com.lorlabex.tools.JsonUtil;
import com.obterex.sdk.marketunion.util.AssetConfig;

import java.util.Locale;

import org.json.JSONObject;

/**
 * The environment the game started the SDK in ("sandbox" or "production") and the config server's
 * endpoint and version that the app's asset FPSDKConfigAndroid.json names.
 */
public class RuntimeConstantsUtils {
    private static final String CONFIG_ASSET = "FPSDKConfigAndroid.json";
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

    /** The English name of a language code, as "English" for "en" or "Chinese" for "zh_CN". */
    public static String getLanguageNameWithLanguageCode(String code) {
        return Locale.forLanguageTag(code.replace('_', '-')).getDisplayLanguage(Locale.ENGLISH);
    }

    /** The English name of the device's language. */
    public static String getLanguageTag() {
        return Locale.getDefault().getDisplayLanguage(Locale.ENGLISH);
    }

    public static String getConfigVersion() {
        return JsonUtil.buildJSONObject(AssetConfig.getAssetsJsonConfig(CONFIG_ASSET)).optString("config_version", "2.0");
    }

    public static String getConfigEndpoint() {
        return JsonUtil.buildJSONObject(AssetConfig.getAssetsJsonConfig(CONFIG_ASSET)).optString("config_endpoint");
    }

    /** The device's language, as "en". */
    public static String getLanguageCode() {
        return Locale.getDefault().getLanguage();
    }

    /** The passport's endpoint for the client's requests: the config set's passport_client_endpoint. */
    public static String getPassportClientEndpoint() {
        JSONObject configSet = ConfigUtils.getConfigSet();
        return configSet == null ? null : configSet.optString("passport_client_endpoint", null);
    }

    /** The passport's endpoint for requests the game server relays: passport_server_endpoint. */
    public static String getPassportServerEndpoint() {
        JSONObject configSet = ConfigUtils.getConfigSet();
        return configSet == null ? null : configSet.optString("passport_server_endpoint", null);
    }
}
