/*
 * Holds the four strings the strategy client is set up with. Each setter returns this so calls
 * chain, e.g. new InitConfig().setBaseUrl(url).setAppId(id).
 */
package com.obterex.fp.ads.strategy.bean;

/** What the strategy client sends the strategy server: its base URL and the package's attribution. */
public class InitConfig {
    private String baseUrl;
    private String appId;
    private String packageId;
    private String subChannelCode;

    public InitConfig setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
        return this;
    }

    public InitConfig setAppId(String appId) {
        this.appId = appId;
        return this;
    }

    public InitConfig setPackageId(String packageId) {
        this.packageId = packageId;
        return this;
    }

    public InitConfig setSubChannelCode(String subChannelCode) {
        this.subChannelCode = subChannelCode;
        return this;
    }

    /**
     * Null until setBaseUrl is called; nothing here checks or normalises any of the four values.
     */
    public String getBaseUrl() {
        return baseUrl;
    }

    public String getAppId() {
        return appId;
    }

    public String getPackageId() {
        return packageId;
    }

    public String getSubChannelCode() {
        return subChannelCode;
    }
}
