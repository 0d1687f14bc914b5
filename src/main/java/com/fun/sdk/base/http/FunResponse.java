package com.fun.sdk.base.http;

import com.lorlabex.tools.JsonUtil;

import org.json.JSONObject;

/** A response as it came, whatever its status. */
public final class FunResponse {
    private final int httpCode;
    private final String msg;
    private final String body;

    public FunResponse(int httpCode, String msg, String body) {
        this.httpCode = httpCode;
        this.msg = msg;
        this.body = body;
    }

    /** A 2xx status. */
    public boolean isSuccessful() {
        return httpCode >= 200 && httpCode < 300;
    }

    public int httpCode() {
        return httpCode;
    }

    /** The status line's message. */
    public String msg() {
        return msg;
    }

    public String bodyString() {
        return body;
    }

    /** The body as JSON; a body that is none gives an empty object. */
    public JSONObject bodyJson() {
        return JsonUtil.buildJSONObject(body);
    }
}
