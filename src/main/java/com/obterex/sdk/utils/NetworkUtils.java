package com.obterex.sdk.utils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.lorlabex.tools.KGTools;

/** The SDK's one Volley queue, made with the application's context at the first request. */
public class NetworkUtils {
    private static RequestQueue requestQueue;

    public static synchronized void add(Request<?> request) {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(KGTools.getAppContext());
        }
        requestQueue.add(request);
    }
}
