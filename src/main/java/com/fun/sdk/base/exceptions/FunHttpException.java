package com.fun.sdk.base.exceptions;

import com.fun.sdk.base.http.FunRequest;

/** A request that got no reply: its httpCode is -1 and its body "". */
public class FunHttpException extends Exception {
    private final FunRequest request;
    private final int httpCode;
    private final String body;

    public FunHttpException(FunRequest request, int httpCode, String body, String message) {
        super(message);
        this.request = request;
        this.httpCode = httpCode;
        this.body = body;
    }

    public int httpCode() {
        return httpCode;
    }

    public String bodyString() {
        return body;
    }

    /** The request and what went wrong, for the log. */
    public String httpInfo() {
        return request.method() + " " + request.url() + " code: " + httpCode + " error: " + getMessage();
    }
}
