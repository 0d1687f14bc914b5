package com.fun.sdk.base.http;

import com.lorlabex.tools.http.KGJsonBody;

/** A request body: for now only JSON text. */
public final class FunRequestBody extends KGJsonBody {

    public static FunRequestBody createJsonBody(String json) {
        FunRequestBody body = new FunRequestBody();
        body.json(json);
        return body;
    }
}
