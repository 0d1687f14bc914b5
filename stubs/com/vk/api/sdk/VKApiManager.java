/*
 * Stand-in for the VK SDK's API manager: calls a method of VK's HTTP API (GET <host>/method/<name>
 * with v and access_token) and hands the body to the parser; an "error" answer is a VKApiException.
 */
package com.vk.api.sdk;

import com.vk.api.sdk.exceptions.VKApiException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each call is one blocking GET that carries only v and access_token, with an absent token sent
 * empty; VK's own manager also sends the method's arguments.
 */
public class VKApiManager {
    private final VKApiConfig config;
    private String accessToken;

    VKApiManager(VKApiConfig config) {
        this.config = config;
    }

    void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public VKApiConfig getConfig() {
        return config;
    }

    public <T> T execute(VKMethodCall call, VKApiResponseParser<T> parser) throws InterruptedException, IOException, VKApiException {
        URL url = new URL(config.getApiHost() + "/method/" + call.getMethod() + "?v=" + call.getVersion()
                + "&access_token=" + URLEncoder.encode(accessToken == null ? "" : accessToken, "UTF-8"));
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try (InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream()) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; in != null && (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
            String text = body.toString("UTF-8");
            JSONObject error = new JSONObject(text).optJSONObject("error");
            if (error != null) {
                throw new VKApiException(error.optString("error_msg"));
            }
            return parser.parse(text);
        } catch (JSONException e) {
            throw new VKApiException("bad answer from " + call.getMethod() + ": " + e.getMessage());
        } finally {
            connection.disconnect();
        }
    }
}
