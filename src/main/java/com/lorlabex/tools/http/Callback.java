package com.lorlabex.tools.http;

/**
 * The result of a KGRequest: onResponse for a 200 reply, onError for any other status (its body
 * can still be read), for a 200 reply whose body broke off while it was read for the UI thread, or
 * for a request that got no reply (code -1).
 */
public interface Callback {
    void onResponse(KGResponse response);

    void onError(KGResponse response);
}
