/*
 * Drives the gift store end to end under Robolectric. Each test configures KGGiftStore against a
 * local BackendServer whose replies are files written into a temporary folder, then sends the
 * game's JSON messages through sendMessageToSdk. It checks the callbacks gathered in results, the
 * store's KGConfig, the requests the server recorded and the views shown in the activity. setUp
 * resets the store's singleton and the window list, so every test starts from a new store. Work
 * runs both on background threads and on the main looper, so the helpers alternate real sleeps
 * with idling the shadow main looper until a callback arrives or the time runs out.
 */
package com.lorlabex.giftstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import backend.BackendServer;

import com.lorlabex.giftstore.data.GiftPkgInfo;
import com.lorlabex.giftstore.data.TabInfo;
import com.lorlabex.giftstore.interfaces.OnGiftStoreCallback;
import com.lorlabex.giftstore.utils.EncryptUtil;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.KGWindowManager;
import com.lorlabex.tools.SPUtil;
import com.lorlabex.tools.widget.KGMaskView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

/** The gift store as the game drives it, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1136dp-h640dp-land-mdpi")
public class GiftStoreTest {
    /**
     * Root of the served reply files; each test gets a new folder, so replies one test rewrites
     * never reach another.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * Every callback payload the store delivers, in order; await scans it and openStore clears it.
     */
    private final List<JSONObject> results = new ArrayList<>();
    private BackendServer server;
    private KGGiftStore store;

    @Before
    public void setUp() throws Exception {
        // The store and the window manager get the current activity from KGTools, so a fresh
        // activity is registered before anything else runs.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        KGTools.setActivity(activity);
        // Setting the private static INSTANCE field to null makes KGGiftStore.get() below build a
        // new store, instead of reusing one that holds an earlier test's config and callback.
        Field instance = KGGiftStore.class.getDeclaredField("INSTANCE");
        instance.setAccessible(true);
        instance.set(null, null);
        // the windows of an earlier test's activity
        Field windows = KGWindowManager.class.getDeclaredField("windows");
        windows.setAccessible(true);
        ((List<?>) windows.get(null)).clear();
        // A request path maps to a file under the folder root, so a request to /api/init returns
        // what put wrote to api/init.
        server = new BackendServer(folder.getRoot(), 0);
        // These replies are read from a path relative to the working directory, so the tests must
        // run from a directory that contains examples/giftstore/api.
        for (String name : new String[]{"init", "productCheck", "recvFreePackage", "initTriggerPopData", "initIsRefresh", "setIapPackageGroupVisitLog"}) {
            put("api/" + name, new String(Files.readAllBytes(new File("examples/giftstore/api/" + name).toPath()), StandardCharsets.UTF_8));
        }
        // By default the resource package reply has empty data, so init downloads nothing unless a
        // test writes a new reply here.
        put("api/resourcePackage", "{\"errCode\":0,\"data\":{}}");
        store = KGGiftStore.get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Writing the same path again replaces the reply, which tests use to change the server's
     * answer partway through.
     */
    private void put(String path, String body) throws Exception {
        File file = new File(folder.getRoot(), path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), body.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * userInfo is a JSON string nested inside the config JSON, hence the doubly escaped quotes.
     * isDecrypt is 0 when encrypt is true and 1 otherwise, so init(true) sends isDecrypt 0 with
     * game_uid u42.
     */
    private void init(boolean encrypt) {
        store.initWithConfig("{\"baseUrl\":\"" + server.url() + "\",\"userInfo\":\"{\\\"isDecrypt\\\":" + (encrypt ? 0 : 1)
                + ",\\\"game_uid\\\":\\\"u42\\\"}\"}", (OnGiftStoreCallback) results::add);
    }

    /**
     * The 50 ms idle lets the handlers this message posts to the main looper run before the test
     * checks any state.
     */
    private void send(String message) throws Exception {
        store.sendMessageToSdk(new JSONObject(message));
        idle(50);
    }

    /**
     * Polls for up to five seconds, idling 20 ms between scans, and returns the data object of the
     * first result whose data.type equals type. Older results of the same type still match, so
     * tests clear results when they need a fresh one.
     */
    private JSONObject await(String type) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            idle(20);
            for (JSONObject result : results) {
                if (type.equals(result.getJSONObject("data").optString("type"))) {
                    return result.getJSONObject("data");
                }
            }
        }
        // Lists every result that did arrive, to show what came instead.
        throw new AssertionError("no callback " + type + " in " + results);
    }

    /** The text view that shows text, or null. */
    static TextView find(View view, String text) {
        // A TextView matches only when its whole text equals text and it is shown, which skips
        // hidden pages. Children are searched from last to first, so where views overlap, the one
        // drawn on top is found.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString()) && view.isShown()) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = ((ViewGroup) view).getChildCount() - 1; i >= 0; i--) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private View content() {
        return KGTools.getActivityContentView(KGTools.getActivity());
    }

    /**
     * Labels often sit inside a clickable container, so the click goes to the nearest clickable
     * view at or above the matching text.
     */
    private void tap(String text) throws Exception {
        View view = find(content(), text);
        assertNotNull("nothing shows " + text, view);
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
        // Real time lets the background work the click starts make progress.
        idle(300);
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS); // the store takes one click in 400 ms
    }

    /**
     * Advances the shadow main looper and the wall clock together in 10 ms steps, so delayed posts
     * and background threads both move on. The body runs at least once, so idle(0) still takes one
     * step.
     */
    private void idle(long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        do {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        } while (System.currentTimeMillis() < end);
    }

    /**
     * Brings the store to an open mall. After init it supplies the app store price list (one
     * product at $4.99, worth 50 diamonds) and opens the mall with the mall-type switch on and a
     * privacy URL. It then clears results, so later awaits see only what the test itself causes.
     */
    private void openStore() throws Exception {
        init(false);
        await("init");
        send("{\"method\":\"setAppStoreIapList\",\"parameters\":{\"iapConfig\":["
                + "{\"product_id\":\"com.obterex.koa.gold1\",\"price\":\"4990000\",\"currency\":\"$\",\"formattedPrice\":\"$4.99\",\"diamond\":\"50\"}]}}");
        send("{\"method\":\"mall\",\"parameters\":{\"userInfo\":{\"isDecrypt\":1},\"bi_track_key\":\"bt\","
                + "\"mall_type_switch_open\":true,\"mall_privacy_url\":\"https://example.com/refund\"}}");
        idle(500);
        results.clear();
    }

    private KGConfig config() {
        return store.getConfig();
    }

    /**
     * Serves a resource package whose md5 matches the zip's bytes. It also sends setGoldCount
     * before init, to check that the message is held until the store has started.
     */
    @Test
    public void initRunsQueuedMessagesAndKeepsTheResourcePackage() throws Exception {
        // a zip of one image, its md5 named by the server
        java.io.ByteArrayOutputStream zip = new java.io.ByteArrayOutputStream();
        try (java.util.zip.ZipOutputStream out = new java.util.zip.ZipOutputStream(zip)) {
            out.putNextEntry(new java.util.zip.ZipEntry("store_icon.png"));
            out.write(new byte[]{1, 2, 3});
        }
        File file = new File(folder.getRoot(), "cdn/res.zip");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), zip.toByteArray());
        put("api/resourcePackage", "{\"errCode\":0,\"data\":{\"cdn_path_zip\":\"" + server.url() + "/cdn/\","
                + "\"resource_version\":{\"3\":[{\"id\":\"9\",\"package_number\":\"res.zip\",\"md5\":\"" + KGTools.md5(file) + "\"}]}}}");
        // Sent before init, this message has to wait; the diamond check below shows it was applied
        // once init finished.
        send("{\"method\":\"setGoldCount\",\"parameters\":{\"goldCount\":\"777\",\"diamond\":5}}");
        init(false);
        JSONObject init = await("init");
        assertEquals("Gift Store", init.getJSONObject("icon_info").getString("name"));
        assertEquals("bundles", init.getJSONArray("additional_entrance_icon_infos").getJSONObject(0).getString("window_key"));
        // The checks on the queued message and on the package come only after the popup callback.
        await("popup");
        // the queued message ran; the package is unzipped where image keys find it, its version kept
        assertEquals(5, config().diamond);
        assertEquals(new File(com.lorlabex.tools.FileUtil.getFilesCacheDir(KGTools.getActivity(), "kg_sdk_gift_resource"), "store_icon.png").getAbsolutePath(), com.lorlabex.giftstore.utils.ImgToUrl.keyToUrl("store_icon.png"));
        assertEquals("9", SPUtil.getStr(KGTools.getActivity(), KGGiftStore.KEY_RESOURCE_PACKAGE_ID));
        assertEquals("New deals today", await("tips").getString("tips"));
    }

    /**
     * The served md5 does not match the file's single byte, so the package is not kept and
     * currentPackageId stays "0". The popup callback still arrives.
     */
    @Test
    public void aPackageOfAnotherMd5IsNotKeptAndTheStoreStillStarts() throws Exception {
        File file = new File(folder.getRoot(), "cdn/res.zip");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), new byte[]{9});
        put("api/resourcePackage", "{\"errCode\":0,\"data\":{\"cdn_path_zip\":\"" + server.url() + "/cdn/\","
                + "\"resource_version\":{\"3\":[{\"id\":\"9\",\"package_number\":\"res.zip\",\"md5\":\"0123\"}]}}}");
        init(false);
        await("popup");
        assertEquals("0", config().currentPackageId);
    }

    /**
     * With the example init data, window_key bundles selects tab index 1 and window_id 101 selects
     * index 0. closeGiftStore runs between the opens, so each show starts from a closed store.
     */
    @Test
    public void opensAtTheWindowThatIdOrKeyNames() throws Exception {
        init(false);
        await("init");
        send("{\"method\":\"showGiftStoreWindowExt\",\"parameters\":{\"type\":\"mall\",\"window_key\":\"bundles\"}}");
        idle(300);
        assertEquals(1, config().currentTabIndex);
        assertNotNull(find(content(), "Hero Bundle"));
        send("{\"method\":\"closeGiftStore\",\"parameters\":{}}");
        send("{\"method\":\"showGiftStoreWindowExt\",\"parameters\":{\"type\":\"mall\",\"window_id\":101}}");
        idle(300);
        assertEquals(0, config().currentTabIndex);
        // a trigger of the event opens its popup
        send("{\"method\":\"closeGiftStore\",\"parameters\":{}}");
        send("{\"method\":\"showGiftStoreWindowExt\",\"parameters\":{\"type\":\"trigger\",\"event_id\":\"e1\"}}");
        idle(300);
        assertNotNull(KGWindowManager.getNativeWindow(com.lorlabex.giftstore.views.KGTriggerView.class));
    }

    /**
     * Tapping the price runs the product check, then a pay callback carries the package's ids and
     * the default channel. The purchase is logged under KEY_BUY_GIFT_PKG_LOG, and a mask window
     * stays up until payFailed removes it.
     */
    @Test
    public void buyChecksTheProductAndCallsBackPay() throws Exception {
        openStore();
        tap("$4.99");
        JSONObject pay = await("pay");
        assertEquals("p11", pay.getString("iapId"));
        assertEquals("com.obterex.koa.gold1", pay.getString("productId"));
        assertEquals("default", pay.getString("payChannel"));
        assertEquals("101", pay.getString("windowId"));
        assertTrue(SPUtil.getStr(KGTools.getActivity(), KGGiftStore.KEY_BUY_GIFT_PKG_LOG).contains("p11"));
        assertNotNull(KGWindowManager.getNativeWindow(KGMaskView.class));
        send("{\"method\":\"payFailed\",\"parameters\":{}}");
        assertNull(KGWindowManager.getNativeWindow(KGMaskView.class));
        // the pay result: the store is refreshed, then what was bought is shown and its log entry used
        send("{\"method\":\"pushMessage\",\"parameters\":{\"cmd\":\"cms_iap_center_success\",\"payload\":{\"iap_type\":\"2\",\"iap_id\":\"p11\"}}}");
        // The 800 ms covers the refresh request and the view that follows it.
        idle(800);
        assertNotNull(find(content(), "Congratulations"));
        // An empty log, read with an empty default, shows the p11 entry was taken out.
        assertEquals("", SPUtil.getStr(KGTools.getActivity(), KGGiftStore.KEY_BUY_GIFT_PKG_LOG, ""));
    }

    /**
     * Each server error code must show its own hint. For code 3 the package's items are also
     * replaced by the reply's item_list. After all three cases, no pay callback may have arrived.
     */
    @Test
    public void theServersRefusalsShowTheirHintAndNoPay() throws Exception {
        openStore();
        String[][] cases = {{"3", "This pack has changed. Continue with the new contents?"},
                {"4", "This offer is off the shelf"}, {"6", "Event ended"}};
        for (String[] c : cases) {
            put("api/productCheck", "{\"errCode\":" + c[0] + ",\"data\":{\"item_list\":[{\"item_id\":\"i9\",\"name\":\"Stone\",\"nums\":\"3\"}]}}");
            tap("$4.99");
            idle(500);
            assertNotNull(c[0], find(content(), c[1]));
            if (c[0].equals("3")) { // the package's items are the server's now
                assertEquals("Stone", config().tabInfos().get(0).giftPkgChainInfos.get(0).giftPkgInfos.get(0).giftPkgItemInfos.get(0).name);
            }
            // Closing the hint makes the next case start with only the store showing.
            KGWindowManager.closeWindow(com.lorlabex.giftstore.impl.views.KGHintView.class);
            idle(100);
        }
        assertTrue(results.toString(), !results.toString().contains("\"type\":\"pay\""));
    }

    /**
     * Tapping Free must send exactly one claim request. An endTime of 1000 is long past, read as
     * seconds or as milliseconds, so the next buy tap must bring one more init and no product
     * check.
     */
    @Test
    public void aFreePackageIsClaimedAndAnExpiredOneRefreshes() throws Exception {
        openStore();
        tap("Free");
        idle(1000);
        assertEquals(1, server.requests.stream().filter(r -> r.path.equals("/api/recvFreePackage")).count());
        // a package whose end time has passed asks for fresh data instead of buying
        long inits = server.requests.stream().filter(r -> r.path.equals("/api/init")).count();
        // Changing the config in place is enough, since the tap reads the chain's endTime when it
        // runs.
        config().tabInfos().get(0).giftPkgChainInfos.get(0).endTime = 1000;
        tap("$4.99");
        idle(500);
        assertEquals(inits + 1, server.requests.stream().filter(r -> r.path.equals("/api/init")).count());
        assertEquals(0, server.requests.stream().filter(r -> r.path.equals("/api/productCheck")).count());
    }

    /**
     * With no store open, a type 1 backend push only sets the dot and hasDataChanged. A
     * payment_success push with is_cms 0 brings one init request. A type 2 push sends its
     * trigger_id in the last request.
     */
    @Test
    public void pushesRefreshOrMarkTheDot() throws Exception {
        init(false);
        await("init");
        results.clear();
        // no store open: only the dot
        send("{\"method\":\"pushMessage\",\"parameters\":{\"cmd\":\"cms_backend_push\",\"payload\":{\"type\":1,\"userInfo\":{\"isDecrypt\":1}}}}");
        assertTrue(await("init").getJSONObject("icon_info").getBoolean("dot"));
        assertTrue(config().hasDataChanged);
        long inits = server.requests.stream().filter(r -> r.path.equals("/api/init")).count();
        send("{\"method\":\"pushMessage\",\"parameters\":{\"cmd\":\"payment_success\",\"payload\":{\"is_cms\":0}}}");
        idle(800);
        assertEquals(inits + 1, server.requests.stream().filter(r -> r.path.equals("/api/init")).count());
        // a trigger push asks for the triggers again
        send("{\"method\":\"pushMessage\",\"parameters\":{\"cmd\":\"cms_backend_push\",\"payload\":{\"type\":2,\"trigger_id\":\"501\",\"userInfo\":{\"isDecrypt\":1}}}}");
        idle(500);
        // Only the newest recorded request is checked, so the trigger push must be the last thing
        // sent to the server.
        assertTrue(server.requests.get(server.requests.size() - 1).body.contains("trigger_id=501"));
    }

    /**
     * Tab 0's dot and the visit log depend on whether its second chain is still there. Tapping
     * Bundles first makes the Daily Deals tap a real switch back to tab 0.
     */
    @Test
    public void aTabIsMarkedVisitedOnlyWhenNothingInItWaits() throws Exception {
        openStore();
        TabInfo daily = config().tabInfos().get(0);
        // "Daily Deals" holds a free package: its dot stays and no visit is sent
        assertTrue(daily.dot);
        tap("Bundles");
        tap("Daily Deals");
        assertTrue(daily.dot);
        assertEquals(0, server.requests.stream().filter(r -> r.path.equals("/api/setIapPackageGroupVisitLog")).count());
        // without it the tab is marked visited
        daily.giftPkgChainInfos.remove(1);
        tap("Bundles");
        tap("Daily Deals");
        assertFalse(daily.dot);
        assertEquals(1, server.requests.stream().filter(r -> r.path.equals("/api/setIapPackageGroupVisitLog")).count());
    }

    /**
     * Prices come from the app store list first. A later default list does not override them, and
     * diamond mode takes the list's diamond field, so 50 at 300 % gives 150.
     */
    @Test
    public void pricesFollowTheListAndTheMallType() throws Exception {
        openStore();
        GiftPkgInfo pkg = config().tabInfos().get(0).giftPkgChainInfos.get(0).giftPkgInfos.get(0);
        assertEquals("$4.99", pkg.price(true));
        // a default list fills in only where the app store gave none
        send("{\"method\":\"setDefaultIapList\",\"parameters\":{\"iapConfig\":[{\"product_id\":\"com.obterex.koa.gold1\","
                + "\"price\":\"1\",\"currency\":\"$\",\"formattedPrice\":\"$0.01\"}]}}");
        assertEquals("$4.99", pkg.price(true));
        // the original price is the price times the discount (300 %), in the list's currency
        assertEquals("$15.0", pkg.originalPrice(true));
        // 1 switches the config to diamond prices; the same GiftPkgInfo object then answers in
        // diamonds.
        config().setIsUseDiamond(1);
        assertEquals("50", pkg.price(true));
        assertEquals("150", pkg.originalPrice(true));
    }

    /**
     * The header name is matched ignoring case, and its first value is used; get() fails the test
     * with an exception if no sign header was sent.
     */
    private static String sign(BackendServer.Request request) {
        return request.headers.entrySet().stream().filter(e -> e.getKey().equalsIgnoreCase("sign")).findFirst().get().getValue().get(0);
    }

    /**
     * The init reply is served AES-CBC encrypted and isDecrypt is 0, so the icon name proves the
     * store decrypted it. The request's fields are recovered by decrypting the value after the
     * first '='. They are then sorted in a TreeMap, so the sign is computed over keys in order.
     * Changing action must change the sign, which shows action is covered by it.
     */
    @Test
    public void encryptedRequestsAreSignedAndTheirRepliesDecrypted() throws Exception {
        put("api/init", EncryptUtil.aesCBCEncrypt(new String(Files.readAllBytes(new File("examples/giftstore/api/init").toPath()), StandardCharsets.UTF_8)));
        init(true);
        assertEquals("Gift Store", await("init").getJSONObject("icon_info").getString("name"));
        BackendServer.Request request = server.requests.stream().filter(r -> r.path.equals("/api/init")).findFirst().get();
        // URL-decoding comes first, because the encrypted value is sent form-encoded.
        String data = java.net.URLDecoder.decode(request.body.substring(request.body.indexOf('=') + 1), "UTF-8");
        JSONObject fields = new JSONObject(EncryptUtil.aesCBCDecrypt(data));
        TreeMap<String, String> map = new TreeMap<>();
        for (java.util.Iterator<String> keys = fields.keys(); keys.hasNext(); ) {
            String key = keys.next();
            map.put(key, fields.getString(key));
        }
        assertEquals("init", map.get("action"));
        assertEquals(EncryptUtil.createSign(map), sign(request));
        map.put("action", "sync_data");
        assertNotEquals(EncryptUtil.createSign(map), sign(request));
    }

    /**
     * Covers the mall-type switch, the two item click paths, and the refund link in the tips text.
     */
    @Test
    public void inTheStoreTheSwitchItemsAndThePrivacyLink() throws Exception {
        openStore();
        tap("Diamond store");
        assertEquals(1, await("changeMallType").getInt("mall_type"));
        // an item with tips asks the game; one without shows its details
        TextView iron = find(content(), "Iron");
        ((ViewGroup) iron.getParent()).getChildAt(0).performClick();
        // The first child of the row holding the item's name is clicked; Iron has tips, so the
        // game is asked for i2's tips instead of a details window.
        assertEquals("i2", await("requestGameTips").getString("item_id"));
        ((ViewGroup) find(content(), "Speed-up").getParent()).getChildAt(0).performClick();
        idle(100);
        assertNotNull(KGWindowManager.getNativeWindow(com.lorlabex.giftstore.impl.views.PropDetailsView.class.getName()));
        // the refund policy opens the page where a browser takes it
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.com/refund"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        // Robolectric's package manager resolves no activity for the view intent until one is
        // registered here.
        Shadows.shadowOf(KGTools.getActivity().getPackageManager()).addResolveInfoForIntent(view, browser);
        TextView tip = find(content(), "Item odds are shown for each pack Refund policy");
        ((Spanned) tip.getText()).getSpans(0, tip.length(), ClickableSpan.class)[0].onClick(tip);
        // The span's click must start an activity whose data is the refund URL.
        assertEquals(view.getData(), Shadows.shadowOf(KGTools.getActivity()).getNextStartedActivity().getData());
    }

    /**
     * Appends a page with key more and activity type single_buy_n_send_m to the example init
     * reply. Opening by key then selects tab index 2, after the two example tabs. After a
     * cms_iap_center_notice push and its refresh, the same view object must still be shown, so the
     * refresh reuses the page instead of building a new one.
     */
    @Test
    public void aSingleBuyNSendMTabOpensAndIsReusedOnRefresh() throws Exception {
        JSONObject init = new JSONObject(new String(Files.readAllBytes(new File("examples/giftstore/api/init").toPath()), StandardCharsets.UTF_8));
        init.getJSONObject("data").getJSONArray("page_data").put(new JSONObject("{\"window_type\":2,\"window_id\":\"103\",\"window_key\":\"more\","
                + "\"title\":\"Buy More\",\"group_data\":[],\"activity_info\":{\"is_recommend\":0,\"activity_id\":\"a9\",\"activity_type\":"
                + "\"single_buy_n_send_m\",\"end_time\":4102444800,\"is_tips\":0,\"lang_source\":{\"activity_title\":\"Buy More\"}}}"));
        put("api/init", init.toString());
        init(false);
        await("init");
        send("{\"method\":\"showGiftStoreWindowExt\",\"parameters\":{\"type\":\"mall\",\"window_key\":\"more\"}}");
        idle(300);
        assertEquals(2, config().currentTabIndex);
        View page = find(com.lorlabex.giftstore.impl.views.ActivitySingleBuyNSendMViewImpl.class);
        assertNotNull(page);
        send("{\"method\":\"pushMessage\",\"parameters\":{\"cmd\":\"cms_iap_center_notice\",\"payload\":{}}}");
        idle(800);
        assertSame(page, find(com.lorlabex.giftstore.impl.views.ActivitySingleBuyNSendMViewImpl.class));
    }

    /**
     * Breadth-first from the content view, it returns the matching view nearest the root. Unlike
     * the text search, it does not check visibility.
     */
    private View find(Class<?> type) {
        java.util.ArrayDeque<View> views = new java.util.ArrayDeque<>();
        views.add(content());
        while (!views.isEmpty()) {
            View view = views.poll();
            if (type.isInstance(view)) {
                return view;
            }
            for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
                views.add(((ViewGroup) view).getChildAt(i));
            }
        }
        return null;
    }

    /**
     * Nothing is served under /gone, so the init request gets a 404. The game then gets
     * giftstoreInitFail with that code and a bi callback with status failed.
     */
    @Test
    public void aRefusedInitReachesTheGameAsBi() throws Exception {
        store.initWithConfig("{\"baseUrl\":\"" + server.url() + "/gone\",\"userInfo\":\"{\\\"isDecrypt\\\":1}\"}", results::add);
        assertEquals(404, await("giftstoreInitFail").getInt("error_code"));
        assertEquals("failed", await("bi").getString("status"));
    }
}
