/*
 * Drives the community entry end to end under Robolectric. A BackendServer answers from JSON files
 * written into a temporary folder, and UnityBridge is initialised against it. Each test then opens
 * the page through a Unity message and hands URLs to the WebView client as if the page had
 * navigated to them. Results are read from UnityPlayer.messages through last(), and from the
 * JavaScript the WebView last evaluated. setUp ends by waiting for the init reply, so every test
 * starts after init has answered.
 */
package com.lorlabex.sdk_community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.lorlabex.sdk_community.unity.UnityBridge;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.KGWindowManager;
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
public class KGCommunityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private BackendServer server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // The init reply carries the entrance fields and the page path; "m/index.html" is resolved
        // against baseUrlV2, which gives the server.url()/v2/m/index.html prefix checked in the
        // first test.
        write("v2/api/init", "{\"code\":200,\"data\":{\"show\":1,\"notice\":2,\"name\":\"C\",\"img\":\"i\",\"path\":\"m/index.html\"}}");
        write("v2/api/community/vertical/dynamic/batchUpload", "{\"code\":200,\"data\":[\"https://cdn.example/1.png\"]}");
        // Port 0 lets the system pick a free port, so the address is only known through
        // server.url() after construction.
        server = new BackendServer(folder.getRoot(), 0);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        KGTools.setActivity(activity);
        // messages is static, so it is cleared before init; otherwise a previous test's init
        // message could satisfy the await below at once.
        UnityPlayer.messages.clear();
        UnityBridge.setGameObjectName("Receiver");
        // baseUrlV2 ends in /v2 to match the "v2/" folders written above; the userInfo values
        // reappear in the page URL query and in the upload signature.
        UnityBridge.initWithConfig("{\"baseUrlV2\":\"" + server.url() + "/v2\",\"userInfo\":{\"gameId\":\"100\",\"serverId\":\"s3\","
                + "\"gameUid\":\"u7\",\"fpid\":\"fp-1\",\"lang\":\"en\",\"gameToken\":\"gt\",\"pkgChannel\":\"google\"}}");
        // init answers asynchronously, so this polls until the newest Unity message is the init
        // callback.
        await(() -> last().contains("\"type\":\"init\""));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** init answers the entrance; the page opens portrait, shares a link and closes itself. */
    @Test
    public void opensThePageAndPassesItsCommands() throws Exception {
        // The message form is "unity <object> <method> <json>"; the backend's "img" comes back as
        // "imgUrl", and "path" is not passed on to Unity.
        assertEquals("unity Receiver nativeKGCommunityCallback {\"code\":0,\"type\":\"init\",\"message\":\"ok\","
                + "\"data\":{\"show\":1,\"notice\":2,\"name\":\"C\",\"imgUrl\":\"i\"}}", last());
        WebView web = open();
        // gameid, sid, fpid and uid come from userInfo in this order; startsWith leaves room for
        // further query parameters.
        assertTrue(web.getUrl().startsWith(server.url() + "/v2/m/index.html?gameid=100&sid=s3&fpid=fp-1&uid=u7"));

        // The url parameter is expected percent-decoded, and the JSON sent to Unity escapes its
        // slashes as \/.
        Shadows.shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://c.example/share?url=https%3A%2F%2Fc.example%2Fp&loginfo=x");
        assertTrue(last().endsWith("{\"code\":0,\"type\":\"action\",\"message\":\"ok\",\"data\":{\"sdkEvent\":\"share_url\","
                + "\"linkAddress\":\"https:\\/\\/c.example\\/p\",\"logInfo\":\"x\"}}"));
        Shadows.shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://c.example/close");
        // After close the window is no longer registered under KGH5View's class name, and Unity is
        // told through a close_community_view message.
        assertNull(KGWindowManager.getNativeWindow(KGH5View.class.getName()));
        assertTrue(UnityPlayer.messages.stream().anyMatch(m -> m.contains("close_community_view")));
    }

    /** Pictures picked in the gallery are uploaded with the signature over the sorted headers, and the page gets their URLs. */
    @Test
    public void uploadsPickedPicturesSigned() throws Exception {
        File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        dcim.mkdirs();
        Files.write(new File(dcim, "a.png").toPath(), new byte[]{1, 2, 3});
        Shadows.shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        WebView web = open();

        // apiKey and apiSecret travel in the command URL; the secret is the HMAC key checked
        // below.
        Shadows.shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://c.example/openFile?count=1&actionId=a1&apiKey=k&apiSecret=secret");
        // Runs the posted UI work so the picker exists before the view tree is searched for the
        // file name.
        idle();
        find(activity.getWindow().getDecorView(), "a.png").performClick();
        find(activity.getWindow().getDecorView(), "OK").performClick();
        // The upload runs off the main thread, and its answer reaches the page as a backImgUrl
        // JavaScript call.
        await(() -> String.valueOf(Shadows.shadowOf(web).getLastEvaluatedJavascript()).startsWith("backImgUrl"));

        BackendServer.Request upload = server.requests.get(server.requests.size() - 1);
        String ts = upload.headers.get("ts").get(0);
        // The signed text is each header name followed by its value, names in alphabetical order
        // with no separators, e.g. "channel"+"google" then "fpid"+"fp-1"; ts is read back because
        // it is set at sending time.
        assertEquals(KGEncrypt.hmacSHA256Encrypt("secret", "channelgooglefpidfp-1game_tokengtgameid100langenosandroid"
                + "sdk_version2.5sids3ts" + ts + "uidu7"), upload.headers.get("sign").get(0));
        assertTrue(Shadows.shadowOf(web).getLastEvaluatedJavascript().contains("\\\"result\\\":1"));
    }

    /**
     * Runs the main looper so the window is added before it is looked up by KGH5View's class name.
     */
    private WebView open() {
        UnityBridge.sendMessageToSdk("{\"method\":\"openCommunity\",\"parameters\":{\"biTrackKey\":\"home\"}}");
        idle();
        return ((KGH5View) KGWindowManager.getNativeWindow(KGH5View.class.getName())).webView;
    }

    private void write(String path, String text) throws Exception {
        File file = new File(folder.getRoot(), path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Depth-first search for the first TextView whose text equals the string; returns null when
     * none does.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Returns "" when nothing has arrived, so contains and endsWith checks stay false instead of
     * throwing.
     */
    private static String last() {
        return UnityPlayer.messages.isEmpty() ? "" : UnityPlayer.messages.get(UnityPlayer.messages.size() - 1);
    }

    private static void idle() {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls up to 500 times at 10 ms, about 5 s, idling the main looper so callbacks posted from
     * worker threads are delivered; the final assert fails on timeout.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue(condition.getAsBoolean());
    }
}
