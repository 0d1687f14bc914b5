/*
 * Opens the home page through GSSLib.openGameStreamingWithGameToken against a BackendServer that
 * answers login, the channel list and the channel join from files under its temporary folder. Each
 * test then checks the order of the recorded requests, the statuses passed to the status callback,
 * the RTM login, the RTC channel and the views on the activity. setUp clears the home view model's
 * login result, so each test starts without a login, and serves the channel and join answers; each
 * test serves its own login answer. tearDown closes the page and stops the server.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.ui.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import backend.BackendServer;

import com.evnerio.mobmedia.creeksdk.creeklibrary.GSSLib;
import com.evnerio.mobmedia.creeksdk.creeklibrary.R;
import com.evnerio.mobmedia.creeksdk.creeklibrary.rtm.GssRTMClient;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.RequestUtils;

import io.agora.rtc.RtcEngine;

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
import java.util.List;

/** The home page (256): login, RTM, the channel list and the preview of the first channel. */
@RunWith(RobolectricTestRunner.class)
public class HomePageTest {
    /**
     * A successful login carrying the app id, RTM pid and token and the user info; after it, the
     * first test expects the RTM client to be logged in.
     */
    private static final String LOGIN = "{\"code\":0,\"data\":{\"agoraAppID\":\"app\",\"rtmPid\":7,\"rtmToken\":\"rt\","
            + "\"userInfo\":{\"uid\":\"41\",\"suid\":\"41\",\"nickname\":\"Mira\"}}}";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * JUnit makes a new test instance per test, so each test gets a fresh activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * Every status the page reports through the callback, in order; tests read the first or the
     * last.
     */
    private final List<GSSLib.StreamingStatus> statuses = new ArrayList<>();
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = new BackendServer(folder.getRoot(), 0);
        // Ends with a slash here; the requests are still recorded under /live/v1/.
        GSSLib.BASE_URL = server.url() + "/live/";
        RequestUtils.getHomeViewModel().getLoginAuthLiveData().setValue(null);
        // Two channels, 8 and 9. The join answer is for channel 8, whose RTC channel name ch-8 the
        // first test expects the engine to join.
        serve("v1/channels", "{\"code\":0,\"data\":{\"channelInfoBeans\":[{\"channelID\":8,\"channelName\":\"Arena\",\"streamerID\":2},"
                + "{\"channelID\":9,\"channelName\":\"Raid\",\"streamerID\":3}],\"channelTypeList\":[]}}");
        serve("v1/channel/join", "{\"code\":0,\"data\":{\"channelID\":8,\"agoraUid\":\"41\",\"agoraChannelName\":\"ch-8\","
                + "\"agoraToken\":\"tk\",\"agoraStreamerID\":\"500\"}}");
    }

    @After
    public void tearDown() {
        PageManager.getInstance().close();
        server.stop();
    }

    /**
     * Writes the answer for /live/<path>, making the parent folders first because the folder
     * starts empty.
     */
    private void serve(String path, String answer) throws Exception {
        File file = new File(folder.getRoot(), "live/" + path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), answer.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Sleeps real time so the server thread can answer, idling the main looper every 10 ms so that
     * answers posted back are handled; run(1000) is 100 rounds.
     */
    private void run(long ms) throws InterruptedException {
        for (long i = 0; i < ms; i += 10) {
            Thread.sleep(10);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * All recorded request paths in order, each followed by a space; it is also the assertion
     * message, so a failure shows the actual order.
     */
    private String paths() {
        StringBuilder paths = new StringBuilder();
        for (BackendServer.Request request : server.requests) {
            paths.append(request.path).append(' ');
        }
        return paths.toString();
    }

    @Test
    public void opensWithTheChannelsAndPreviewsTheFirst() throws Exception {
        serve("v1/login", LOGIN);
        GSSLib.openGameStreamingWithGameToken(activity, "gt", null, "home", statuses::add);
        run(1000);
        // Login must come before the channel list, and the list before the join; the join's body
        // names the first channel, 8.
        assertTrue(paths(), paths().startsWith("/live/v1/login /live/v1/channels /live/v1/channel/join"));
        assertTrue(server.requests.get(2).body.contains("\"channelID\":8"));
        assertEquals(GSSLib.StreamingStatus.GSS_StreamingStatus_Authed, statuses.get(0));
        assertTrue(GssRTMClient.getInstance().isLogin());
        assertEquals("ch-8", RtcEngine.current().getChannel());
        ViewGroup list = activity.findViewById(R.id.fl_channel_list_layout).findViewById(R.id.video_list);
        // The list container's second child is the RecyclerView, holding both served channels.
        assertEquals(2, ((RecyclerView) list.getChildAt(1)).getAdapter().getItemCount());
    }

    @Test
    public void aRefusedLoginHidesTheListAndOffersOnlyToLeave() throws Exception {
        // With login refused, the last status is Auth_Fail, no channel list is requested, the list
        // is hidden and an alert is shown.
        serve("v1/login", "{\"code\":20001,\"message\":\"bad token\"}");
        GSSLib.openGameStreamingWithGameToken(activity, "gt", null, "home", statuses::add);
        run(600);
        assertEquals(GSSLib.StreamingStatus.GSS_StreamingStatus_Auth_Fail, statuses.get(statuses.size() - 1));
        assertFalse(paths().contains("v1/channels"));
        assertEquals(android.view.View.GONE, activity.findViewById(R.id.fl_channel_list_layout).getVisibility());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The alert's positive button is the only way out: after it the page is closed.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        run(100);
        assertFalse(PageManager.getInstance().isShowing());
    }

    @Test
    public void theVideoTabOpensTheShortVideoPageAndReportsItsOpening() throws Exception {
        serve("v1/login", LOGIN);
        serve("v1/videos", "{\"code\":0,\"data\":{\"videos\":[{\"id\":\"v1\",\"title\":\"Triple kill\",\"streamerId\":\"52\"}]}}");
        serve("v1/video/event", "{\"code\":0}");
        GSSLib.openGameStreamingWithGameToken(activity, "gt", null, "home", statuses::add);
        run(1000);
        // Once the home page has loaded, the video tab opens the short-video page, which reports
        // its opening as a request to v1/video/event.
        activity.findViewById(R.id.ll_video_module_layout).performClick();
        run(1000);
        assertTrue(paths(), paths().contains("/live/v1/video/event"));
    }
}
