package com.fun.sdk.base.http.interfaces;

import com.fun.sdk.base.exceptions.FunHttpException;
import com.fun.sdk.base.http.FunResponse;

/** onResponse for any answer of the server, onFailure where none came. */
public interface FunCallback {
    void onResponse(FunResponse response);

    void onFailure(FunHttpException exception);
}
