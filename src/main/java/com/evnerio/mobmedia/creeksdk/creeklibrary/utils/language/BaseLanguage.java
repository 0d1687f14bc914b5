package com.evnerio.mobmedia.creeksdk.creeklibrary.utils.language;

import java.util.HashMap;
import java.util.Map;

/**
 * The module's texts in English; each other language replaces the texts it has.
 */
public class BaseLanguage {
    protected final Map<String, String> strings = new HashMap<>();

    public BaseLanguage() {
        strings.put("gss_res_network_error", "Network error, please try again later");
        strings.put("gss_res_data_is_null", "No data");
        strings.put("gss_res_authentication_error", "Authentication failed");
        strings.put("gss_res_join_channel_error", "Could not join the channel");
    }

    /** 0 English (and the languages without a Chinese script), 1 simplified Chinese, 2 traditional Chinese. */
    public int getType() {
        return 0;
    }

    public String getLanguage() {
        return "en";
    }

    /** The text of the key; a key without one gives the key itself. */
    public String getString(String key) {
        String text = strings.get(key);
        return text != null ? text : key;
    }
}
