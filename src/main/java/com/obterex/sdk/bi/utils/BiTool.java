package com.obterex.sdk.bi.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.obterex.sdk.internal.UserInfo;
import com.obterex.sdk.utils.ContextUtils;
import com.obterex.sdk.utils.DeviceUtils;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.http.Callback;
import com.lorlabex.tools.http.KGRequest;
import com.lorlabex.tools.http.KGRequestBody;
import com.lorlabex.tools.http.KGResponse;

import org.json.JSONArray;
/** The fields every BI event carries, and the upload to a log server. */
public final class BiTool {
    private static final String LOG_TAG = "[sdk-log-bi]";

    /** One id for this launch of the game. */
    public static final String LaunchID = ContextUtils.getSessionId();

    /** The logged-in user's uid; "" before login. */
    public static String currentUid() {
        UserInfo user = ContextUtils.getCurrentUser();
        return user == null ? "" : fixNull(user.getUid());
    }

    public static String fixNull(String str) {
        return str == null ? "" : str;
    }

    /** The active network's type: "wifi", "mobile", "unknown" for others, "none" without one. */
    public static String currentNetworkType() {
        Context context = KGTools.getAppContext();
        if (context == null) {
            return "unknown";
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "none";
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return "wifi";
            case ConnectivityManager.TYPE_MOBILE:
                return "mobile";
            default:
                return "unknown";
        }
    }

    /** Milliseconds since the epoch. */
    public static long currentTime() {
        return System.currentTimeMillis();
    }

    /**
     * POSTs the events, as one JSON array, to serverUrl?tag=..&timestamp=..&num=..&signature=.., the
     * signature being md5("tag:timestamp:appKey"). Runs on the calling thread; returns whether the
     * server took them.
     */
    public static boolean upload(String serverUrl, String tag, String appKey, JSONArray events) {
        long timestamp = System.currentTimeMillis();
        String signature = DeviceUtils.md5(String.format("%s:%s:%s", tag, timestamp, appKey));
        String url = serverUrl + "?tag=" + tag + "&timestamp=" + timestamp + "&num=" + events.length()
                + "&signature=" + signature;
        final boolean[] sent = new boolean[1];
        new KGRequest().url(url).body(new KGRequestBody().json(events.toString())).post()
                .callback(new Callback() {
                    @Override
                    public void onResponse(KGResponse response) {
                        sent[0] = true;
                        KGLog.i(LOG_TAG, "[BiTool|upload] ", tag, " num: ", events.length(), " -> success");
                    }

                    @Override
                    public void onError(KGResponse response) {
                        KGLog.w(LOG_TAG, "[BiTool|upload] ", tag, " -> error ", response);
                    }
                }).backOnThread().startOnCurrentThread();
        return sent[0];
    }
}
