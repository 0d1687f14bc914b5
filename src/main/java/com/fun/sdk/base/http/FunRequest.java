/*
 * Holds one HTTP request built by Builder: its URL, optional JSON body, headers in insertion order
 * and whether the reply goes to the UI thread. The method is derived, not stored.
 */
package com.fun.sdk.base.http;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One HTTP request: a GET, or a POST where it has a body. Its callback runs on the thread that
 * did the request, or on the UI thread after toUIThread().
 */
public final class FunRequest {
    private final String url;
    private final FunRequestBody body;
    private final Map<String, String> headers;
    private final boolean toUIThread;

    private FunRequest(Builder builder) {
        url = builder.url;
        body = builder.body;
        headers = builder.headers;
        toUIThread = builder.toUIThread;
    }

    public String url() {
        return url;
    }

    public String method() {
        // The body alone picks the method: any non-null body makes it a POST.
        return body == null ? "GET" : "POST";
    }

    public FunRequestBody body() {
        return body;
    }

    public Map<String, String> headers() {
        return headers;
    }

    public boolean isToUIThread() {
        return toUIThread;
    }

    public static class Builder {
        private String url;
        private FunRequestBody body;
        /**
         * LinkedHashMap keeps the order in which headers were added; adding the same name again
         * replaces the value but keeps its first position.
         */
        private final Map<String, String> headers = new LinkedHashMap<>();
        private boolean toUIThread;

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder post(FunRequestBody body) {
            // Passing null leaves the request a GET.
            this.body = body;
            return this;
        }

        public Builder addHeader(String name, String value) {
            headers.put(name, value);
            return this;
        }

        /**
         * Only sets a flag; FunHttpHelper reads it when it sends.
         */
        public Builder toUIThread() {
            this.toUIThread = true;
            return this;
        }

        public FunRequest build() {
            return new FunRequest(this);
        }
    }
}
