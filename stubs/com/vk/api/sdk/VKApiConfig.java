/*
 * Stand-in for the VK SDK's API config: the API version, and the API's base URL, which a run
 * points at this machine with setApiHost (VK's own is https://api.vk.com).
 */
package com.vk.api.sdk;

public class VKApiConfig {
    public static final String DEFAULT_API_VERSION = "5.131";

    private static String apiHost = "https://api.vk.com";

    public static void setApiHost(String baseUrl) {
        apiHost = baseUrl;
    }

    public String getApiHost() {
        return apiHost;
    }

    public String getVersion() {
        return DEFAULT_API_VERSION;
    }
}
