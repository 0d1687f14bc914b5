/*
 * Copies a FunRequest's URL, body, headers and thread flag onto a KGRequest, starts it and maps
 * its callbacks onto FunCallback. Every reply with a status, error statuses included, reaches
 * onResponse as a FunResponse. Only a code of -1 reaches onFailure.
 */
package com.fun.sdk.base.http.helper;

import com.fun.sdk.base.exceptions.FunHttpException;
import com.fun.sdk.base.http.FunRequest;
import com.fun.sdk.base.http.FunResponse;
import com.fun.sdk.base.http.interfaces.FunCallback;
import com.lorlabex.tools.http.Callback;
import com.lorlabex.tools.http.KGRequest;
import com.lorlabex.tools.http.KGResponse;

import java.util.Map;

/** Sends FunRequests as KGRequests, on a background thread. */
public final class FunHttpHelper {

    public static void send(FunRequest request, FunCallback callback) {
        KGRequest kgRequest = new KGRequest().url(request.url());
        // A body switches the KGRequest to POST, matching FunRequest.method().
        if (request.body() != null) {
            kgRequest.post().body(request.body());
        }
        for (Map.Entry<String, String> header : request.headers().entrySet()) {
            kgRequest.addHeader(header.getKey(), header.getValue());
        }
        // Without toUIThread the KGRequest is told backOnThread.
        if (!request.isToUIThread()) {
            kgRequest.backOnThread();
        }
        kgRequest.callback(new Callback() {
            @Override
            public void onResponse(KGResponse response) {
                // Code, status message and body text are copied as they came; the caller checks
                // isSuccessful.
                callback.onResponse(new FunResponse(response.code(), response.message(), response.string()));
            }

            // Any status but 200 is still a reply; only a request without one (-1) fails.
            @Override
            public void onError(KGResponse response) {
                if (response.code() == -1) {
                    // The exception takes an empty body and KGResponse's message, as
                    // FunHttpException.httpInfo reports.
                    callback.onFailure(new FunHttpException(request, -1, "", response.message()));
                } else {
                    onResponse(response);
                }
            }
        }).start();
    }
}
