/*
 * Turns ping and traceroute results from the net-probe library into apm_ping and apm_traceroute
 * JSON events and posts each one to the BI log server. registerNetProbe installs the callbacks
 * only when the app declares the boolean resource. Each callback moves to a new worker thread,
 * builds the event from BiTool and ObterexSdk values, and passes the serialized string to
 * traceNetProbe. traceNetProbe signs the request URL and sends the event. No state is kept between
 * calls beyond the static configuration read from ObterexSdk.
 */
package com.obterex.sdk.bi.netprobe;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.Log;

import com.obterex.sdk.ObterexSdk;
import com.obterex.sdk.bi.utils.BiTool;
import com.obterex.sdk.net_probe.NetProbe;
import com.obterex.sdk.utils.DeviceUtils;
import com.lorlabex.tools.JsonUtil;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.ThreadUtil;
import com.lorlabex.tools.http.Callback;
import com.lorlabex.tools.http.KGRequest;
import com.lorlabex.tools.http.KGRequestBody;
import com.lorlabex.tools.http.KGResponse;

import org.json.JSONArray;
import org.json.JSONObject;

public final class NetProbeWatcher {
    private static final String NET_PROBE_SDK_KEY = "fp__net_probe_exists";

    /**
     * Shared instance whose method references are installed as the NetProbe callbacks.
     */
    public static NetProbeWatcher Impl = new NetProbeWatcher();

    private static final String LOG_TAG = "NetProbeWatcher";

    //注册Ping和TraceRoute回调
    public void registerNetProbe(Context context) {
        Resources resources = context.getResources();
        // getIdentifier returns 0 when the bool resource is absent. So both a missing resource and
        // a false value leave the callbacks unregistered.
        int res = resources.getIdentifier(NET_PROBE_SDK_KEY, "bool", KGTools.pkgName);
        if (res > 0 && resources.getBoolean(res)) {
            NetProbe.setTraceRouteCallback(this::handleTraceRouteOnThread);
            NetProbe.setPingCallback(this::handlePingOnThread);
        } else {
            Log.i(LOG_TAG, "not found net-probe sdk");
        }
    }

    //TraceRoute handler
    private void handleTraceRouteOnThread(NetProbe.Addr addr, String data) {
        // Moves building the event and the network post off the thread that invoked the callback.
        ThreadUtil.start(() -> handleXperfTraceRoute(addr, data));
    }

    //Ping的Handler
    private void handlePingOnThread(NetProbe.Addr addr, int latency) {
        ThreadUtil.start(() -> handleXperfPing(addr, latency));
    }

    //TraceRoute上报
    private void handleXperfTraceRoute(NetProbe.Addr addr, String data) {
        if (TextUtils.isEmpty(addr.ip) || TextUtils.isEmpty(data)) {
            Log.i(LOG_TAG, "handleXperfTraceRoute: addr || data is empty");
            return;
        }
        String serverIp = addr.ip;
        String addrIP = addr.ip.replace(".", "");
        if (!TextUtils.isDigitsOnly(addrIP)) {
            try {
                JSONObject trace = JsonUtil.buildJSONObject(data);
                JSONArray tracerouteArray = trace.optJSONArray("traceroute");
                if (tracerouteArray != null && tracerouteArray.length() > 0) {
                    JSONObject lastTraceRoute = tracerouteArray.getJSONObject(tracerouteArray.length() - 1);
                    serverIp = lastTraceRoute.getString("ip");
                }
            } catch (Exception e) {
                Log.w(LOG_TAG, "handleXperfTraceRoute error", e);
            }
        }
        JSONObject properties = new JSONObject();
        JsonUtil.put(properties, "game_uid", BiTool.currentUid());
        JsonUtil.put(properties, "package_channel", BiTool.fixNull(ObterexSdk.getPackageChannel()));

        JSONObject detailsObj = new JSONObject();
        JsonUtil.put(detailsObj, "endpoint", addr.ip);
        JsonUtil.put(detailsObj, "server_ip", serverIp);
        JsonUtil.put(detailsObj, "network", BiTool.currentNetworkType());
        JsonUtil.put(detailsObj, "traceroute", data);

        JSONObject eventData = new JSONObject();
        JsonUtil.put(eventData, "event_name", "apm_traceroute");
        JsonUtil.put(eventData, "event_ts", BiTool.currentTime());
        JsonUtil.put(eventData, "app_id", ObterexSdk.biAppTag);
        JsonUtil.put(eventData, "launch_id", BiTool.LaunchID);
        JsonUtil.put(eventData, "properties", properties);
        JsonUtil.put(eventData, "details", detailsObj);
        String jsonStr = eventData.toString();
        traceNetProbe(jsonStr);
    }

    //Ping上报
    private void handleXperfPing(NetProbe.Addr addr, int latency) {
        if (TextUtils.isEmpty(addr.ip)) {
            Log.i(LOG_TAG, "handleXperfPing: addr.ip is empty");
            return;
        }
        JSONObject properties = new JSONObject();
        JsonUtil.put(properties, "game_uid", BiTool.currentUid());
        JsonUtil.put(properties, "package_channel", BiTool.fixNull(ObterexSdk.getPackageChannel()));

        JSONObject detailsObj = new JSONObject();
        JsonUtil.put(detailsObj, "endpoint", addr.ip);
        // A ping has no hop list, so endpoint and server_ip are the same address.
        JsonUtil.put(detailsObj, "server_ip", addr.ip);
        JsonUtil.put(detailsObj, "network", BiTool.currentNetworkType());
        JsonUtil.put(detailsObj, "latency", latency);

        JSONObject eventData = new JSONObject();
        JsonUtil.put(eventData, "event_name", "apm_ping");
        JsonUtil.put(eventData, "event_ts", BiTool.currentTime());
        JsonUtil.put(eventData, "app_id", ObterexSdk.biAppTag);
        JsonUtil.put(eventData, "launch_id", BiTool.LaunchID);
        JsonUtil.put(eventData, "properties", properties);
        JsonUtil.put(eventData, "details", detailsObj);
        String jsonStr = eventData.toString();
        traceNetProbe(jsonStr);
    }

    private void traceNetProbe(String msg) {
        String url = ObterexSdk.biLogServerUrl;
        String appTag = ObterexSdk.biAppTag;
        String appKey = ObterexSdk.biAppKey;
        // If the server URL, app tag or app key is missing, the event is dropped after a log line.
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(appTag) || TextUtils.isEmpty(appKey) || TextUtils.isEmpty(msg)) {
            Log.i(LOG_TAG, "traceNetProbe: bi config || msg is empty");
            return;
        }
        try {
            String tag = appTag + ".apm";
            long timestamp = System.currentTimeMillis();
            // For app tag g1 at timestamp 1000, the signed text is g1.apm:1000:<appKey>, and its
            // MD5 becomes the signature. The tag and timestamp are repeated in the query string
            // next to the signature. num is always 1 because each request carries one event.
            String sigKey = String.format("%s:%s:%s", tag, timestamp, appKey);
            String signature = DeviceUtils.md5(sigKey);

            url += "?tag=" + tag + "&timestamp=" + timestamp + "&num=1" + "&signature=" + signature;
            KGRequestBody requestBody = new KGRequestBody().json(msg);
            new KGRequest().url(url).body(requestBody).post()
                    .callback(new Callback() {
                        @Override
                        public void onResponse(KGResponse msg) {
                            KGLog.i(LOG_TAG, "traceNetProbe -> success");
                        }

                        @Override
                        public void onError(KGResponse msg) {
                            KGLog.w(LOG_TAG, "traceNetProbe -> error" + msg);
                        }
                    }).backOnThread().startOnCurrentThread();
        } catch (Exception e) {
            Log.w(LOG_TAG, "traceNetProbe.catch", e);
        }
    }
}
