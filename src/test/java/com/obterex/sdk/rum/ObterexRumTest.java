/*
 * Drives the RUM singleton end to end against a local BackendServer. It sets a cache threshold of
 * 2 and records one service timing. It then pauses the app, switches the shadow network to none
 * and back, and stops. Finally it polls the server's recorded requests until three event names
 * have arrived. Each request's query must carry the tag and an MD5 signature over tag, timestamp
 * and key, and its num must equal the length of the JSON array in the body.
 */
package com.obterex.sdk.rum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.lorlabex.tools.KGTools;
import com.obterex.sdk.utils.ContextUtils;
import com.obterex.sdk.utils.DeviceUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class ObterexRumTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** RUM records a service's timing, the app going to the background and a network change, and sends them signed. */
    @Test
    public void sendsServiceTimingBackgroundAndNetworkSwitch() throws Exception {
        // Writes a "{}" file named rum into the folder the server is built over, matching the /rum
        // path given as log_server_url below.
        Files.write(new File(folder.getRoot(), "rum").toPath(), "{}".getBytes("UTF-8"));
        // The server's address is read back through server.url(), so the URL in the config follows
        // whatever port it ends up on.
        BackendServer server = new BackendServer(folder.getRoot(), 0);
        try {
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            KGTools.setActivity(activity);
            ContextUtils.initialize(activity, "100", "game-key");
            ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
            // Captured before the network is cleared so it can be put back. Its type is what
            // app_network_switch must report as previous_connection_type, "mobile".
            NetworkInfo network = manager.getActiveNetworkInfo();

            ObterexRum rum = ObterexRum.getInstance();
            // With cache_threshold 2 and three events recorded, uploads may come in more than one
            // batch. This is why the loop below merges events from every request.
            rum.initialize(new JSONObject().put("rum_app_id", "kot-rum").put("rum_app_tag", "kot")
                    .put("rum_app_key", "rum-key").put("rum_version", "1.0")
                    .put("log_server_url", server.url() + "/rum").put("cache_threshold", 2));
            rum.traceServiceMonitoring("login", "https://passport.example/login", "success", 120, 0, 512,
                    "fp-1", "req-1", "sdk", 1000L, 1120L);
            // The pause is what the final check expects to produce an app_background event.
            rum.onPause();
            Shadows.shadowOf(manager).setActiveNetworkInfo(null);
            // The broadcast is delivered on the main looper, so idling it runs the receiver while
            // the active network is still null, giving the mobile-to-none change.
            activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            // Restored only after the receiver has run, so the recorded switch stays mobile to
            // none.
            Shadows.shadowOf(manager).setActiveNetworkInfo(network);
            // The sleep gives background work time to record the events before onStop, which the
            // loop then relies on to have sent the remaining cached events.
            Thread.sleep(500);
            rum.onStop();

            Map<String, JSONObject> events = new HashMap<>();
            // Polls for up to 10 seconds. Each pass rebuilds the map from all requests so far, so
            // events split over several uploads are still found, and a repeated event name keeps
            // the last one seen.
            long end = System.currentTimeMillis() + 10000;
            while (events.size() < 3 && System.currentTimeMillis() < end) {
                Thread.sleep(50);
                events.clear();
                for (BackendServer.Request request : server.requests) {
                    Map<String, String> query = new HashMap<>();
                    for (String pair : request.query.split("&")) {
                        // Each pair is split on "=", and values are compared exactly as they
                        // appear in the query string.
                        query.put(pair.split("=")[0], pair.split("=")[1]);
                    }
                    assertEquals("kot.rum", query.get("tag"));
                    // Example: a timestamp of 1700 must give md5("kot.rum:1700:rum-key"). The tag
                    // "kot.rum" is the rum_app_tag "kot" followed by ".rum".
                    assertEquals(DeviceUtils.md5("kot.rum:" + query.get("timestamp") + ":rum-key"), query.get("signature"));
                    JSONArray batch = new JSONArray(request.body);
                    assertEquals(query.get("num"), String.valueOf(batch.length()));
                    for (int i = 0; i < batch.length(); i++) {
                        events.put(batch.getJSONObject(i).getString("event_name"), batch.getJSONObject(i));
                    }
                }
            }
            // If the loop timed out without this name, get returns null and the next line throws
            // NullPointerException instead of failing an assertion.
            JSONObject timing = events.get("service_monitoring");
            assertEquals("kot-rum", timing.getString("app_id"));
            assertEquals("1.0", timing.getJSONObject("properties").getString("rum_version"));
            assertEquals(120, timing.getJSONObject("details").getInt("request_latency"));
            assertEquals("req-1", timing.getJSONObject("details").getString("request_id"));
            assertTrue(events.containsKey("app_background"));
            JSONObject change = events.get("app_network_switch").getJSONObject("details");
            assertEquals("mobile", change.getString("previous_connection_type"));
            assertEquals("none", change.getString("current_connection_type"));
        } finally {
            server.stop();
        }
    }
}
