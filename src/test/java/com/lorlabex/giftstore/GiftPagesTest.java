/*
 * Drives the gift store end to end on a landscape screen. A BackendServer serves the responses
 * stored under examples/giftstore-pages, and init configures the store with a base URL under a
 * prefix and sends the IAP price list. Tests then send JSON messages through sendMessageToSdk, tap
 * views found by their shown text, and read either the callbacks collected in results or the
 * requests the server logged. setUp clears the store's INSTANCE and KGWindowManager's window list
 * by reflection, so no store or window is left from the previous test. The idle helpers both sleep
 * and advance the main looper, because the server answers on other threads while the views run on
 * the main looper.
 */
package com.lorlabex.giftstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import backend.BackendServer;

import com.lorlabex.giftstore.data.ActivityTabInfo;
import com.lorlabex.giftstore.impl.views.ActivityWeekMonthCardViewImpl;
import com.lorlabex.giftstore.impl.views.PopTriggerActivityView;
import com.lorlabex.giftstore.impl.views.PopViewFirstChargeViewImpl;
import com.lorlabex.giftstore.impl.views.PropPkgDetailsView;
import com.lorlabex.giftstore.interfaces.OnGiftStoreCallback;
import com.lorlabex.giftstore.views.KGGiftStoreView;
import com.lorlabex.giftstore.views.KGPopView;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.KGWindowManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The store's activity pages, popups, triggers and item details, on examples/giftstore-pages. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1136dp-h640dp-land-mdpi")
public class GiftPagesTest {
    /**
     * Every store callback, in arrival order. await searches it by data.type.
     */
    private final List<JSONObject> results = new ArrayList<>();
    private BackendServer server;
    private KGGiftStore store;

    @Before
    public void setUp() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        KGTools.setActivity(activity);
        Field instance = KGGiftStore.class.getDeclaredField("INSTANCE");
        instance.setAccessible(true);
        // With INSTANCE cleared, KGGiftStore.get() below builds a new store.
        instance.set(null, null);
        Field windows = KGWindowManager.class.getDeclaredField("windows");
        windows.setAccessible(true);
        ((List<?>) windows.get(null)).clear();
        // The relative path is resolved against the working directory the tests run in.
        server = new BackendServer(new File("examples/giftstore-pages"), 0);
        store = KGGiftStore.get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Starts the store on the data under prefix ("" or "more/", "pop-.../", "triggers/"). */
    private void init(String prefix) throws Exception {
        // userInfo is passed as a JSON string inside the JSON, hence the escaped quotes. The cast
        // picks OnGiftStoreCallback as the target type of the method reference.
        store.initWithConfig("{\"baseUrl\":\"" + server.url() + "/" + prefix + "\",\"supportPayChannel\":[],\"userInfo\":\"{\\\"isDecrypt\\\":1}\"}",
                (OnGiftStoreCallback) results::add);
        // The price list is sent only once init has been reported.
        await("init");
        // The formattedPrice values, "$4.99" and "$19.99", are the texts the tests later tap.
        send("{\"method\":\"setAppStoreIapList\",\"parameters\":{\"iapConfig\":["
                + "{\"product_id\":\"com.obterex.koa.gold1\",\"price\":\"4990000\",\"currency\":\"$\",\"formattedPrice\":\"$4.99\"},"
                + "{\"product_id\":\"com.obterex.koa.gold3\",\"price\":\"19990000\",\"currency\":\"$\",\"formattedPrice\":\"$19.99\"}]}}");
    }

    private void openStore(String prefix) throws Exception {
        // Opens the store and waits 500 ms. Clearing results afterwards means a later await sees
        // only callbacks from the test's own steps.
        init(prefix);
        send("{\"method\":\"mall\",\"parameters\":{\"userInfo\":{\"isDecrypt\":1},\"bi_track_key\":\"bt\"}}");
        idle(500);
        results.clear();
    }

    private void send(String message) throws Exception {
        store.sendMessageToSdk(new JSONObject(message));
        idle(50);
    }

    private JSONObject await(String type) throws Exception {
        // Polls up to 5 s. It returns the data object of the first matching result, including an
        // older one, which is why openStore and the popup test clear results first.
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            idle(20);
            for (JSONObject result : results) {
                if (type.equals(result.getJSONObject("data").optString("type"))) {
                    return result.getJSONObject("data");
                }
            }
        }
        throw new AssertionError("no callback " + type + " in " + results);
    }

    private boolean requested(String path) {
        for (BackendServer.Request request : server.requests) {
            // Matches the path's end, so a prefix such as /more/ does not matter.
            if (request.path.endsWith(path)) {
                return true;
            }
        }
        return false;
    }

    private void idle(long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        // A do-while, so even a short wait runs at least one round of looper and sleep.
        do {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        } while (System.currentTimeMillis() < end);
    }

    private static View find(View view, String text) {
        // Only shown views count, so texts on hidden pages are skipped.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString()) && view.isShown()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            // Children are searched last first, so the match drawn on top wins.
            for (int i = ((ViewGroup) view).getChildCount() - 1; i >= 0; i--) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The first view whose class has this simple name. */
    private static View findType(View view, String type) {
        // Matching by simple name lets a test name classes such as "CardView" without importing
        // them.
        if (view.getClass().getSimpleName().equals(type)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findType(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private void tap(String text) throws Exception {
        View view = find(KGTools.getActivityContentView(KGTools.getActivity()), text);
        assertNotNull("nothing shows " + text, view);
        // Climbs from the text to its first clickable ancestor, since the label itself may not
        // take clicks.
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
        idle(300);
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS); // the store takes one click in 400 ms
    }

    @Test
    public void weekCardPageClaimsItsSupplyAndBuysACard() throws Exception {
        openStore("");
        // The opened store's first page is the week and month card page.
        assertNotNull(findType(KGWindowManager.getNativeWindow(KGGiftStoreView.class), ActivityWeekMonthCardViewImpl.class.getSimpleName()));
        tap("Claim");
        assertTrue(requested("/api/receiveSupply"));
        // This is the store's own KGHintView in impl.views, closed before the next tap.
        KGWindowManager.closeWindow(com.lorlabex.giftstore.impl.views.KGHintView.class);
        tap("$19.99");
        JSONObject pay = await("pay");
        // The iapId comes from the served data.
        assertEquals("pmo", pay.getString("iapId"));
        assertEquals("supply_package", pay.getString("activityType"));
    }

    @Test
    public void growthFundIsBoughtOnceAndItsReachedStageClaimedOnlyOnceBought() throws Exception {
        openStore("");
        tap("Growth Fund");
        // not bought yet: the reached stage can't be claimed, the fund is bought
        assertEquals(null, find(KGTools.getActivityContentView(KGTools.getActivity()), "Claim"));
        tap("$19.99");
        assertTrue(requested("/api/checkGrowthFund"));
        assertEquals("pfund", await("pay").getString("iapId"));
        // The pay is answered with payFailed before the test goes on to the next tab.
        send("{\"method\":\"payFailed\",\"parameters\":{}}");
        tap("Growth Fund II");
        tap("Claim");
        BackendServer.Request claim = null;
        // Keeps the last receiveGrowthFund request, which is the one made by this tap.
        for (BackendServer.Request request : server.requests) {
            if (request.path.endsWith("/api/receiveGrowthFund")) {
                claim = request;
            }
        }
        assertNotNull(claim);
        // the stage's task, found by its index among the funds
        assertTrue(claim.body, claim.body.contains("activity_task_id=tf4"));
    }

    @Test
    public void firstChargeBoxAndAnItemShowTheirDetailsAtTheirPlace() throws Exception {
        openStore("");
        tap("First Charge");
        tap("1,500");
        // Tapping the box opens its props popup, which is closed before the next tap.
        assertNotNull(KGWindowManager.getNativeWindow(com.lorlabex.giftstore.impl.views.FirstChargePopPropsView.class));
        KGWindowManager.closeWindow(com.lorlabex.giftstore.impl.views.FirstChargePopPropsView.class);
        tap("1");
        PropPkgDetailsView details = KGWindowManager.getNativeWindow(PropPkgDetailsView.class);
        assertNotNull(details);
        // the chest's contents, each with its chance
        assertNotNull(find(details, "High chance: 1 Knight"));
    }

    @Test
    public void openingTheStoreReportsEveryChainOfATab() throws Exception {
        init("");
        // The mall message is sent without openStore, so results still holds the open_store event.
        send("{\"method\":\"mall\",\"parameters\":{\"userInfo\":{\"isDecrypt\":1},\"bi_track_key\":\"bt\"}}");
        idle(500);
        String chains = null;
        for (JSONObject result : results) {
            if ("open_store".equals(result.getJSONObject("data").optString("event"))) {
                // The event's message is itself a JSON string, parsed before searching it.
                chains = new JSONObject(result.getJSONObject("data").getString("message")).toString();
            }
        }
        assertTrue(chains, chains.contains("||wk||") && chains.contains("||mo||"));
    }

    @Test
    public void firstChargeBoxTappedTwiceShowsItsDetailsOnce() throws Exception {
        openStore("");
        tap("First Charge");
        tap("1,500");
        tap("1,500");
        ViewGroup content = KGTools.getActivityContentView(KGTools.getActivity());
        // Counts the popups among the content's direct children, so two taps must still give one.
        int shown = 0;
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof com.lorlabex.giftstore.impl.views.FirstChargePopPropsView) {
                shown++;
            }
        }
        assertEquals(1, shown);
    }

    @Test
    public void taskCardTakesItsTasksFromTheServerAndOpensTheGamesTask() throws Exception {
        openStore("more/");
        // The more/ data leads the store to ask the server for its activity events.
        assertTrue(requested("/more/api/activityEvent"));
        tap("Go");
        // the task's go_to names it to the game
        assertEquals("train", await("openGameTask").getString("task_id"));
    }

    @Test
    public void mysteryStoreCardsTurnOverAndAreReadOnTheServer() throws Exception {
        openStore("more/");
        tap("Mystery Store");
        // The second tab in the more/ data is the mystery store, and its isRead flag is checked
        // below.
        ActivityTabInfo tab = (ActivityTabInfo) store.getConfig().tabInfos().get(1);
        View card = findType(KGWindowManager.getNativeWindow(KGGiftStoreView.class), "CardView");
        // a first tap picks the card, a second turns it over
        card.performClick();
        card.performClick();
        idle(500);
        assertTrue(requested("/more/api/mystery_shop/read"));
        assertTrue(tab.isRead);
        // the black mystery store turns a card over at the first tap
        tap("Black Market");
        View page = findType(KGWindowManager.getNativeWindow(KGGiftStoreView.class), "ActivityBlackMysteryStoreViewImpl");
        firstClickableImage(page).performClick();
        idle(500);
        // The black mystery store sends its read to a separate path.
        assertTrue(requested("/more/api/black_mystery_shop/read"));
    }

    @Test
    public void aSoldOutBlackMarketPackTakesNoTapOnItsPrice() throws Exception {
        openStore("more/");
        tap("Black Market");
        View page = findType(KGWindowManager.getNativeWindow(KGGiftStoreView.class), "ActivityBlackMysteryStoreViewImpl");
        firstClickableImage(page).performClick();
        idle(500);
        // the first chain sells out while its row shows
        ActivityTabInfo tab = (ActivityTabInfo) store.getConfig().tabInfos().get(2);
        tab.giftPkgChainInfos.get(0).giftPkgInfos.clear();
        androidx.recyclerview.widget.RecyclerView list = (androidx.recyclerview.widget.RecyclerView) findType(page, "RecyclerView");
        // Rebinds the list so the row reflects the emptied chain.
        list.getAdapter().notifyDataSetChanged();
        idle(300);
        View price = find(list.getLayoutManager().findViewByPosition(0), "$4.99");
        int[] at = new int[2];
        price.getLocationInWindow(at);
        View decor = KGTools.getActivity().getWindow().getDecorView();
        // Aims at the price's centre in window coordinates, so a view at x 100 with width 80 is
        // hit at 140.
        float x = at[0] + price.getWidth() / 2f;
        float y = at[1] + price.getHeight() / 2f;
        // Raw down and up events go through the decor view instead of performClick, so the views'
        // real touch handling decides whether anything takes the tap.
        decor.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        decor.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 10, android.view.MotionEvent.ACTION_UP, x, y, 0));
        idle(1000);
        // No pay callback may come from the sold-out pack.
        for (JSONObject result : results) {
            assertTrue(result.toString(), !"pay".equals(result.getJSONObject("data").optString("type")));
        }
    }

    private static View firstClickableImage(View view) {
        // Only image views with a click listener set count.
        if (view instanceof android.widget.ImageView && view.hasOnClickListeners()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = firstClickableImage(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void popupShowsTheRecommendedTabsPopupOrElseTheStore() throws Exception {
        init("pop-first_charge/");
        send("{\"method\":\"showPopupWindow\",\"parameters\":{\"bi_track_key\":\"bt\"}}");
        // The popup data under pop-first_charge/ shows the first-charge popup.
        assertTrue(KGWindowManager.getNativeWindow(KGPopView.class.getName()) instanceof PopViewFirstChargeViewImpl);
        tap("$4.99");
        assertEquals("pfc1", await("pay").getString("iapId"));
        // Closes the store's windows and the mask before the second init, so the next check sees
        // only the new store view.
        KGWindowManager.closeWindowsByGroup(KGGiftStore.class.getName());
        KGWindowManager.closeWindow(com.lorlabex.tools.widget.KGMaskView.class);
        // no recommended tab: with_giftstore opens the store
        results.clear();
        // results were cleared above, so await("init") waits for this init and not the first one.
        init("pop-none/");
        send("{\"method\":\"showPopupWindow\",\"parameters\":{\"bi_track_key\":\"bt\",\"with_giftstore\":true}}");
        assertNotNull(KGWindowManager.getNativeWindow(KGGiftStoreView.class));
    }

    @Test
    public void accumulatedSpendPageTakesNoClaimOnceItHasEnded() throws Exception {
        init("pop-accumulated_spend_n/");
        send("{\"method\":\"showPopupWindow\",\"parameters\":{\"bi_track_key\":\"bt\"}}");
        KGPopView pop = (KGPopView) KGWindowManager.getNativeWindow(KGPopView.class.getName());
        View page = findType(pop, "ActivityAccumulatedSpendNViewImpl");
        assertNotNull(clickableText(page, "Claim"));
        // the activity ends while its page shows, and the page is refreshed
        ((ActivityTabInfo) store.getConfig().findPopupTabInfo()).endTime = store.getConfig().syncServerTime() - 1000;
        // Refreshes the shown page from the changed tab data.
        pop.notifyUIDataChanged();
        assertEquals(null, clickableText(page, "Claim"));
    }

    /** A shown text that takes taps itself. */
    private static View clickableText(View view, String text) {
        // Unlike tap, this needs the text view itself to be clickable.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString()) && view.isShown() && view.isClickable()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = clickableText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void popupTriggerIsShownFirstAndBuysWithItsTrigger() throws Exception {
        init("triggers/");
        // The trigger entrance info is reported during init, before any popup is asked for.
        JSONObject entrance = await("trigger_entrance_info");
        assertEquals(2, entrance.getJSONArray("trigger_icon_infos").length());
        send("{\"method\":\"showPopupWindow\",\"parameters\":{\"bi_track_key\":\"bt\"}}");
        assertTrue(KGWindowManager.getNativeWindow(com.lorlabex.giftstore.views.KGTriggerView.class.getName()) instanceof PopTriggerActivityView);
        tap("$4.99");
        JSONObject pay = await("pay");
        // The pay carries the trigger's action and id from the served data.
        assertEquals("trigger", pay.getString("mall_action"));
        assertEquals("501", pay.getString("trigger_id"));
    }
}
