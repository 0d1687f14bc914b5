package com.lorlabex.privacy;

import com.lorlabex.privacy.data.PrivacyBean;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The privacy server, game, player and language a flow runs for, and the privacy items
 * (agreements) that the server named, by key (TERMS_OF_USE, PRIVACY_POLICY ...).
 */
public class KGConfig {
    private final String baseUrl;
    private final String gameId;
    private final String fpid;
    private final String lang;
    private String pkgChannel = "";
    private int uiMode;
    private final Map<String, PrivacyBean> privacyBeans = new HashMap<>();

    public KGConfig() {
        this("", "", "", "");
    }

    public KGConfig(String baseUrl, String gameId, String fpid, String lang) {
        this.baseUrl = baseUrl;
        this.gameId = gameId;
        this.fpid = fpid;
        this.lang = lang;
    }

    public void setPkgChannel(String pkgChannel) {
        this.pkgChannel = pkgChannel;
    }

    public void setUiMode(int uiMode) {
        this.uiMode = uiMode;
    }

    public String getLang() {
        return lang;
    }

    /**
     * Adds the items of a server list to those known; null adds none.
     */
    public void updatePrivacyBean(JSONArray array) {
        if (array == null) {
            return;
        }
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item != null) {
                PrivacyBean bean = new PrivacyBean(item);
                privacyBeans.put(bean.getKey(), bean);
            }
        }
    }

    public PrivacyBean getPrivacyBean(String key) {
        return privacyBeans.get(key);
    }
}
