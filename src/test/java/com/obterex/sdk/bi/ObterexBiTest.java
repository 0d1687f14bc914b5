package com.obterex.sdk.bi;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.lorlabex.tools.KGTools;
import com.obterex.sdk.ObterexSdk;
import com.obterex.sdk.bi.events.BiCustomEvent;
import com.obterex.sdk.bi.events.EventTag;
import com.obterex.sdk.utils.DeviceUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class ObterexBiTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Queued events reach the BI endpoint, one signed batch per stream. */
    @Test
    public void queuedEventsReachTheBiEndpoint() throws Exception {
        Files.write(new File(folder.getRoot(), "bi").toPath(), "{}".getBytes("UTF-8"));
        BackendServer server = new BackendServer(folder.getRoot(), 0);
        try {
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            KGTools.setActivity(activity);
            ObterexSdk.biLogServerUrl = server.url() + "/bi";
            ObterexSdk.biAppTag = "kot";
            ObterexSdk.biAppKey = "bi-key";

            ObterexBi.getInstance().traceEvent("tap_shop", EventTag.Action, new JSONObject().put("button", "shop"));
            ObterexBi.getInstance().traceEvent(new BiCustomEvent("product_list", new JSONObject().put("products", "a,b")));
            ObterexBi.getInstance().traceEvent("level_up", new JSONObject().put("level", 3));

            long end = System.currentTimeMillis() + 10000;
            while (server.requests.size() < 2 && System.currentTimeMillis() < end) {
                Thread.sleep(50);
            }
            Map<String, JSONArray> batches = new HashMap<>();
            for (BackendServer.Request request : server.requests) {
                Map<String, String> query = new HashMap<>();
                for (String pair : request.query.split("&")) {
                    query.put(pair.split("=")[0], pair.split("=")[1]);
                }
                assertEquals("/bi", request.path);
                assertEquals(DeviceUtils.md5(query.get("tag") + ":" + query.get("timestamp") + ":bi-key"), query.get("signature"));
                JSONArray batch = new JSONArray(request.body);
                assertEquals(query.get("num"), String.valueOf(batch.length()));
                batches.put(query.get("tag"), batch);
            }
            JSONObject tap = batches.get("kot.action").getJSONObject(0);
            assertEquals("tap_shop", tap.getString("event_name"));
            assertEquals("kot", tap.getString("app_id"));
            assertEquals("shop", tap.getJSONObject("details").getString("button"));
            JSONArray custom = batches.get("kot.custom");
            assertEquals(2, custom.length());
            assertEquals("product_list", custom.getJSONObject(0).getString("event_name"));
            assertEquals(3, custom.getJSONObject(1).getJSONObject("details").getInt("level"));
        } finally {
            server.stop();
        }
    }
}
