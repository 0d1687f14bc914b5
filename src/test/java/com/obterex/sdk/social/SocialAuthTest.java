/*
 * Runs the full ObterexSdk.install against a BackendServer on a fixed port. The
 * passport_client_endpoint in the served config therefore points back at the same server. The
 * tests check the strings ObterexAccountWrapper sends to the Unity game object G. setUp waits for
 * the vk helper from the served config and for the open-session message, then clears the messages,
 * so each test sees only its own.
 */
package com.obterex.sdk.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Looper;

import backend.BackendServer;

import com.obterex.sdk.ObterexSdk;
import com.obterex.sdk.unity3d.ObterexAccountWrapper;
import com.unity3d.player.UnityPlayer;
import com.vk.api.sdk.VKApiConfig;

import example.SocialPlatform;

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
import java.nio.file.Files;

/** The game's social sign-in through ObterexAccountWrapper: the platform's user, then the passport login. */
@RunWith(RobolectricTestRunner.class)
public class SocialAuthTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        // The port in this endpoint must match the port the server is started on below, or the
        // passport login will not reach it.
        serve("config", "{\"status\":1,\"config_set\":{\"passport_client_endpoint\":\"http://127.0.0.1:18765/passport\","
                + "\"modules\":{\"social\":{\"adapters\":[\"vk\",\"wechat\"],\"vk\":{},"
                + "\"wechat\":{\"app_id\":\"wx5e1c2a3b4d5f6071\",\"app_key\":\"k\"}}}}}");
        serve("passport", "{\"status\":1,\"data\":{\"fpid\":\"2001\",\"auth_token\":\"tok-2001\"}}");
        serve("method/users.get", "{\"response\":[{\"id\":5550001,\"first_name\":\"Anna\",\"last_name\":\"Petrova\"}]}");
        server = new BackendServer(folder.getRoot(), 18765);
        VKApiConfig.setApiHost(server.url());
        ObterexSdk.enabledModules.clear();
        // Reset because install initializes the social module again from the served config.
        ObterexSocial.getInstance().setModuleInitialized(false);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = activity;
        // install completes in the background. The await below holds until the served config has
        // enabled the vk adapter.
        ObterexSdk.install(activity, "100", "0123456789abcdef", "sandbox", null);
        await("social module", () -> ObterexSocial.getInstance().isHelperEnabled("vk"));
        ObterexAccountWrapper.setGameObject("G");
        ObterexAccountWrapper.openSession();
        // The open-session reply is waited for and then discarded, so message indexes in the tests
        // start at 0.
        await("open session", () -> !UnityPlayer.messages.isEmpty());
        UnityPlayer.messages.clear();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void serve(String path, String body) throws Exception {
        File file = new File(folder.getRoot(), path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), body.getBytes("UTF-8"));
    }

    /**
     * Polls up to 500 times at 10 ms while idling the main looper, and the assertion message names
     * the condition when it times out.
     */
    private static void await(String what, java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(what, condition.getAsBoolean());
    }

    @Test
    public void loginWithSocialSignsInWithVkThenLogsInAtThePassport() throws Exception {
        // Social type 3 leads to VK sign-in here, as the VK result fed in next and the VK failure
        // message in the other test show.
        ObterexAccountWrapper.loginWithSocial(3);
        ObterexSdk.onActivityResult(282, Activity.RESULT_OK, SocialPlatform.vkToken("5550001", "vk-token-1", "anna@example.com"));
        // Two messages: the social user first, then the login answer built from the served
        // passport file.
        await("login", () -> UnityPlayer.messages.size() == 2);
        assertTrue(UnityPlayer.messages.get(0), UnityPlayer.messages.get(0).startsWith(
                "unity G OnSocialAuthSuccessCallback {\"uid\":\"5550001\",\"avatar_url\":\"\",\"name\":\"Anna Petrova\""));
        assertTrue(UnityPlayer.messages.get(1), UnityPlayer.messages.get(1).startsWith("unity G OnAccountLoginSuccess {\"fpid\":\"2001\""));
    }

    @Test
    public void cancelledNotInstalledAndNonSocialSignInsEndInTheirErrors() throws Exception {
        // socialAuth reports through OnSocialAuth callbacks and loginWithSocial through
        // OnAccountLogin ones, which is why the three errors below land on different callback
        // names.
        ObterexAccountWrapper.socialAuth(3);
        ObterexSdk.onActivityResult(282, Activity.RESULT_CANCELED, null);
        // Type 4 leads to WeChat. Its error reaches the game only after the looper is idled.
        ObterexAccountWrapper.loginWithSocial(4);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // Type 0 ends at once in code 1000, the unspecified error.
        ObterexAccountWrapper.loginWithSocial(0);
        assertEquals("unity G OnSocialAuthErrorCallback {\"code\":1303,\"msg\":\"VK login failed\"}", UnityPlayer.messages.get(0));
        assertEquals("unity G OnAccountLoginError {\"code\":1304,\"msg\":\"WeChat login failed\"}", UnityPlayer.messages.get(1));
        assertEquals("unity G OnAccountLoginError {\"code\":1000,\"msg\":\"Unspecified error\"}", UnityPlayer.messages.get(2));
    }
}
