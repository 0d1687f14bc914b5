/*
 * Calls the account API the way the game does, through the static ObterexAccountWrapper, and
 * checks the messages sent to the game object Game and the requests the local BackendServer
 * received. One server on port 18765 serves the whole class. setUp writes a config that points the
 * passport and account endpoints at that server, installs the SDK and waits until the config set
 * is loaded. It then resets the static account state and opens a session. Each test rewrites the
 * passport answer with serve to steer the next reply, and message and await poll while idling the
 * main looper.
 */
package com.obterex.sdk.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import backend.BackendServer;

import com.lorlabex.tools.KGWindowManager;
import com.obterex.sdk.ObterexSdk;
import com.obterex.sdk.account.Activity.ObteRexWebView;
import com.obterex.sdk.unity3d.ObterexAccountWrapper;
import com.obterex.sdk.utils.ConfigUtils;
import com.obterex.sdk.utils.DeviceUtils;
import com.obterex.sdk.utils.LocalStorageUtils;
import com.unity3d.player.UnityPlayer;

import dw.sdk.account.R;
import example.WebPage;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.io.File;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

/** The account jobs as the game calls them through ObterexAccountWrapper, against the passport stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ObterexAccountWrapperTest {
    private static final String KEY = "0123456789abcdef";
    /**
     * The passport's answer for a successful login, fpid 1001 with token tok-1001, used by logIn
     * and checked by several tests.
     */
    private static final String LOGIN = "{\"status\":1,\"data\":{\"fpid\":\"1001\",\"auth_token\":\"tok-1001\",\"is_new\":true,\"created_ts\":\"1700000000\"}}";

    /** One server for the class: the config fixes its port, which other builds' tests may want too. */
    @ClassRule
    public static TemporaryFolder folder = new TemporaryFolder();
    private static BackendServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new BackendServer(folder.getRoot(), 18765);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void setUp() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = activity;
        // The config points both the passport endpoint and the account page address at the local
        // server, under /passport and /lorlabex.
        serve("config", "{\"status\":1,\"config_set\":{\"passport_client_endpoint\":\"" + server.url() + "/passport\","
                + "\"lorlabex_account_url\":\"" + server.url() + "/lorlabex\",\"modules\":{}}}");
        serve("passport", LOGIN);
        // No callback is given, so the wait below checks the loaded config set instead.
        ObterexSdk.install(activity, "100", KEY, "sandbox", null);
        await(() -> ConfigUtils.getConfigSet() != null);
        // These are statics that earlier tests may have changed; without the reset a test could
        // start logged in or with the FP user center turned on.
        ObterexSdk.fpUserCenter = null;
        ObterexSession.getInstance().cleanSession();
        ObterexSession.getInstance().setState(ObterexSession.State.Closed);
        LocalStorageUtils.wipe("LORLABEX_ACCOUNT_INFO");
        KGWindowManager.closeWindow(ObteRexWebView.class);
        ObterexAccountWrapper.setGameObject("Game");
        // An opened session is the starting state; its messages are cleared just below so each
        // test sees only its own.
        ObterexAccountWrapper.openSession();
        UnityPlayer.messages.clear();
    }

    private static void serve(String path, String body) throws Exception {
        // Paths may name sub-folders such as fp/user/login, so the parent folders are made first.
        File file = new File(folder.getRoot(), path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), body.getBytes(StandardCharsets.UTF_8));
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /** The first message of that name, waited for. */
    private static String message(String method) throws InterruptedException {
        await(() -> UnityPlayer.messages.stream().anyMatch(m -> m.startsWith("unity Game " + method + " ")));
        // Returns the text after the prefix; findFirst gives the earliest match, not the newest.
        return UnityPlayer.messages.stream().filter(m -> m.startsWith("unity Game " + method + " ")).findFirst().get()
                .substring(("unity Game " + method + " ").length());
    }

    /** The newest request but the config's, whose refresh in the background may come at any time. */
    private static BackendServer.Request last() {
        // reduce keeps the second of each pair and so yields the last element; get fails the test
        // if no other request was made.
        return server.requests.stream().filter(r -> !r.path.equals("/config")).reduce((first, second) -> second).get();
    }

    private String lastBody() {
        return last().body;
    }

    private void logIn() throws InterruptedException {
        // With no arguments this logs in as a guest and receives the LOGIN answer.
        ObterexAccountWrapper.createNewExpressAccount();
        message("OnAccountLoginSuccess");
        UnityPlayer.messages.clear();
    }

    private static View find(View view, String text) {
        // The whole text must match, not just part of it; the search goes depth-first and returns
        // the first hit.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static View popup(int id) {
        // Reads whichever popup window of the application opened last, where the SDK's own windows
        // appear.
        return Shadows.shadowOf(UnityPlayer.currentActivity.getApplication()).getLatestPopupWindow().getContentView().findViewById(id);
    }

    @Test
    public void openSessionLogsInAgainByTheStoredToken() throws Exception {
        ObterexAccountWrapper.openSession();
        // Before any login there is no stored token, so the session opens logged out.
        assertEquals("{\"is_logged_in\":false}", message("OnAccountOpenSession"));
        logIn();
        ObterexAccountWrapper.openSession();
        assertEquals("{\"is_logged_in\":true}", message("OnAccountOpenSession"));
        // token_login may be the first field or a later one, so both forms are accepted.
        assertTrue(lastBody().startsWith("method=token_login") || lastBody().contains("&method=token_login"));
        assertTrue(lastBody().contains("auth_token=tok-1001"));
    }

    @Test
    public void aTokenLoginAnswerWithoutTheTokenOpensTheSessionLoggedOut() throws Exception {
        logIn();
        serve("passport", "{\"status\":1,\"data\":{\"fpid\":\"1001\"}}");
        ObterexAccountWrapper.openSession();
        assertEquals("{\"is_logged_in\":false}", message("OnAccountOpenSession"));
    }

    @Test
    public void aGuestAccountIsSignedWithTheGivenGameAndStored() throws Exception {
        // With another game id and key, the Authorization header must carry 200, not the installed
        // 100.
        ObterexAccountWrapper.createNewExpressAccount("200", "another-key");
        assertEquals("1001", new JSONObject(message("OnAccountLoginSuccess")).getString("fpid"));
        assertTrue(last().headers.get("Authorization").get(0).startsWith("FP 200:"));
        // The session is stored under the key session, holding the token and account type taken
        // from the reply.
        ObterexSession stored = (ObterexSession) LocalStorageUtils.readObject("session");
        assertEquals("tok-1001", stored.getAuthToken());
        assertEquals(ObterexAccountType.Express, stored.getAccountType());
    }

    @Test
    public void aRefusedEmailLoginAndAnEmptyFieldEndInTheirErrors() throws Exception {
        serve("passport", "{\"status\":0,\"error\":1205}");
        ObterexAccountWrapper.loginWithEmail("player@example.com", "wrong");
        assertEquals("{\"code\":1205,\"msg\":\"Login failed\"}", message("OnAccountLoginError"));
        int sent = server.requests.size();
        UnityPlayer.messages.clear();
        // An empty password fails with the same 1205 error before any request goes out, so the
        // request count stays at sent.
        ObterexAccountWrapper.registerWithEmail("player@example.com", "");
        assertEquals("{\"code\":1205,\"msg\":\"Login failed\"}", message("OnAccountLoginError"));
        assertEquals(sent, server.requests.size());
        // The served 1205 answer is still in place for resetPassword, whose error must include it.
        ObterexAccountWrapper.resetPassword("player@example.com");
        assertTrue(message("OnAccountResetPasswordError").contains("1205"));
    }

    @Test
    public void aCanceledAccountsDataReachesTheGameInItsOwnReportOnly() throws Exception {
        // When the answer carries data the error passes it on; without data the error has only its
        // code and message.
        serve("passport", "{\"status\":0,\"error\":1207,\"data\":{\"cancel_ts\":1700000000}}");
        ObterexAccountWrapper.loginWithEmail("player@example.com", "secret");
        assertTrue(message("OnAccountLoginError").contains("\"data\":{\"cancel_ts\":1700000000}"));
        UnityPlayer.messages.clear();
        serve("passport", "{\"status\":0,\"error\":1207}");
        ObterexAccountWrapper.loginWithEmail("player@example.com", "secret");
        assertEquals("{\"code\":1207,\"msg\":\"The account has been canceled\"}", message("OnAccountLoginError"));
    }

    @Test
    public void theLoginWindowsGuestButtonLogsInAndClosesIt() throws Exception {
        ObterexAccountWrapper.login();
        // The guest button in the latest popup logs in as Express and leaves the window stack
        // empty.
        popup(R.id.fp__account_guest_button).performClick();
        assertTrue(message("OnAccountLoginSuccess").contains("\"account_type\":\"Express\""));
        assertEquals(0, com.obterex.sdk.account.views.WindowManager.getInstance().getStackSize());
    }

    @Test
    public void theLoginWindowShowsAtItsLayoutsWidth() throws Exception {
        ObterexAccountWrapper.login();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        View window = popup(R.id.fp__account_guest_button).getRootView();
        // 300 dp converted by the display density, for example 300 px at density 1 and 600 px at
        // density 2.
        assertEquals(Math.round(300 * window.getResources().getDisplayMetrics().density), window.getWidth());
    }

    @Test
    public void logoutEndsTheLogin() throws Exception {
        logIn();
        assertTrue(ObterexAccountWrapper.isUserLoggedIn());
        ObterexAccountWrapper.logout();
        // The logout message carries an empty body.
        assertEquals("", message("OnAccountLogout"));
        assertFalse(ObterexAccountWrapper.isUserLoggedIn());
    }

    @Test
    public void aRepeatBindIsTheBoundToOtherErrorOfThePlatform() throws Exception {
        logIn();
        serve("passport", "{\"status\":0,\"error\":1209}");
        // Type 2 with a platform_id: the served 1209 is reported as 1212, with the platform id as
        // extra.
        ObterexAccountWrapper.bind(2, "{\"platform_id\":\"fb-77\",\"access_token\":\"t\"}");
        assertEquals("{\"code\":1212,\"msg\":\"The Facebook account is bound to another user\",\"extra\":\"fb-77\"}",
                message("OnAccountBindAccountError"));
        // The same 1209 for an email bind of type 1 comes back as 1208, the second message after
        // the first error.
        ObterexAccountWrapper.bind(1, "{\"email\":\"a@example.com\",\"password\":\"p\"}");
        await(() -> UnityPlayer.messages.size() == 2);
        assertTrue(UnityPlayer.messages.get(1).contains("{\"code\":1208,"));
    }

    @Test
    public void closingTheUserCenterSendsTheSession() throws Exception {
        logIn();
        ObterexAccountWrapper.showUserCenter();
        assertEquals("1001", ((TextView) popup(R.id.fp__account_user_center_fpid)).getText().toString());
        // The close button sends the session, with its fpid, back to the game.
        popup(R.id.fp__account_user_center_close).performClick();
        assertEquals("1001", new JSONObject(message("OnAccountCloseUserCenter")).getString("fpid"));
    }

    /** switchAccount(7) through the FP user center's login to its role picker; the activity's window. */
    private View openRolePicker() throws Exception {
        // Turning on the FP user center routes switchAccount through its own login under /fp,
        // whose user login and role list are answered below.
        ObterexSdk.fpUserCenter = new JSONObject().put("useUserCenter", true).put("app_id", "9001")
                .put("base_server", server.url() + "/fp").put("app_secret", "fp-secret").put("api_iv", "iv").put("lang", "en");
        serve("fp/user/login", "{\"code\":0,\"data\":{\"fp_uid\":5001,\"user_display_name\":\"Ann\",\"session_key\":\"fp-s\"}}");
        serve("fp/role/list", "{\"code\":0,\"data\":[{\"fpid\":1001,\"role_name\":\"Knight\"},{\"fpid\":1002,\"role_name\":\"Archer\"}]}");
        ObterexAccountWrapper.switchAccount(7);
        View decor = UnityPlayer.currentActivity.getWindow().getDecorView();
        // The user center's views live in the activity's decor view rather than in a popup window,
        // so they are searched for there.
        await(() -> decor.findViewById(R.id.fp_account_sdk__account) != null);
        ((EditText) decor.findViewById(R.id.fp_account_sdk__account)).setText("ann");
        // Buttons are found by their English text, which lang en selects.
        find(decor, "Log in to the user center").performClick();
        await(() -> find(decor, "Archer") != null);
        return decor;
    }

    @Test
    public void theRolePickedInTheFpUserCenterLogsThePassportIn() throws Exception {
        View decor = openRolePicker();
        ((View) find(decor, "Archer").getParent()).performClick();
        find(decor, "Switch role").performClick();
        // The passport login uses the picked role's fpid 1002 with the user center's session_key
        // as access token, and reports sns_id as kg: followed by fp_uid.
        assertTrue(message("OnAccountLoginSuccess").contains("\"sns_id\":\"kg:5001\""));
        assertTrue(lastBody().contains("fpid=1002"));
        assertTrue(lastBody().contains("access_token=fp-s"));
    }

    @Test
    public void theBackKeyCancelsTheRolePickerAsItsBackArrowDoes() throws Exception {
        View decor = openRolePicker();
        // A full back key press, down then up, ends the picker with the cancel error 1001.
        decor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        decor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals("{\"code\":1001,\"msg\":\"The user canceled the action\"}", message("OnAccountSwitchAccountError"));
    }

    @Test
    public void refreshSessionKeyTakesTheNewToken() throws Exception {
        logIn();
        // This answer holds only the token, which refreshSessionKey reports back as session_key.
        serve("passport", "{\"status\":1,\"data\":{\"auth_token\":\"tok-2\"}}");
        ObterexAccountWrapper.refreshSessionKey();
        assertEquals("tok-2", new JSONObject(message("OnRefreshSessionKeySuccessCallback")).getString("session_key"));
    }

    @Test
    public void theConfirmUrlOfTheLorlaBexPageLogsIn() throws Exception {
        ObterexAccountWrapper.login(7);
        // login(7) opens the account page; WebPage.loaded turns non-null once the page has loaded.
        await(() -> WebPage.loaded() != null);
        // Opening the callback address with method=confirm completes a LorlaBex login from its
        // uid, token and fpid.
        WebPage.open(server.url() + "/cb?type=login&method=confirm&uid=5001&token=lb&fpid=1001&nickname=Ann&level=3");
        assertTrue(message("OnAccountLoginSuccess").contains("\"account_type\":\"LorlaBex\""));
        // The platform id kg:5001 is form-encoded, so its colon is sent as %3A.
        assertTrue(lastBody().contains("platform_id=kg%3A5001"));
    }

    @Test
    public void anActiveSessionBindsWhereAnOpenedOneLogsIn() throws Exception {
        // While the session is Opened, authenticate logs in; after that first call, the same call
        // binds instead.
        ObterexSession.getInstance().setState(ObterexSession.State.Opened);
        java.util.Map<String, String> params = new java.util.HashMap<>();
        params.put("method", "bind");
        // Each call gets a fresh copy of the map, so the second starts from the same parameters
        // whatever the first did with its map.
        ObterexSession.getInstance().authenticate(ObterexAccountType.Email, new java.util.HashMap<>(params));
        message("OnAccountLoginSuccess");
        ObterexSession.getInstance().authenticate(ObterexAccountType.Email, new java.util.HashMap<>(params));
        message("OnAccountBindAccountSuccess");
    }

    @Test
    public void anInvalidTokenRetriesWithTheKeptLorlaBexToken() throws Exception {
        // A LorlaBex social login leaves lb-kept as the kept token beside the passport session.
        ObterexAccount.getInstance().kgSocialLogin("1001", "5001", "lb-kept", "Ann", "3", "login");
        message("OnAccountLoginSuccess");
        // Every passport request now gets 1203, so the stored token and the kept token are both
        // refused.
        serve("passport", "{\"status\":0,\"error\":1203}");
        ObterexAccountWrapper.openSession();
        // the kept token's login, refused in turn, ends the session and starts a LorlaBex login
        message("OnAccountLogout");
        // The retry sends action_type=token_login with the kept token as access_token.
        assertTrue(server.requests.stream().anyMatch(r -> r.body.contains("action_type=token_login") && r.body.contains("access_token=lb-kept")));
    }

    @Test
    public void aReplyToAnEarlierLifeIsDropped() throws Exception {
        int sent = server.requests.size();
        ObterexAccountWrapper.createNewExpressAccount();
        // Logout comes before the guest login's reply arrives.
        ObterexAccountWrapper.logout();
        await(() -> server.requests.size() > sent);
        // A fixed wait gives a late reply time to arrive; the check is that nothing arrived, which
        // await cannot wait for.
        Thread.sleep(300);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertFalse(UnityPlayer.messages.stream().anyMatch(m -> m.contains("OnAccountLoginSuccess")));
    }

    @Test
    public void requestsAreSignedWithTheGameKeyOverTheirFieldsInOrder() throws Exception {
        logIn();
        BackendServer.Request request = last();
        StringBuilder signed = new StringBuilder();
        // The body is decoded pair by pair and joined again as name=value with &, in the order
        // sent; the body a=1&b=x%20y gives a=1&b=x y.
        for (String pair : request.body.split("&")) {
            // A limit of 2 keeps any = inside a value, and a pair with no = gets an empty value.
            String[] kv = pair.split("=", 2);
            signed.append(signed.length() == 0 ? "" : "&").append(URLDecoder.decode(kv[0], "UTF-8")).append('=')
                    .append(URLDecoder.decode(kv.length > 1 ? kv[1] : "", "UTF-8"));
        }
        // The header is FP, the game id, a colon, and the HMAC-SHA256 of that joined text under
        // the game key.
        assertEquals("FP 100:" + DeviceUtils.encryptHmacSha256(signed.toString(), KEY), request.headers.get("Authorization").get(0));
    }
}
