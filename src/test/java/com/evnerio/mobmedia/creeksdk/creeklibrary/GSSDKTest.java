/*
 * Drives the SDK the way a game does, by passing JSON messages to GSSDK.onResponse, and checks
 * three things: the messages the SDK sends back through its listener, the state left in GSSLib,
 * and the pages and dialogs it shows. Before each test, setUp starts a BackendServer rooted at an
 * empty temporary folder and points GSSLib.BASE_URL at its /live path. A test sets the server's
 * answer by writing a file under live/. Work the SDK posts to the main looper runs only when the
 * test idles the Robolectric looper, so awaitMessages keeps idling until enough messages have
 * arrived. tearDown closes any page and stops the server.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import backend.BackendServer;

import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.page.PageManager;
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.page.RecordingPage;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LanguageUtils;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.RequestUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** GSSDK as the game calls it, with the live server as the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class GSSDKTest {
    /**
     * The init message as the game sends it, written in single-quoted JSON like every game message
     * here. The first test expects its appKey and gameToken in the auth request's body, and its
     * language zh_TW to choose the text table.
     */
    private static final String INIT = "{'method':'init','parameters':{'appKey':'key-1','gameToken':'gt-1',"
            + "'gameEnv':'sandbox','pkgChannel':'google','regionID':'EU','abFactor':'a','language':'zh_TW'}}";
    /**
     * A successful auth answer with code 0. The init test expects its regionID, avatarUrl and
     * latestStreamId to be relayed in isLiving, and both false flags to reach the game as 0.
     */
    private static final String AUTH = "{\"code\":0,\"data\":{\"accessToken\":\"at\",\"regionID\":\"EU-2\","
            + "\"isLive\":false,\"avatarUrl\":\"a.png\",\"latestStreamId\":\"9\",\"redDot\":false}}";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Every message the SDK sends the game, in order of arrival; tests assert on both the count
     * and the exact text.
     */
    private final List<String> messages = new ArrayList<>();
    private Activity activity;
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Each test gets a fresh folder, so the server has no answers until the test writes one.
        server = new BackendServer(folder.getRoot(), 0);
        // BASE_URL is a static field, so each test must repoint it at its own server before
        // anything sends a request.
        GSSLib.BASE_URL = server.url() + "/live";
        GSSDK.initSDKListener(messages::add);
    }

    @After
    public void tearDown() {
        // PageManager is a singleton, so a page left open here would still be showing in the next
        // test.
        PageManager.getInstance().close();
        server.stop();
    }

    private void serveAuth(String answer) throws Exception {
        // The request for /live/v1/auth is answered from this file; the folder starts empty, so
        // mkdirs creates live/v1 first.
        File auth = new File(folder.getRoot(), "live/v1/auth");
        auth.getParentFile().mkdirs();
        Files.write(auth.toPath(), answer.getBytes(StandardCharsets.UTF_8));
    }

    private void send(String message) {
        GSSDK.onResponse(activity, message);
    }

    /**
     * Polls at most 500 times with 10 ms sleeps, so about 5 s, idling the main looper each round
     * so posted answers get delivered. It stops once count is reached, then asserts the exact
     * size, so an extra message that arrives in time also fails.
     */
    private void awaitMessages(int count) throws InterruptedException {
        for (int i = 0; i < 500 && messages.size() < count; i++) {
            Thread.sleep(10);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(count, messages.size());
    }

    @Test
    public void initAuthorisesAndTellsTheGameTheLiveStateAndRedDot() throws Exception {
        serveAuth(AUTH);
        send(INIT);
        awaitMessages(3);
        assertEquals(Arrays.asList("{\"type\":\"initStatus\",\"parameters\":{\"status\":\"1000\"}}",
                "{\"type\":\"isLiving\",\"parameters\":{\"regionId\":\"EU-2\",\"avatarUrl\":\"a.png\",\"latestStreamId\":\"9\",\"isLive\":0}}",
                "{\"type\":\"showReddot\",\"parameters\":{\"needShow\":0}}"), messages);
        // The first recorded request is the auth call, sent as a POST.
        assertEquals("POST", server.requests.get(0).method);
        assertTrue(server.requests.get(0).body.contains("\"appKey\":\"key-1\",\"gameToken\":\"gt-1\""));
        assertEquals("at", GSSLib.getAccessToken());
        // the game's language picks the texts: zh_TW is traditional Chinese
        assertEquals(2, LanguageUtils.getInstance().getType());
        assertEquals("暫無資料", LanguageUtils.getInstance().getString("gss_res_data_is_null"));
    }

    @Test
    public void aRefusedAuthIs1002AndNoAnswerIs1001() throws Exception {
        // A refused auth (code 20001) must reach the game as initStatus 1002.
        serveAuth("{\"code\":20001,\"message\":\"bad app key\"}");
        send(INIT);
        awaitMessages(1);
        assertEquals("{\"type\":\"initStatus\",\"parameters\":{\"status\":\"1002\"}}", messages.get(0));

        // With the file gone the server has no answer at that path, so the second init reports
        // 1001 and leaves GSSLib with no auth bean.
        new File(folder.getRoot(), "live/v1/auth").delete();
        send(INIT);
        awaitMessages(2);
        assertEquals("{\"type\":\"initStatus\",\"parameters\":{\"status\":\"1001\"}}", messages.get(1));
        assertEquals(null, GSSLib.getAuthBean());
    }

    @Test
    public void aDefaultPriceTableAfterAnUpdateWaitsForTheNextInit() throws Exception {
        serveAuth(AUTH);
        // productDefault fills the price map while no productUpdate has come since the last init.
        send("{'method':'productDefault','parameters':{'productInfo':{'p1':'$1'}}}");
        assertEquals("$1", GSSLib.getProductMap().get("p1"));
        send("{'method':'productUpdate','parameters':{'productInfo':{'p1':'1 EUR','p2':'2 EUR'}}}");
        // After an update, a later default is ignored: p1 keeps the updated price and the map
        // keeps both updated entries.
        send("{'method':'productDefault','parameters':{'productInfo':{'p1':'$1'}}}");
        assertEquals("1 EUR", GSSLib.getProductMap().get("p1"));
        assertEquals(2, GSSLib.getProductMap().size());
        // The map is read right after init without idling, so the reset that lets the next default
        // apply is expected inside onResponse itself; the new default replaces the whole map,
        // leaving size 1.
        send(INIT);
        send("{'method':'productDefault','parameters':{'productInfo':{'p3':'$3'}}}");
        assertEquals("$3", GSSLib.getProductMap().get("p3"));
        assertEquals(1, GSSLib.getProductMap().size());
    }

    @Test
    public void theBillReachesTheLiveViewModelWhateverItsCode() {
        // A non-zero code such as '20' is still handed to the live view model with its msg.
        send("{'method':'bill','parameters':{'code':'20','msg':'declined','productId':'p2'}}");
        assertEquals("declined", RequestUtils.getLiveViewModel().getBillBeanMutableLiveData().getValue().getMsg());
    }

    @Test
    public void willRebootTurnsTheOpenScreenToAudioAndTheWarningClosesIt() throws Exception {
        serveAuth(AUTH);
        send(INIT);
        awaitMessages(3);
        // With no screen open, willReboot sends the game nothing, so the count stays at the 3 init
        // messages.
        send("{'method':'willReboot'}");
        assertEquals(3, messages.size());
        // The entry's width may be fractional. After the open, the game token from init is what
        // GSSLib gives as the game access token.
        send("{'method':'open','parameters':{'entryX':10,'entryY':20,'entryWidth':30.5,'entryHeight':40,'path':'home'}}");
        assertEquals("gt-1", GSSLib.getGameAccessToken());
        RecordingPage home = RecordingPage.put(activity, 256);
        // With a RecordingPage put as page 256, willReboot reaches it: its second recorded call is
        // audio, and the game gets streamStatus 2004 as the fourth message.
        send("{'method':'willReboot'}");
        assertEquals("audio", home.calls.get(1));
        assertEquals("{\"type\":\"streamStatus\",\"parameters\":{\"status\":\"2004\"}}", messages.get(3));

        send("{'method':'warning','parameters':{'content':'Server restarts in 5 minutes','button':'OK'}}");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        TextView button = dialog.findViewById(R.id.tv_warning_button);
        assertEquals("OK", button.getText().toString());
        // Clicking the warning's button closes both the dialog and the page, and the game gets
        // streamStatus 2005.
        button.performClick();
        assertFalse(dialog.isShowing());
        assertFalse(PageManager.getInstance().isShowing());
        assertEquals("{\"type\":\"streamStatus\",\"parameters\":{\"status\":\"2005\"}}", messages.get(4));
    }

    @Test
    public void anOpenWithoutAnInitThatParsedOpensNothing() {
        // An init with no parameters gives nothing usable to open a screen with, so even after
        // idling the looper no page shows.
        send("{'method':'init'}");
        send("{'method':'open','parameters':{'entryX':10,'entryY':20,'entryWidth':30,'entryHeight':40,'path':'home'}}");
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertFalse(PageManager.getInstance().isShowing());
    }

    @Test
    public void playVideoOpensTheVideoPageAndCloseVideoPlayClosesIt() throws Exception {
        // the game calls on its own thread: the screen comes on the UI thread
        Thread game = new Thread(() -> send("{'method':'playVideo','parameters':{'streamerId':'52','streamerName':'Kai'}}"));
        game.start();
        // join makes sure the game thread's call has returned before checking, so the closed state
        // proves the page was posted to the main looper, not opened on the caller's thread.
        game.join();
        assertFalse(PageManager.getInstance().isShowing());
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertTrue(PageManager.getInstance().isShowing());
        // The parameters here are a string rather than an object; the close happens without
        // idling.
        send("{'method':'closeVideoPlay','parameters':'{}'}");
        assertFalse(PageManager.getInstance().isShowing());
    }
}
