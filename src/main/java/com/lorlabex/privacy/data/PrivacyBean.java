package com.lorlabex.privacy.data;

import org.json.JSONObject;

/**
 * One agreement the privacy server names: its key (TERMS_OF_USE ...), the text shown for it, and
 * the page it opens.
 */
public class PrivacyBean {
    private final String key;
    private final String value;
    private final String link;

    public PrivacyBean(JSONObject json) {
        key = json.optString("key");
        value = json.optString("value");
        link = json.optString("link");
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public String getLink() {
        return link;
    }
}
