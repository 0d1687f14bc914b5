/*
 * Chainable holder of the role server settings given to FunRole.init. Each setter returns this, so
 * a Config can be filled in one expression. RoleManagementApi reads the server URL, app id,
 * secret, language and package channel from it.
 */
package com.obterex.sdk.role_management.bean;

/** The role server's settings, the same as the user center's. */
public class Config {
    /**
     * Base address with no trailing slash, since "/role/list" is appended to it directly.
     */
    private String serverUrl;
    private String appId;
    /**
     * Key for the HMAC-SHA256 signature of each request body; the secret itself is never put in
     * the request.
     */
    private String appSecret;
    private String apiKey;
    private String apiIv;
    /**
     * Sent as "lang" in the role list request.
     */
    private String lang;
    /**
     * Sent as "pkg_channel" in the role list request.
     */
    private String pkgChannel;

    public Config setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
        return this;
    }

    public Config setAppId(String appId) {
        this.appId = appId;
        return this;
    }

    public Config setAppSecret(String appSecret) {
        this.appSecret = appSecret;
        return this;
    }

    public Config setApiKey(String apiKey) {
        this.apiKey = apiKey;
        return this;
    }

    public Config setApiIv(String apiIv) {
        this.apiIv = apiIv;
        return this;
    }

    public Config setLang(String lang) {
        this.lang = lang;
        return this;
    }

    public Config setPkgChannel(String pkgChannel) {
        this.pkgChannel = pkgChannel;
        return this;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppSecret() {
        return appSecret;
    }

    public String getLang() {
        return lang;
    }

    public String getPkgChannel() {
        return pkgChannel;
    }
}
