/*
 * Runs the universal popup flow end to end against a local BackendServer whose answers are files
 * written into a temporary folder. setUp writes an event list with one event id and a detail with
 * two popups, then starts the server on a free port. It initializes the agent and the bridge and
 * waits for the init callback before any test runs. Callbacks to the game are read from
 * UnityPlayer.messages, and popups are found as the native window named popup_universal. Work
 * finishes on background threads and the main looper, so await polls a condition and idles the
 * looper between tries.
 */
package com.obterex.popupuniversal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Looper;
import android.webkit.WebView;

import com.lorlabex.tools.KGWindowManager;
import com.lorlabex.tools.widget.INativeWindow;
import com.obterex.bridge.FPPopupUniversalBridge;
import com.obterex.sdk.fun.FunBaseAgent;
import com.obterex.sdk.h5.FunH5SDK;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class PopupUniversalSDKTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        File event = new File(folder.getRoot(), "sdk/event");
        event.mkdirs();
        Files.write(new File(event, "list").toPath(),
                "{\"code\":0,\"data\":{\"event_ids\":[\"e7\"]}}".getBytes(StandardCharsets.UTF_8));
        // The two popups are shown in list order, p1 then p2; their show_interval values decide
        // which may show again on a later run.
        Files.write(new File(event, "detail").toPath(), ("{\"code\":0,\"data\":{\"popups_list\":["
                + "{\"popups_id\":\"p1\",\"popups_url\":\"https://popups.example/a.html\",\"show_interval\":\"-1\"},"
                + "{\"popups_id\":\"p2\",\"popups_url\":\"https://popups.example/b.html\",\"show_interval\":\"0\"}]}}")
                .getBytes(StandardCharsets.UTF_8));
        // Port 0 lets the system pick a free port; url() then gives the address passed as baseUrl.
        server = new BackendServer(folder.getRoot(), 0);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = activity;
        FunBaseAgent.getInstance().init(activity);
        // Cleared before the bridge's init, so the messages read afterwards begin with its
        // callbacks.
        UnityPlayer.messages.clear();
        FPPopupUniversalBridge.setGameObject("Receiver");
        FPPopupUniversalBridge.init("{\"baseUrl\":\"" + server.url() + "\",\"appId\":\"kot\"}");
        // init answers asynchronously; waiting here keeps each test from racing the event list.
        await(() -> last().contains("\"type\":\"init\""));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** init lists the events; showEvent shows the popups one at a time; the page's event reaches the game; the run ends. */
    @Test
    public void showsTheEventsPopupsInTurnAndPassesThePageEvents() throws Exception {
        assertEquals("unity Receiver FPSDKPopupUniversalCallback {\"code\":0,\"type\":\"init\",\"message\":\"\","
                + "\"data\":{\"eventIDs\":[\"e7\"]}}", last());
        FPPopupUniversalBridge.showEvent("{\"eventId\":\"e7\",\"lang\":\"en\"}");
        await(() -> KGWindowManager.getNativeWindowCount() == 1);
        // Child 1 of the popup's root view is the WebView whose address the assertions read.
        WebView web = (WebView) ((android.view.ViewGroup) popup().getRealView()).getChildAt(1);
        // The page address is the popup URL with a query string appended, which begins with
        // game_project set to the appId.
        assertTrue(web.getUrl().startsWith("https://popups.example/a.html?game_project=kot"));
        ((FunH5SDK.JsBridge) Shadows.shadowOf(web).getJavascriptInterface("FunH5SDK"))
                .call("event", "{\"event_data\":{\"callback_url\":\"open_shop\",\"popups_id\":\"p1\"}}");
        // The page's event is passed on as a gameEvent whose eventData is the callback_url, tagged
        // with the event id and the popup id.
        assertTrue(last().contains("\"type\":\"gameEvent\",\"message\":\"\",\"data\":{\"eventData\":\"open_shop\","
                + "\"eventID\":\"e7\",\"popupID\":\"p1\"}"));

        // Closing the shown popup brings up the next in the queue in the same window, here p2.
        popup().closeCurrentWindow();
        idle();
        assertTrue(((WebView) ((android.view.ViewGroup) popup().getRealView()).getChildAt(1)).getUrl().contains("/b.html"));
        popup().closeCurrentWindow();
        idle();
        // Closing the last one leaves no window open and ends the run with code 0.
        assertEquals(0, KGWindowManager.getNativeWindowCount());
        assertTrue(last().contains("\"code\":0,\"type\":\"eventShowFinish\""));

        // p1 shows once ever
        FPPopupUniversalBridge.showEvent("{\"eventId\":\"e7\"}");
        // A window still opens, for p2, so the 1002 showEvent message is looked for among all
        // messages rather than as the newest one.
        await(() -> KGWindowManager.getNativeWindowCount() == 1);
        assertTrue(UnityPlayer.messages.stream().anyMatch(m -> m.contains("\"code\":1002,\"type\":\"showEvent\"")));
    }

    /** closeAll closes the shown popup and drops the queued ones instead of showing the next. */
    @Test
    public void closeAllDropsTheQueue() throws Exception {
        FPPopupUniversalBridge.showEvent("{\"eventId\":\"e7\"}");
        await(() -> KGWindowManager.getNativeWindowCount() == 1);
        // closeAll ends the run with code 1 instead of the normal 0, and the finish message is
        // sent exactly once.
        FPPopupUniversalBridge.closeAll();
        idle();
        assertEquals(0, KGWindowManager.getNativeWindowCount());
        assertTrue(last().contains("\"code\":1,\"type\":\"eventShowFinish\""));
        assertEquals(1, UnityPlayer.messages.stream().filter(m -> m.contains("\"type\":\"eventShowFinish\"")).count());
        // The queued details are dropped as well, so nothing is left to show.
        assertNull(PopupUniversalSDK.getInstance().getConfigInfo().getDetails());
    }

    private static INativeWindow popup() {
        return KGWindowManager.getNativeWindow("popup_universal");
    }

    private static String last() {
        return UnityPlayer.messages.isEmpty() ? "" : UnityPlayer.messages.get(UnityPlayer.messages.size() - 1);
    }

    private static void idle() {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Up to 500 tries 10 ms apart, about five seconds, before the final assertion fails the
        // test.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue(condition.getAsBoolean());
    }
}
