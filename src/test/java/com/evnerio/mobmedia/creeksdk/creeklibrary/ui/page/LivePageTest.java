/*
 * Tests the live room for channel 8, entered from the home page. setUp serves every answer a test
 * may need, opens the home page, clicks the preview's go-live button and waits, so each test
 * starts inside the room. Unlike HomePageTest, run advances the main looper's clock by 10 ms per
 * round, so delayed tasks such as countdowns come due. Tests drive the room in four ways: clicking
 * views, pushing RTM room messages through RTMClient.pushRoom, sending game messages to
 * GSSDK.onResponse, and calling the web views' JS bridge. Most then check the path and body of the
 * last recorded request.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.ui.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import backend.BackendServer;

import com.evnerio.mobmedia.creeksdk.creeklibrary.GSSLib;
import com.evnerio.mobmedia.creeksdk.creeklibrary.GSSLiveView;
import com.evnerio.mobmedia.creeksdk.creeklibrary.R;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.RequestUtils;
import com.rtmsdk.RTMClient;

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
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/** The live room (257) opened from the home page's preview. */
@RunWith(RobolectricTestRunner.class)
public class LivePageTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * JUnit builds a new instance per test, so each test has its own activity for the room to open
     * on.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = new BackendServer(folder.getRoot(), 0);
        GSSLib.BASE_URL = server.url() + "/live/";
        // Clears any login result left in the home view model, so the room always comes from this
        // test's login.
        RequestUtils.getHomeViewModel().getLoginAuthLiveData().setValue(null);
        // Unlike HomePageTest's login answer, this one has no rtmPid.
        serve("v1/login", "{\"code\":0,\"data\":{\"agoraAppID\":\"app\",\"rtmToken\":\"rt\",\"userInfo\":{\"uid\":\"41\",\"suid\":\"41\",\"nickname\":\"Mira\"}}}");
        serve("v1/channels", "{\"code\":0,\"data\":{\"channelInfoBeans\":[{\"channelID\":8,\"channelName\":\"Arena\",\"streamerID\":2}]}}");
        // The join answer the room's header is built from: the viewer count 3k, stream id 2 (used
        // by the follow check), the streamer's name and the RTC channel ch-8.
        serve("v1/channel/join", "{\"code\":0,\"data\":{\"channelID\":8,\"view\":\"3k\",\"streamID\":\"2\",\"live\":true,\"streamerName\":\"Kai\","
                + "\"streamState\":\"ON\",\"agoraUid\":\"41\",\"agoraChannelName\":\"ch-8\",\"agoraToken\":\"tk\",\"agoraStreamerID\":\"500\"}}");
        // Answers for follow, chat, lottery, the product list and order creation; tests that need
        // others serve them before acting.
        serve("v1/subscribe", "{\"code\":0}");
        serve("v1/room/message", "{\"code\":0,\"data\":{\"message\":\"gg\"}}");
        serve("v1/lottery/join", "{\"code\":0}");
        serve("v1/products", "{\"code\":0,\"data\":{\"rechargeList\":[{\"productID\":\"gold_60\"}]}}");
        serve("v1/payment/create", "{\"code\":0,\"data\":{\"orderID\":\"o1\"}}");
        // The statuses are not needed here; only
        // anOpenOfTheScreenInSoundOnlyTakesTheRoomBackToVideo opens again and collects them.
        GSSLib.openGameStreamingWithGameToken(activity, "gt", null, "home", status -> { });
        run(800);
        // Leaves the home page for the room of the previewed first channel; the 1500 ms wait lets
        // the join answer arrive and the room build.
        activity.findViewById(R.id.ll_go_live_layout).performClick();
        run(1500);
    }

    @After
    public void tearDown() {
        PageManager.getInstance().close();
        server.stop();
    }

    private void serve(String path, String answer) throws Exception {
        File file = new File(folder.getRoot(), "live/" + path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), answer.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Each round sleeps 10 ms of real time for the server thread and advances the looper clock by
     * 10 ms, so run(300) lets up to 300 ms of delayed tasks come due.
     */
    private void run(long ms) throws InterruptedException {
        for (long i = 0; i < ms; i += 10) {
            Thread.sleep(10);
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    /**
     * Depth-first search for the RecyclerView backed by a BarrageAdapter, returning the first one
     * in child order, or null. Recursion stops at views that aren't ViewGroups, because the loop's
     * condition fails for them.
     */
    private static RecyclerView chatList(android.view.View view) {
        if (view instanceof RecyclerView && ((RecyclerView) view).getAdapter() instanceof com.evnerio.mobmedia.creeksdk.creeklibrary.adapter.BarrageAdapter) {
            return (RecyclerView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            RecyclerView found = chatList(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * The path of the most recent request; with no requests at all, get(-1) throws.
     */
    private String lastPath() {
        return server.requests.get(server.requests.size() - 1).path;
    }

    private String lastBody() {
        return server.requests.get(server.requests.size() - 1).body;
    }

    @Test
    public void theRoomJoinsTheChannelShowsItsHeaderAndFollows() throws Exception {
        assertEquals("ch-8", RtcEngine.current().getChannel());
        // the viewer is in the channel's RTM room: a push to room 8 reaches the client
        assertTrue(RTMClient.pushRoom(8L, 7L, 99, "", "{}"));
        // The header shows the streamer name and viewer count from the join answer.
        assertEquals("Kai", ((TextView) activity.findViewById(R.id.iv_live_user_name)).getText().toString());
        assertTrue(((TextView) activity.findViewById(R.id.tv_live_viewer_counts)).getText().toString().contains("3k"));
        activity.findViewById(R.id.follow_tv).performClick();
        run(300);
        assertEquals("/live/v1/subscribe", lastPath());
        // Following posts v1/subscribe, after which the live view model reports stream 2 as
        // subscribed.
        assertTrue(RequestUtils.getLiveViewModel().getSubscribeData(2));
    }

    @Test
    public void aChatGoesToTheRoomAsMessageType66() throws Exception {
        // a device's clock has run long since boot: past the chat interval of the first message
        ShadowSystemClock.advanceBy(Duration.ofSeconds(10));
        // what the bottom bar and the input box send through the room's PlayerControlListener
        ((GSSLiveView) activity.findViewById(R.id.glv_live_layout)).sendChatMessage("gg", "", "");
        run(300);
        assertEquals("/live/v1/room/message", lastPath());
        String body = lastBody();
        // The chat request carries the text, message type 66 and the room id 8 from the join
        // answer.
        assertTrue(body, body.contains("\"message\":\"gg\"") && body.contains("\"mtype\":66") && body.contains("\"roomID\":8"));
    }

    @Test
    public void aPushedLotteryIsJoinedFromItsButton() throws Exception {
        // A type-88 push carrying lottery l1 for event e1; clicking the lottery view then posts
        // v1/lottery/join with that event and channel 8.
        RTMClient.pushRoom(8L, 1L, 88, "", "{'id':'l1','eventID':'e1','flowID':'f1','type':2,'delay':60,'over':90,'joined':false}");
        run(300);
        activity.findViewById(R.id.fl_lottery_layout).performClick();
        run(300);
        assertEquals("/live/v1/lottery/join", lastPath());
        String body = lastBody();
        assertTrue(body, body.contains("\"eventID\":\"e1\"") && body.contains("\"channelID\":8"));
    }

    @Test
    public void aGameBoxCommentButtonPostsTheCommentAndShowsItInTheChat() throws Exception {
        serve("v1/gamebox", "{\"code\":0}");
        // A type-52 push with one comment button whose countDown is 0; clicking its image opens an
        // input dialog, and sending posts v1/gamebox with the button's flowId and the typed text
        // as inputStr.
        RTMClient.pushRoom(8L, 1L, 52, "", "{'channelId':8,'buttons':[{'action':'comment','title':'Cheer','countDown':0,'params':{'flowId':'f2'}}]}");
        run(300);
        ViewGroup box = activity.findViewById(R.id.lv_game_box_view);
        box.getChildAt(0).findViewById(R.id.iv_lottery_image).performClick();
        run(300);
        android.app.Dialog input = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((TextView) input.findViewById(R.id.edit_box)).setText("Go red");
        input.findViewById(R.id.send_btn).performClick();
        run(500);
        String body = lastBody();
        assertTrue(body, lastPath().equals("/live/v1/gamebox") && body.contains("\"flowId\":\"f2\"") && body.contains("\"inputStr\":\"Go red\""));
        // the comment shows in the chat as the viewer's line
        RecyclerView chat = chatList(activity.findViewById(R.id.glv_live_layout));
        RecyclerView.Adapter<RecyclerView.ViewHolder> lines = chat.getAdapter();
        int last = lines.getItemCount() - 1;
        // The chat list is never laid out, so the test creates and binds a holder for the last
        // line itself to read its text, which is the nickname from the login answer, a colon and
        // the comment.
        RecyclerView.ViewHolder line = lines.onCreateViewHolder(chat, lines.getItemViewType(last));
        lines.onBindViewHolder(line, last);
        assertEquals("Mira: Go red", ((TextView) line.itemView.findViewById(R.id.info_tv)).getText().toString());
    }

    /** The menu's Report, then a reason of the report dialog. */
    private void chooseReportReason(int which) throws InterruptedException {
        // Opens the menu, finds the view showing Report and climbs to its nearest clickable
        // ancestor, because the text view itself may not take the click; then picks reason index
        // which in the report alert's list.
        activity.findViewById(R.id.report_btn).performClick();
        run(300);
        android.widget.PopupWindow menu = Shadows.shadowOf(activity.getApplication()).getLatestPopupWindow();
        ArrayList<android.view.View> report = new ArrayList<>();
        menu.getContentView().findViewsWithText(report, "Report", android.view.View.FIND_VIEWS_WITH_TEXT);
        android.view.View item = report.get(0);
        while (!item.isClickable()) {
            item = (android.view.View) item.getParent();
        }
        item.performClick();
        run(300);
        android.widget.ListView reasons = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getListView();
        Shadows.shadowOf(reasons).performItemClick(which);
        run(300);
    }

    @Test
    public void theMenuReportsTheChannelWithTheChosenReason() throws Exception {
        serve("v1/report", "{\"code\":0}");
        // Reason index 1 is sent as sexual_content, with channelID sent as the string "8"; a code
        // 0 answer shows the thanks toast.
        chooseReportReason(1);
        String body = lastBody();
        assertTrue(body, lastPath().equals("/live/v1/report") && body.contains("\"channelID\":\"8\"")
                && body.contains("\"reason\":\"sexual_content\""));
        assertEquals("Thanks, the channel was reported", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // an error answer shows the server's message instead
        serve("v1/report", "{\"code\":42001,\"message\":\"Reported already\"}");
        chooseReportReason(2);
        assertEquals("Reported already", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aGiftWithAComboCooldownSendsTheComboTapsAsOneBatch() throws Exception {
        // Gift g1 costs 10 silver and has a comboCD of 3, which makes the combo button appear
        // after the first send.
        serve("v1/gifts", "{\"code\":0,\"data\":{\"giftIds\":[\"g1\"],\"giftsData\":{\"g1\":{\"id\":\"g1\",\"silver\":10,\"comboCD\":3}},\"nums\":[1]}}");
        serve("v1/balance", "{\"code\":0,\"data\":{\"silver\":120,\"gold\":250}}");
        serve("v1/gift/send", "{\"code\":0,\"data\":{\"gold\":250}}");
        // frames follow the clock, so that the combo button's countdown lasts its 3 s
        org.robolectric.shadows.ShadowChoreographer.setPaused(true);
        activity.findViewById(R.id.right_part_gift).performClick();
        run(500);
        // The first send brings up the combo layout. Two combo taps and a 1.5 s wait are expected
        // to produce, as the last request, one gift/send with num 2 and stage 2.
        activity.findViewById(R.id.send_gift_btn).performClick();
        run(300);
        android.view.View combo = activity.findViewById(R.id.csl_game_combo_layout);
        combo.performClick();
        combo.performClick();
        run(1500);
        String body = lastBody();
        assertTrue(body, lastPath().equals("/live/v1/gift/send") && body.contains("\"num\":2") && body.contains("\"stage\":2"));
    }

    @Test
    public void aDecimalQuantityFromTheInputBoxSendsNoGift() throws Exception {
        serve("v1/gifts", "{\"code\":0,\"data\":{\"giftIds\":[\"g1\"],\"giftsData\":{\"g1\":{\"id\":\"g1\",\"silver\":10}},\"nums\":[1]}}");
        serve("v1/balance", "{\"code\":0,\"data\":{\"silver\":120,\"gold\":250}}");
        serve("v1/gift/send", "{\"code\":0,\"data\":{\"gold\":250}}");
        activity.findViewById(R.id.right_part_gift).performClick();
        run(500);
        // the quantity's input box takes decimals
        ((TextView) activity.findViewById(R.id.combo_count)).setText("1.5");
        activity.findViewById(R.id.send_gift_btn).performClick();
        run(300);
        assertFalse(server.requests.stream().anyMatch(request -> request.path.equals("/live/v1/gift/send")));
    }

    @Test
    public void aProductOfTheRechargePageCreatesTheOrderAndAsksTheGameToBillIt() throws Exception {
        List<String> billed = new ArrayList<>();
        // Collects the product ids the SDK asks the game to bill; the product map gives each
        // product the game's displayed price.
        GSSLib.setBillingListener(billed::add);
        GSSLib.setProductMap(new HashMap<>(Collections.singletonMap("gold_60", "$0.99")));
        activity.findViewById(R.id.right_part_gift).performClick();
        run(300);
        activity.findViewById(R.id.gold_panel).performClick();
        run(300);
        RecyclerView products = activity.findViewById(R.id.pack_list);
        // A RecyclerView has no child rows until it is measured and laid out, so the test does
        // that by hand before reading the first row, whose second child is the price.
        products.measure(0, 0);
        products.layout(0, 0, 400, 400);
        ViewGroup row = (ViewGroup) products.getChildAt(0);
        TextView price = (TextView) row.getChildAt(1);
        assertEquals("$0.99", price.getText().toString());
        // Clicking the price first creates the order on the server, then asks the game to bill
        // gold_60.
        price.performClick();
        run(300);
        assertEquals("/live/v1/payment/create", lastPath());
        assertEquals(Collections.singletonList("gold_60"), billed);
        // the game's billing result reaches the panel, which reports it to the server
        com.evnerio.mobmedia.creeksdk.creeklibrary.GSSDK.onResponse(activity,
                "{'method':'bill','parameters':{'code':'0','productId':'gold_60'}}");
        run(300);
        // A code 0 bill result is reported to v1/payment/callback as SUCCESS; code 3 instead shows
        // a PayerrorDialog.
        assertTrue(server.requests.stream().anyMatch(r -> r.path.equals("/live/v1/payment/callback") && r.body.contains("SUCCESS")));
        // a failed one shows the pay error dialog
        com.evnerio.mobmedia.creeksdk.creeklibrary.GSSDK.onResponse(activity,
                "{'method':'bill','parameters':{'code':'3','msg':'Declined','productId':'gold_60'}}");
        run(300);
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof com.evnerio.mobmedia.creeksdk.creeklibrary.ui.PayerrorDialog && dialog.isShowing());
    }

    /** The page in the view calls its JS bridge; what the bridge answers through jsCallback. */
    private String callBridge(com.evnerio.mobmedia.creeksdk.creeklibrary.ui.CompatWebView view, String module,
                              String function, String callback) throws Exception {
        // Fetches the object the web view registered as javascriptInter and calls its
        // callNativeWithCallback with the module, the function, "{}" as parameters and the
        // callback name. It goes through reflection because the bridge is only known as an Object
        // here. It then runs the looper and returns the last script the view evaluated, which is
        // the answer.
        android.webkit.WebView page = view.getWebView();
        Object bridge = Shadows.shadowOf(page).getJavascriptInterface("javascriptInter");
        bridge.getClass().getMethod("callNativeWithCallback", String.class, String.class, String.class, String.class)
                .invoke(bridge, module, function, "{}", callback);
        run(300);
        return Shadows.shadowOf(page).getLastEvaluatedJavascript();
    }

    @Test
    public void theRankPagesCallIntoTheBridgeIsAnsweredThroughJsCallback() throws Exception {
        activity.findViewById(R.id.ranking_tab_btn).performClick();
        run(500);
        String script = callBridge(activity.findViewById(R.id.web_view_rank_id), "Gss_rank_info", "getParameter", "onRankParams");
        // The rank page's getParameter answer is a call to the given callback, and it includes the
        // channel id 8.
        assertTrue(script, script.startsWith("onRankParams(") && script.contains("8"));
    }

    @Test
    public void theTreasureBoxsRewardPageGetsThePushedRewardAndTheChannel() throws Exception {
        // A type-99 push with subtype 20 whose m is itself a JSON string holding reward rw-4 with
        // no delay; the newest view in the right-hand container then opens the treasure box
        // dialog.
        RTMClient.pushRoom(8L, 1L, 99, "", "{'subtype':20,'m':'{\\'rewardID\\':\\'rw-4\\',\\'delay\\':0,\\'validTime\\':60}'}");
        run(300);
        ViewGroup right = activity.findViewById(R.id.right_part_container);
        right.getChildAt(right.getChildCount() - 1).performClick();
        run(300);
        com.evnerio.mobmedia.creeksdk.creeklibrary.ui.TreasureBoxDialog reward =
                (com.evnerio.mobmedia.creeksdk.creeklibrary.ui.TreasureBoxDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        String script = callBridge(reward.getWebView(), "Gss_box_grab", "getParameter", "onReward");
        // The reward page's answer begins with onReward(0, and passes its data as an escaped JSON
        // string holding the pushed rewardID and channel 8.
        assertTrue(script, script.startsWith("onReward(0,") && script.contains("\\\"rewardID\\\":\\\"rw-4\\\"")
                && script.contains("\\\"channelID\\\":8"));
    }

    @Test
    public void afterARefusedJoinTheBackButtonShowsAndLeavesTheRoom() throws Exception {
        // Leaves the room and re-enters against a refused join; the back button must still show
        // and, once clicked, remove the room.
        serve("v1/channel/join", "{\"code\":20001,\"message\":\"This channel is closed\"}");
        activity.findViewById(R.id.iv_back).performClick();
        run(500);
        activity.findViewById(R.id.ll_go_live_layout).performClick();
        run(800);
        android.view.View back = activity.findViewById(R.id.iv_back);
        assertTrue(back.isShown());
        back.performClick();
        run(300);
        assertNull(activity.findViewById(R.id.glv_live_layout));
    }

    @Test
    public void anOpenOfTheScreenInSoundOnlyTakesTheRoomBackToVideo() throws Exception {
        activity.findViewById(R.id.audio_only_btn).performClick();
        run(300);
        // Sound-only mutes the video. Opening the screen again then reports Video as the first
        // status, unmutes the video and turns off the video instance's audio mode.
        assertTrue(RtcEngine.current().isVideoMuted());
        List<GSSLib.StreamingStatus> statuses = new ArrayList<>();
        GSSLib.openGameStreamingWithGameToken(activity, "gt", null, "home", statuses::add);
        run(300);
        assertEquals(GSSLib.StreamingStatus.GSS_StreamingStatus_Video, statuses.get(0));
        assertFalse(RtcEngine.current().isVideoMuted());
        assertFalse(com.evnerio.mobmedia.creeksdk.creeklibrary.ui.agora.AgoraVideoInstance.getInstance().isAudioMode());
    }

    @Test
    public void aJoinAnswerWithoutAStreamStateStillEntersTheRoom() throws Exception {
        // This join answer has neither streamState nor a viewer count; re-entering must still
        // build the header with the streamer's name.
        serve("v1/channel/join", "{\"code\":0,\"data\":{\"channelID\":8,\"streamID\":\"2\",\"live\":true,\"streamerName\":\"Kai\","
                + "\"agoraUid\":\"41\",\"agoraChannelName\":\"ch-8\",\"agoraToken\":\"tk\",\"agoraStreamerID\":\"500\"}}");
        activity.findViewById(R.id.iv_back).performClick();
        run(500);
        activity.findViewById(R.id.ll_go_live_layout).performClick();
        run(800);
        assertEquals("Kai", ((TextView) activity.findViewById(R.id.iv_live_user_name)).getText().toString());
    }

    @Test
    public void soundOnlyKeepsTheVideoOffWhenTheStreamerJoins() throws Exception {
        activity.findViewById(R.id.audio_only_btn).performClick();
        run(300);
        // 500 is the agoraStreamerID from the join answer; in sound-only the streamer joining must
        // not unmute the video.
        RtcEngine.current().remoteUserJoined(500);
        run(300);
        assertTrue(RtcEngine.current().isVideoMuted());
    }

    @Test
    public void theRankPageTurnedOnAfterTheRoomOpenedJoinsItsPager() throws Exception {
        com.evnerio.mobmedia.creeksdk.creeklibrary.utils.AuthCheckConfig config =
                com.evnerio.mobmedia.creeksdk.creeklibrary.utils.AuthCheckConfig.getInstance(activity);
        // With the tip switch off when the room is re-entered, the room has no rank web view.
        config.setTipFuncSwitch(false);
        activity.findViewById(R.id.iv_back).performClick();
        run(500);
        activity.findViewById(R.id.ll_go_live_layout).performClick();
        run(800);
        assertNull(activity.findViewById(R.id.web_view_rank_id));
        config.setTipFuncSwitch(true);
        // the streamer stops: the room refreshes its rank list
        RTMClient.pushRoom(8L, 1L, 99, "", "{'subtype':6,'m':'{\\'channelID\\':8,\\'streamID\\':\\'2\\',\\'streamState\\':\\'OFF\\'}'}");
        run(500);
        android.view.View rank = activity.findViewById(R.id.web_view_rank_id);
        assertTrue(rank != null && rank.isShown());
    }
}
