/*
 * Checks that probing the local backend server through NetProbeBridge yields a ping and a
 * traceroute result, first as Unity messages and then as signed BI events posted by
 * NetProbeWatcher. Each test starts a BackendServer on a free port in a temporary folder and sets
 * either the bridge's Unity callbacks or the SDK's BI settings. It then enables probing, submits a
 * JSON list of addresses, and polls with await until enough messages or server requests have
 * arrived. tearDown destroys the bridge and drains the main looper after every test, so no probe
 * or queued callback carries over into the next one.
 */
package com.obterex.sdk.net_probe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import backend.BackendServer;

import com.lorlabex.tools.KGTools;
import com.obterex.sdk.ObterexSdk;
import com.obterex.sdk.bi.netprobe.NetProbeWatcher;
import com.obterex.sdk.net_probe.bridge.NetProbeBridge;
import com.obterex.sdk.utils.DeviceUtils;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.function.BooleanSupplier;

/** The net probe with its native stand-in, probing the backend stand-in on this machine. */
@RunWith(RobolectricTestRunner.class)
public class NetProbeBridgeTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @After
    public void tearDown() {
        // Destroying the bridge ends the probing a test started; draining the looper afterwards
        // runs any task posted during shutdown before the next test begins.
        NetProbeBridge.destroy();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Checks the condition every 20 ms and idles the Robolectric main looper each time, so results
     * posted to the main thread are delivered. After 10 seconds it returns without failing and
     * leaves the assertions that follow to report the timeout.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Ping and traceroute of an address reach Unity. */
    @Test
    public void pingAndTraceRouteReachUnity() throws Exception {
        // Port 0 lets the server choose a free port, which is then read back from its url.
        BackendServer server = new BackendServer(folder.getRoot(), 0);
        try {
            // For a url ending in ":54321", lastIndexOf(':') + 1 is the index of the first digit,
            // and the substring from there parses to 54321; the variable holds that index first
            // and the port afterwards.
            int port = server.url().lastIndexOf(':') + 1;
            port = Integer.parseInt(server.url().substring(port));
            // The message list is static and shared, so it is cleared to count only the callbacks
            // from this test.
            UnityPlayer.messages.clear();
            NetProbeBridge.setPingCallback("Probe", "OnPing");
            NetProbeBridge.setTraceRouteCallback("Probe", "OnTrace");
            NetProbeBridge.setEnabled(true);
            NetProbeBridge.addIPAddr("[{\"ip\":\"127.0.0.1\",\"port\":" + port + "}]");
            // Two messages are expected: one ping and one traceroute.
            await(() -> UnityPlayer.messages.size() >= 2);

            JSONObject ping = null;
            JSONObject trace = null;
            for (String line : UnityPlayer.messages) {
                // Each message has the form "<prefix> <object> <method> <json>". The limit of 4
                // keeps the JSON payload whole even if it contains spaces.
                String[] words = line.split(" ", 4);
                assertEquals("Probe", words[1]);
                if (words[2].equals("OnPing")) {
                    ping = new JSONObject(words[3]);
                } else {
                    trace = new JSONObject(words[3]);
                }
            }
            assertEquals(port, ping.getInt("port"));
            assertTrue(ping.getInt("latency") >= 0);
            assertEquals("127.0.0.1", trace.getString("ip"));
            JSONObject hop = new JSONObject(trace.getString("data")).getJSONArray("traceroute").getJSONObject(0);
            assertEquals("127.0.0.1", hop.getString("ip"));
        } finally {
            // Stopping the server in finally keeps a failed assertion from leaving it running.
            server.stop();
        }
    }

    /** NetProbeWatcher sends the results to BI, signed; a name's server_ip is the trace's last hop. */
    @Test
    public void watcherSendsResultsToBi() throws Exception {
        BackendServer server = new BackendServer(folder.getRoot(), 0);
        try {
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            KGTools.setActivity(activity);
            // Pointing BI at the local server under /bi turns the server's recorded requests into
            // the list of BI events.
            ObterexSdk.biLogServerUrl = server.url() + "/bi";
            ObterexSdk.biAppTag = "kot";
            ObterexSdk.biAppKey = "bi-key";
            // Registering the watcher makes it post probe results to BI.
            NetProbeWatcher.Impl.registerNetProbe(activity);
            NetProbeBridge.setEnabled(true);
            // A host name rather than an address is probed, so the traceroute event has to report
            // the resolved server_ip.
            NetProbeBridge.addIPAddr("[{\"ip\":\"localhost\",\"port\":1}]");
            List<BackendServer.Request> requests = server.requests;
            await(() -> requests.size() >= 2);

            // Exactly two events are expected, one per probe kind.
            assertEquals(2, requests.size());
            for (BackendServer.Request request : requests) {
                // Query fields are checked by position: tag first, then timestamp, then signature
                // fourth; the third is not checked.
                String[] query = request.query.split("&");
                assertEquals("tag=kot.apm", query[0]);
                String timestamp = query[1].substring("timestamp=".length());
                // The signature is the MD5 of "tag:timestamp:key", for example
                // "kot.apm:<timestamp>:bi-key", recomputed here from the timestamp the request
                // itself carried.
                assertEquals("signature=" + DeviceUtils.md5("kot.apm:" + timestamp + ":bi-key"), query[3]);
                JSONObject event = new JSONObject(request.body);
                JSONObject details = event.getJSONObject("details");
                assertEquals("localhost", details.getString("endpoint"));
                if (event.getString("event_name").equals("apm_ping")) {
                    // nothing listens on port 1: the refusal still times the round trip
                    assertTrue(details.getInt("latency") >= 0);
                } else {
                    assertEquals("apm_traceroute", event.getString("event_name"));
                    // "localhost" resolves to the loopback address, which becomes the trace's last
                    // hop.
                    assertEquals("127.0.0.1", details.getString("server_ip"));
                }
            }
        } finally {
            server.stop();
        }
    }
}
