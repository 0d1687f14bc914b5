/*
 * Runs RequestUtils' login and channel-join calls against a local BackendServer that serves answer
 * files from a temporary folder, with GSSLib.BASE_URL pointing at it. Callbacks append strings to
 * results. await waits for an exact count, idling Robolectric's main looper so that work posted to
 * the main thread can run. A LifecycleRegistry that the test sets by hand is the lifecycle owner,
 * so a test can move it to DESTROYED. The home view model is reached statically, so setUp clears
 * its LiveData before each test.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.os.Looper;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

import backend.BackendServer;

import com.evnerio.mobmedia.creeksdk.creeklibrary.GSSLib;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.BaseModel;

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
import java.util.ArrayList;
import java.util.List;

/** The requests the home page and the live room make through RequestUtils. */
@RunWith(RobolectricTestRunner.class)
public class RequestUtilsTest {
    /**
     * The server's document root: a request path maps to a file under this folder.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * One string per callback, in the order they arrive.
     */
    private final List<String> results = new ArrayList<>();
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private LifecycleRegistry lifecycle;
    /**
     * The lambda reads the field each time it is called, so the registry can be built in setUp
     * from this same owner.
     */
    private final LifecycleOwner owner = () -> lifecycle;
    private BackendServer server;

    private final RequestUtils.StateInterface state = new RequestUtils.StateInterface() {
        @Override
        public void onSuccess() {
            results.add("ok");
        }

        @Override
        public void onFailure(String errorMessage) {
            results.add("failed " + errorMessage);
        }
    };

    /**
     * Records the code and message, so a non-zero code that arrives as a success is visible.
     */
    private final RequestUtils.DataStateInterface dataState = new RequestUtils.DataStateInterface() {
        @Override
        public void onSuccess(BaseModel model) {
            results.add("ok " + model.getCode() + " " + model.getMessage());
        }

        @Override
        public void onFailure(String errorMessage) {
            results.add("failed " + errorMessage);
        }
    };

    @Before
    public void setUp() throws Exception {
        lifecycle = new LifecycleRegistry(owner);
        // RESUMED so that the requests' callbacks are delivered. The last part of the first test
        // moves it to DESTROYED.
        lifecycle.setCurrentState(Lifecycle.State.RESUMED);
        server = new BackendServer(folder.getRoot(), 0);
        // With "/live/" at the end, a call such as v1/login is served from live/v1/login under the
        // folder.
        GSSLib.BASE_URL = server.url() + "/live/";
        // Both LiveData belong to a shared view model, so values from an earlier test would
        // otherwise remain.
        RequestUtils.getHomeViewModel().getLoginAuthLiveData().setValue(null);
        RequestUtils.getHomeViewModel().getChannelInfoData().setValue(null);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void serve(String path, String answer) throws Exception {
        File file = new File(folder.getRoot(), path);
        // Creates nested folders such as live/v1/channel/join before the file is written.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), answer.getBytes(StandardCharsets.UTF_8));
    }

    private void await(int count) throws InterruptedException {
        // Waits up to 300 rounds of 10 ms, about 3 s. The assertion then needs the exact count, so
        // an extra callback fails as well.
        for (int i = 0; i < 300 && results.size() < count; i++) {
            Thread.sleep(10);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(count, results.size());
    }

    @Test
    public void theLoginGoesToTheHomeViewModelAndARefusalToTheCallback() throws Exception {
        serve("live/v1/login", "{\"code\":0,\"data\":{\"agoraAppID\":\"app-7\",\"userInfo\":{\"suid\":\"s-1\"}}}");
        RequestUtils.requestLogin(activity, owner, "gt", state);
        await(1);
        assertEquals("ok", results.get(0));
        assertEquals("app-7", GSSLib.getAuthBean().getAgoraAppID());
        assertEquals("s-1", GSSLib.getsSUid());
        // The game token is sent as a JSON body field.
        assertEquals("{\"gameToken\":\"gt\"}", server.requests.get(0).body);

        // The same path now answers with a non-zero code, and its message is expected in
        // onFailure.
        serve("live/v1/login", "{\"code\":20101,\"message\":\"token expired\"}");
        RequestUtils.requestLogin(activity, owner, "gt", state);
        await(2);
        assertEquals("failed token expired", results.get(1));
        // a page that is gone hears nothing
        lifecycle.setCurrentState(Lifecycle.State.DESTROYED);
        RequestUtils.requestLogin(activity, owner, "gt", state);
        // A fixed wait replaces await here, because the count must stay at 2 and must not reach 3.
        Thread.sleep(300);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, results.size());
    }

    @Test
    public void aJoinAnswerReachesTheCallbackWithItsCodeAndOnlyCode0ReachesTheHomeViewModel() throws Exception {
        serve("live/v1/channel/join", "{\"code\":20022,\"message\":\"maintenance until 10:00\"}");
        RequestUtils.getChannel(activity, 31L, owner, dataState);
        await(1);
        // A non-zero code still reaches onSuccess with its code and message, but the channel info
        // stays null.
        assertEquals("ok 20022 maintenance until 10:00", results.get(0));
        assertNull(RequestUtils.getHomeViewModel().getChannelInfoData().getValue());
        // The channel id goes out as a JSON number, not a string.
        assertEquals("{\"channelID\":31}", server.requests.get(0).body);

        serve("live/v1/channel/join", "{\"code\":0,\"data\":{\"channelID\":31,\"agoraChannelName\":\"ch-31\"}}");
        RequestUtils.getChannel(activity, 31L, owner, dataState);
        await(2);
        // Only this code-0 answer fills the home view model's channel info.
        assertEquals("ch-31", RequestUtils.getHomeViewModel().getChannelInfoData().getValue().getAgoraChannelName());
    }
}
