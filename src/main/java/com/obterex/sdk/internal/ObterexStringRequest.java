package com.obterex.sdk.internal;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.Map;

/**
 * A Volley request of the SDK that reads text back; params, where given, are sent as the form of a
 * POST.
 */
public class ObterexStringRequest extends StringRequest {
    private final Map<String, String> params;

    public ObterexStringRequest(int method, String url, Map<String, String> params,
                                Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
        this.params = params;
    }

    @Override
    protected Map<String, String> getParams() {
        return params;
    }

    /** Waits this long for each try, with Volley's default retries. */
    public void setTimeoutMillis(int timeoutMillis) {
        setRetryPolicy(new DefaultRetryPolicy(timeoutMillis, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }
}
