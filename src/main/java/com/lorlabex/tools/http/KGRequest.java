package com.lorlabex.tools.http;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One HTTP request, built fluently. start() sends it on a background thread,
 * startOnCurrentThread() sends it on the calling thread and returns when it is done. The callback
 * runs on the UI thread unless backOnThread() is set, in which case it runs on the thread that sent
 * the request. A failed request (no reply or a status other than 200) is sent again up to
 * retryCount times, retryInterval ms apart, before the callback hears of it.
 */
public class KGRequest {
    String url;
    KGRequestBody body;
    boolean post;
    /** URL-encodes the names and values put in a GET's query; a POST form is always encoded. */
    boolean encode;
    final Map<String, String> headers = new LinkedHashMap<>();
    Callback callback;
    boolean backOnThread;
    int retryCount;
    long retryInterval = 1000;
    long timeout = 15 * 1000;

    public KGRequest url(String url) {
        this.url = url;
        return this;
    }

    /** The URL as given, without the query that a GET adds from its body. */
    public String url() {
        return url;
    }

    public KGRequest body(KGRequestBody body) {
        this.body = body;
        return this;
    }

    public KGRequest get() {
        this.post = false;
        return this;
    }

    public KGRequest post() {
        this.post = true;
        return this;
    }

    public KGRequest encode() {
        this.encode = true;
        return this;
    }

    public KGRequest addHeader(String name, String value) {
        headers.put(name, value);
        return this;
    }

    public KGRequest callback(Callback callback) {
        this.callback = callback;
        return this;
    }

    public KGRequest backOnThread() {
        this.backOnThread = true;
        return this;
    }

    public KGRequest retryCount(int retryCount) {
        this.retryCount = retryCount;
        return this;
    }

    public KGRequest retryInterval(long retryInterval) {
        this.retryInterval = retryInterval;
        return this;
    }

    /** Connect and read timeout, in ms. */
    public KGRequest timeout(long timeout) {
        this.timeout = timeout;
        return this;
    }

    public void start() {
        KGHttp.add(this);
    }

    public void startOnCurrentThread() {
        KGHttp.execute(this);
    }
}
