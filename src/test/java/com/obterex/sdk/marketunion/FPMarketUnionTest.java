/*
 * Checks which ad events FPMarketUnion passes to TikTok under the rules that a local strategy
 * server returns. start serves a strategy and one recorded purchase, points the shared config at
 * the server, runs init and waits for both requests. The tests then send game events and read back
 * the names and content ids that the TikTok SDK recorded.
 */
package com.obterex.sdk.marketunion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import backend.BackendServer;

import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.SPUtil;
import com.tiktok.TikTokBusinessSdk;
import com.tiktok.appevents.base.TTBaseEvent;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** FPMarketUnion with the ads strategy server (the backend stand-in) as the MarketUnion section names it. */
@RunWith(RobolectricTestRunner.class)
public class FPMarketUnionTest {
    /**
     * A client-side purchase of "gem"; the purchase recorded on the server is "pack", so the
     * content id shows which source was reported.
     */
    private static final String PURCHASE = "{\"goods_id\":\"gem\",\"channel\":\"google\",\"currency\":\"EUR\",\"purchaseAmount\":9.99}";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Starts FPMarketUnion against a strategy server answering these rules and one recorded purchase. */
    private BackendServer start(String rules) throws Exception {
        // Files under ads/api/callback answer the strategy and event requests; the event's price
        // of 499 is reported as a value of 4.99.
        File callback = new File(folder.getRoot(), "ads/api/callback");
        callback.mkdirs();
        Files.write(new File(callback, "strategy").toPath(),
                ("{\"code\":0,\"data\":" + rules + "}").getBytes(StandardCharsets.UTF_8));
        Files.write(new File(callback, "event").toPath(), ("{\"code\":0,\"data\":{\"list\":[{\"event_name\":\"purchase\","
                + "\"params\":{\"iap_product_id\":\"pack\",\"currency\":\"USD\",\"price\":499}}]}}").getBytes(StandardCharsets.UTF_8));
        BackendServer server = new BackendServer(folder.getRoot(), 0);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        KGTools.setActivity(activity);
        // The TikTok SDK's recorded events are static and are cleared for each start.
        TikTokBusinessSdk.events.clear();
        // init takes the strategy section out of the shared config: put it back for each start
        JSONObject union = FPMarketUnion.getConfig().getJSONObject("MarketUnion");
        union.put("AdsStrategy", new JSONObject().put("baseUrl", server.url() + "/ads"));
        FPMarketUnion.init();
        // Waits up to five seconds for the strategy and event requests, then 200 ms more for their
        // answers to be applied.
        long end = System.currentTimeMillis() + 5000;
        while (server.requests.size() < 2 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        Thread.sleep(200);
        return server;
    }

    /**
     * Each recorded event as its name and content id, or null where there is none.
     */
    private static List<String> tracked() {
        List<String> names = new ArrayList<>();
        for (TTBaseEvent event : TikTokBusinessSdk.events) {
            names.add(event.eventName + " " + event.properties.opt("content_id"));
        }
        return names;
    }

    /** The strategy server takes purchases: its purchase goes out, the client's own order is held back. */
    @Test
    public void strategyServerReportsPurchasesAndGameEventsReachTikTok() throws Exception {
        BackendServer server = start("{\"pay_use_strategy\":true,\"callback_days\":30}");
        try {
            assertEquals("7300000000000000001", TikTokBusinessSdk.config.ttAppId);
            FPMarketUnion.sendEvent(FPMarketAdEvent.EVENT_REGISTER, "{}");
            FPMarketUnion.sendEvent(FPMarketAdEvent.EVENT_ORDER_PAYED, PURCHASE);
            FPMarketUnion.sendEvent(FPMarketAdEvent.EVENT_TROOP_POWER, "{\"troopPower\":4200}");
            // The server's purchase comes first; the register event is sent as REGISTRATION, troop
            // power under its own name, and the client's order is held back.
            assertEquals("[Purchase pack, REGISTRATION null, troop_power null]", tracked().toString());
            assertEquals(4.99, TikTokBusinessSdk.events.get(0).properties.getDouble("value"), 1e-9);
            assertEquals(4200, TikTokBusinessSdk.events.get(2).properties.getLong("value"));
            // sendEventDirect sends the client's order anyway, with its own content id.
            FPMarketUnion.sendEventDirect(FPMarketAdEvent.EVENT_ORDER_PAYED, PURCHASE);
            assertEquals("Purchase gem", tracked().get(3));
        } finally {
            server.stop();
        }
    }

    /** Without the strategy the client reports purchases and the server's are dropped; past callback_days nothing goes out. */
    @Test
    public void rulesDecideWhatIsReported() throws Exception {
        BackendServer server = start("{\"pay_use_strategy\":false,\"callback_days\":7}");
        try {
            FPMarketUnion.sendEvent(FPMarketAdEvent.EVENT_ORDER_PAYED, PURCHASE);
            // With pay_use_strategy false, the client's order is sent and the server's purchase is
            // not.
            assertEquals("[Purchase gem]", tracked().toString());

            // installed eight days ago: the callback days are over
            SPUtil.putLong(KGTools.getActivity(), "installation_time", System.currentTimeMillis() - 8 * 86400000L);
            FPMarketUnion.sendEvent(FPMarketAdEvent.EVENT_LOGIN, "{}");
            FPMarketUnion.sendEventDirect(FPMarketAdEvent.EVENT_ORDER_PAYED, PURCHASE);
            // Past callback_days, both the login and the direct purchase are dropped, so only the
            // first event remains.
            assertEquals(1, TikTokBusinessSdk.events.size());
            // The second request, for the recorded events, carries a signature field in its body.
            assertTrue(server.requests.get(1).body.contains("\"signature\""));
        } finally {
            server.stop();
        }
    }
}
