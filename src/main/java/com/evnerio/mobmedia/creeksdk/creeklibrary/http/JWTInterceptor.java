package com.evnerio.mobmedia.creeksdk.creeklibrary.http;

import android.content.Context;

import com.evnerio.mobmedia.creeksdk.creeklibrary.GSSLib;

import java.util.HashMap;
import java.util.Map;

/**
 * The viewer's JWT (the session's access token) as the headers a page that is loaded directly
 * (not through the bridge) needs.
 */
public class JWTInterceptor {
    public static Map<String, String> getAdditionalHttpHeaders(Context context) {
        Map<String, String> headers = new HashMap<>();
        String token = GSSLib.getAccessToken();
        if (token != null) {
            headers.put("Authorization", token);
        }
        return headers;
    }
}
