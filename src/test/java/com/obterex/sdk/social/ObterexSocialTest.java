/*
 * Exercises ObterexSocial and its VK, Google and share helpers under Robolectric. VK's API host
 * points at a local BackendServer, whose responses are files written by serve. Each test starts
 * from reset singletons and SDK statics. The shared callback puts successes (JSONObject) and
 * errors (ObterexError) into one list in arrival order, and tests read that list by position.
 * Login tests take the started activity from the shadow and then feed a built result to
 * onActivityResult. await waits for asynchronous results by idling the main looper.
 */
package com.obterex.sdk.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import backend.BackendServer;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.lorlabex.sharesdk.OnShareSDKCallback;
import com.lorlabex.tools.KGTools;
import com.obterex.sdk.ObterexCallback;
import com.obterex.sdk.ObterexError;
import com.obterex.sdk.ObterexSdk;
import com.obterex.sdk.social.googleplus.ObterexGoogleplusHelper;
import com.obterex.sdk.social.googleplus.listeners.OnGoogleplusGetUserDataListener;
import com.obterex.sdk.social.vk.ObterexVkHelper;
import com.obterex.sdk.social.wechat.ObterexWechatHelper;
import com.obterex.sdk.utils.ContextUtils;
import com.vk.api.sdk.VKApiConfig;

import example.SocialPlatform;

import shadows.ShadowGoogleApiAvailability;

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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** The social module: its helpers by adapter name, VK's sign-in, Google's with and without Play services, share. */
@RunWith(RobolectricTestRunner.class)
public class ObterexSocialTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Holds JSONObject, ObterexError, SocialUser or String entries; tests index them by arrival
     * order.
     */
    private final List<Object> results = new ArrayList<>();
    private final ObterexCallback callback = new ObterexCallback() {
        @Override
        public void onSuccess(JSONObject result) {
            results.add(result);
        }

        @Override
        public void onError(ObterexError error) {
            results.add(error);
        }
    };
    /**
     * A process-wide instance, so without the resets in setUp its state would carry from one test
     * to the next.
     */
    private final ObterexSocial social = ObterexSocial.getInstance();
    private Activity activity;
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        KGTools.setActivity(activity);
        ContextUtils.initialize(activity, "100", "0123456789abcdef");
        // Clears the initialized flags, the SDK's static module map and its default config,
        // because ObterexSdk and the helpers are shared across tests.
        social.setModuleInitialized(false);
        ObterexGoogleplusHelper.getInstance().setInitialized(false);
        ObterexSdk.enabledModules.clear();
        ObterexSdk.defaultConfigString = null;
        server = new BackendServer(folder.getRoot(), 0);
        // Points VK API calls such as method/users.get at the local server.
        VKApiConfig.setApiHost(server.url());
    }

    @After
    public void tearDown() {
        server.stop();
        // Puts Play services back to missing, the state googleOnADeviceWithoutPlayServices depends
        // on, after a test that set SUCCESS.
        ShadowGoogleApiAvailability.setAvailability(ConnectionResult.SERVICE_MISSING);
        ObterexSdk.defaultConfigString = null;
    }

    /**
     * Writes body at path under the server's folder, creating parent directories, e.g.
     * "method/users.get".
     */
    private void serve(String path, String body) throws Exception {
        File file = new File(folder.getRoot(), path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), body.getBytes("UTF-8"));
    }

    /**
     * Builds the Bundle read by login and callApi under the key social_type. The tests pass both
     * "VK" and "vk" as the value.
     */
    private static Bundle type(String socialType) {
        Bundle bundle = new Bundle();
        bundle.putString("social_type", socialType);
        return bundle;
    }

    /**
     * Up to 500 passes of 10 ms, about 5 seconds, idling the main looper each time. It then
     * requires exactly count results, so extra results fail too.
     */
    private void await(int count) throws InterruptedException {
        for (int i = 0; i < 500 && results.size() < count; i++) {
            Thread.sleep(10);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(count, results.size());
    }

    @Test
    public void vkSignInBecomesSocialUserAndLogoutGoesThroughCallApi() throws Exception {
        // Two users are returned. The helper must pick the one whose id matches the token's user
        // id 5550001, not the first entry.
        serve("method/users.get", "{\"response\":[{\"id\":7,\"first_name\":\"Ivan\",\"last_name\":\"\"},"
                + "{\"id\":5550001,\"first_name\":\"Anna\",\"last_name\":\"Petrova\"}]}");
        social.initialize(new JSONObject("{\"adapters\":[\"VK\"],\"vk\":{}}"));
        // Registers the module so ObterexSdk.onActivityResult and callApi can reach it.
        ObterexSdk.enabledModules.put("social", social);
        assertTrue(social.isHelperEnabled("vk"));

        social.login(type("VK"), callback);
        // The started sign-in intent carries the client_id as a query parameter of its data URI.
        Intent started = Shadows.shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("7000001", started.getData().getQueryParameter("client_id"));
        // The result goes through the SDK to the VK helper, whose user lookup then runs against
        // the local server before the callback fires.
        ObterexSdk.onActivityResult(282, Activity.RESULT_OK, SocialPlatform.vkToken("5550001", "vk-token-1", "anna@example.com"));
        await(1);
        JSONObject user = (JSONObject) results.get(0);
        assertEquals("5550001", user.getString("uid"));
        // name is first_name and last_name joined with a space.
        assertEquals("Anna Petrova", user.getString("name"));
        assertEquals("vk-token-1", user.getString("access_token"));

        // callApi looks up "Module.method" with these parameter types and passes the bundle. For
        // isUserLoggedIn its return value is the Boolean being compared.
        Class<?>[] bundle = {Bundle.class};
        assertEquals(true, ObterexSdk.callApi("Social.isUserLoggedIn", bundle, type("vk")));
        ObterexSdk.callApi("Social.logout", bundle, type("vk"));
        assertEquals(false, ObterexSdk.callApi("Social.isUserLoggedIn", bundle, type("vk")));
    }

    @Test
    public void vkCancelInvalidTokenAndApiErrorEndInVkException() throws Exception {
        // users.get answers with error code 5, so even a token with a real user id ends in an
        // error.
        serve("method/users.get", "{\"error\":{\"error_code\":5,\"error_msg\":\"User authorization failed\"}}");
        ObterexVkHelper vk = ObterexVkHelper.getInstance();
        vk.initialize(new JSONObject());
        vk.login(callback);
        // Three answers give three results: a cancel, a token for user id "0", and a token whose
        // users.get call fails. All must come back as VkException.
        vk.onActivityResult(282, Activity.RESULT_CANCELED, null);
        vk.onActivityResult(282, Activity.RESULT_OK, SocialPlatform.vkToken("0", "vk-token-1", null));
        vk.onActivityResult(282, Activity.RESULT_OK, SocialPlatform.vkToken("5550001", "vk-token-1", null));
        await(3);
        for (Object result : results) {
            assertEquals(ObterexError.VkException, result);
        }
    }

    @Test
    public void googleOnADeviceWithoutPlayServices() throws Exception {
        ObterexGoogleplusHelper google = ObterexGoogleplusHelper.getInstance();
        try {
            // Without client_id, initialize throws JSONException and must leave the helper not
            // initialized.
            google.initialize(new JSONObject());
            fail("no client_id");
        } catch (org.json.JSONException expected) {
            assertFalse(google.isHelperInitialized());
        }
        google.initialize(new JSONObject("{\"client_id\":\"100-kot.apps.googleusercontent.com\"}"));
        assertTrue(google.isHelperInitialized());
        assertFalse(google.isUserLoggedIn());
        try {
            // With Play services missing, login throws IllegalStateException and must not report
            // anything through the callback.
            google.login(callback);
            fail("the client can't connect without Play services");
        } catch (IllegalStateException expected) {
            assertTrue(results.isEmpty());
        }
        // With no signed-in account, getUserData reports GooglePlusCurrentPersonIsNull at once,
        // since results is read below without await.
        google.getUserData(new OnGoogleplusGetUserDataListener() {
            @Override
            public void onSuccess(SocialUser user) {
                results.add(user);
            }

            @Override
            public void onError(ObterexError error) {
                results.add(error);
            }
        });
        assertEquals(ObterexError.GooglePlusCurrentPersonIsNull, results.get(0));
    }

    @Test
    public void googleSignInScreensAnswerBecomesSocialUserWithTheIdTokenAsAccessToken() throws Exception {
        // Makes Play services available so login opens the sign-in screen; tearDown sets it back.
        ShadowGoogleApiAvailability.setAvailability(ConnectionResult.SUCCESS);
        ObterexGoogleplusHelper google = ObterexGoogleplusHelper.getInstance();
        google.initialize(new JSONObject("{\"client_id\":\"100-kot.apps.googleusercontent.com\"}"));
        google.login(callback);
        ShadowActivity.IntentForResult screen = Shadows.shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(9001, screen.requestCode);
        // The sign-in intent's "config" extra holds the options, whose server client id must be
        // the configured client_id.
        GoogleSignInOptions options = screen.intent.getParcelableExtra("config");
        assertEquals("100-kot.apps.googleusercontent.com", options.getServerClientId());
        // 9002 is not the request code login used, so this answer adds nothing. Only two results
        // follow: the cancel as GooglePlusConnectionFailed, then the account.
        google.onActivityResult(9002, Activity.RESULT_OK, SocialPlatform.googleCancelled());
        google.onActivityResult(9001, Activity.RESULT_CANCELED, SocialPlatform.googleCancelled());
        google.onActivityResult(9001, Activity.RESULT_OK, SocialPlatform.googleAccount("1170000001", "Anna", "anna@example.com", "id-token-1"));
        assertEquals(ObterexError.GooglePlusConnectionFailed, results.get(0));
        JSONObject user = (JSONObject) results.get(1);
        assertEquals("1170000001", user.getString("uid"));
        assertEquals("Anna", user.getString("name"));
        // access_token holds the ID token. No avatar_url key is written when googleAccount
        // supplies no photo.
        assertEquals("id-token-1", user.getString("access_token"));
        assertFalse(user.has("avatar_url"));

        google.logout();
        // logout's result arrives on the main looper, and the last log line under sdk-log-google
        // must show a SUCCESS status.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("sdk-log-google");
        assertTrue(logs.get(logs.size() - 1).msg.contains("logout|onResult]==> Status{statusCode=SUCCESS"));
    }

    @Test
    public void defaultConfigStringReplacesTheConfigAndSkipsAdaptersThatFail() throws Exception {
        // The social section of defaultConfigString replaces the config passed in, which lists
        // only wechat. Of its adapters, nosuch and googleplus (which has no client_id) fail and
        // are skipped, while vk still loads.
        ObterexSdk.defaultConfigString = "{\"social\":{\"adapters\":[\"nosuch\",\"googleplus\",\"vk\"],\"nosuch\":{},\"googleplus\":{},\"vk\":{}}}";
        social.initialize(new JSONObject("{\"adapters\":[\"wechat\"]}"));
        // The module counts as initialized even though two of its three adapters failed.
        assertTrue(social.isModuleInitialized());
        assertTrue(social.isHelperEnabled("vk"));
        assertFalse(social.isHelperEnabled("googleplus"));
        assertFalse(social.isHelperEnabled("nosuch"));
    }

    @Test
    public void shareSdkStartsWithTheShareConfigAndReachesTheRegisteredCallbacks() throws Exception {
        social.initialize(new JSONObject("{\"adapters\":[]}"));
        OnShareSDKCallback first = new OnShareSDKCallback() {
            @Override
            public void onShareSDKCallback(JSONObject result) {
                results.add("first " + result);
            }
        };
        social.registerShareSDKCallback("first", first);
        social.registerShareSDKCallback("second", new OnShareSDKCallback() {
            @Override
            public void onShareSDKCallback(JSONObject result) {
                results.add("second");
            }
        });
        // Only "first" stays registered, so exactly one callback result is expected below.
        social.unregisterShareSDKCallback("second");
        // A null share config reaches no callback.
        social.initShareSDK(null);
        assertTrue(results.isEmpty());

        social.initShareSDK(new JSONObject("{\"WeChat\":{\"app_id\":\"wx1\",\"app_key\":\"k\"}}"));
        assertEquals(1, results.size());
        // The result reports action init, status 1, and the platform names taken from the share
        // config's keys.
        assertEquals("first {\"action\":\"init\",\"status\":1,\"platforms\":[\"WeChat\"]}", results.get(0));
        // the share config's helper is kept under the lowercase name that login looks up
        assertTrue(social.isHelperEnabled("wechat"));
    }
}
