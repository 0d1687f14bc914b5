package com.obterex.sdk.internal;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONObject;

/** A Volley request of the SDK that sends a JSON body (or none) and reads a JSON object back. */
public class ObterexJsonRequest extends JsonObjectRequest {

    public ObterexJsonRequest(int method, String url, JSONObject jsonRequest,
                              Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, jsonRequest, listener, errorListener);
    }
}
