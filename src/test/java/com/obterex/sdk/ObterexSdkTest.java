/*
 * Tests ObterexSdk.install against a local BackendServer on port 18765, whose answer is the config
 * file written by serve. setUp gives the device an ANDROID_ID and the package a versionName. It
 * also empties the static set of enabled modules and marks the caffeine and payment modules
 * uninitialized, since these statics carry over between tests. Each install reports through the
 * shared callback, which records either a JSONObject or an ObterexError in results, and await
 * polls that list while idling the main looper. The tests cover the request signature, the config
 * cache, the failure cases and the modules started only at login.
 */
package com.obterex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;

import backend.BackendServer;

import com.obterex.sdk.caffeine.ObterexCaffeine;
import com.obterex.sdk.payment.ObterexPayment;
import com.obterex.sdk.utils.ConfigUtils;
import com.obterex.sdk.utils.ContextUtils;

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

import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;
import java.util.function.BooleanSupplier;

/** The start: the config from the config server (at the port the default config asset names) or its cache. */
@RunWith(RobolectricTestRunner.class)
public class ObterexSdkTest {
    /**
     * Names three modules: caffeine starts with the config, payment waits for a login, and the SDK
     * does not enable one named nothing.
     */
    private static final String CONFIG = "{\"status\":1,\"config_set\":{\"modules\":"
            + "{\"caffeine\":{\"adapters\":[]},\"payment\":{\"adapters\":[]},\"nothing\":{}}}}";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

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
    private Activity activity;
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        Shadows.shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).versionName = "1.0";
        ObterexSdk.enabledModules.clear();
        ObterexCaffeine.getInstance().setModuleInitialized(false);
        ObterexPayment.getInstance().setModuleInitialized(false);
        // 18765 must match the port the default config asset names, so it cannot be left to the
        // system like port 0.
        server = new BackendServer(folder.getRoot(), 18765);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void serve(String config) throws Exception {
        // Rewriting the file changes the server's answer for the next request without restarting
        // the server.
        Files.write(new File(folder.getRoot(), "config").toPath(), config.getBytes(StandardCharsets.UTF_8));
    }

    private void install(String environment) {
        // Game id 100 and key 0123456789abcdef are the values the signature check rebuilds the
        // header with.
        ObterexSdk.install(activity, "100", "0123456789abcdef", environment, callback);
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void startLoadsTheSignedConfigAndStartsTheModulesItNames() throws Exception {
        serve(CONFIG);
        install("sandbox");
        await(() -> results.size() == 1);

        assertTrue(results.get(0) instanceof JSONObject);
        // The lookup ignores case here: CAFFEINE finds the module the config calls caffeine.
        assertTrue(ObterexSdk.isModuleEnabled("CAFFEINE"));
        assertTrue(ObterexCaffeine.getInstance().isModuleInitialized());
        assertFalse(ObterexSdk.isModuleEnabled("nothing"));
        // callApi dispatches by a module.method name and returns the method's result, or null for
        // a module the config does not name.
        assertEquals(Boolean.TRUE, ObterexSdk.callApi("Caffeine.isModuleInitialized", null));
        assertNull(ObterexSdk.callApi("helpshift.isModuleInitialized", null));

        // "FP <game id>:" + md5 of the values in key order, each followed by '#', then the game key
        BackendServer.Request request = server.requests.get(0);
        // Prefixing the body with ? lets Uri read the form-encoded body as a query string and
        // decode each value.
        Uri form = Uri.parse("?" + request.body);
        // A TreeMap orders the parameters by name, which is the key order the signature uses.
        TreeMap<String, String> params = new TreeMap<>();
        for (String name : form.getQueryParameterNames()) {
            params.put(name, form.getQueryParameter(name));
        }
        assertEquals("sandbox", params.get("environment"));
        StringBuilder raw = new StringBuilder();
        for (String value : params.values()) {
            raw.append(value).append('#');
        }
        // For values a and b in key order, this hashes the text a#b#0123456789abcdef.
        byte[] md5 = MessageDigest.getInstance("MD5").digest((raw + "0123456789abcdef").getBytes(StandardCharsets.UTF_8));
        // %032x pads the hash to 32 hex digits and so keeps the leading zeros that BigInteger
        // would drop.
        assertEquals("FP 100:" + String.format("%032x", new BigInteger(1, md5)), request.headers.get("Authorization").get(0));
    }

    @Test
    public void secondStartTakesTheCacheAtOnceAndRefreshesIt() throws Exception {
        serve(CONFIG);
        install("sandbox");
        await(() -> results.size() == 1);

        serve("{\"status\":1,\"config_set\":{\"modules\":{},\"sdk_log\":true}}");
        results.clear();
        // The same environment answers at once from the cache, before this line returns, with the
        // old config that still names caffeine.
        install("sandbox");
        assertEquals(1, results.size());
        assertTrue(((JSONObject) results.get(0)).getJSONObject("modules").has("caffeine"));
        // The refresh runs in the background; the new config's sdk_log shows it has arrived, and
        // it makes no second callback.
        await(() -> ConfigUtils.getConfigSet().optBoolean("sdk_log"));
        assertEquals(1, results.size());

        // another environment is another meta id: the cache is not taken
        results.clear();
        install("production");
        // Nothing is reported at once, so the cache saved for sandbox is not used.
        assertTrue(results.isEmpty());
        await(() -> results.size() == 1);
        // Three requests: the first install, the sandbox refresh and the production fetch.
        assertEquals(3, server.requests.size());
    }

    @Test
    public void configServerErrors() throws Exception {
        // Each step serves a different answer and expects one more callback: first nothing served,
        // then a non-JSON body, then JSON whose status is 0.
        install("sandbox");
        await(() -> results.size() == 1);
        assertSame(ObterexError.FailedToConnectToConfigServer, results.get(0));

        serve("<html>502 Bad Gateway</html>");
        install("sandbox");
        await(() -> results.size() == 2);
        assertSame(ObterexError.FailedToParseConfig, results.get(1));

        serve("{\"status\":0}");
        install("sandbox");
        await(() -> results.size() == 3);
        assertSame(ObterexError.InvalidConfigRequestData, results.get(2));
    }

    @Test
    public void aModuleThatNeedsALoginStartsAtLoginAndStopsAtLogout() throws Exception {
        serve(CONFIG);
        install("sandbox");
        await(() -> results.size() == 1);
        assertTrue(ObterexSdk.isModuleEnabled("payment"));
        // payment is enabled by the config, but it waits for a user before it initializes.
        assertFalse(ObterexPayment.getInstance().isModuleInitialized());

        ObterexSdk.onUserLogin("fp-42");
        assertTrue(ObterexPayment.getInstance().isModuleInitialized());
        assertEquals("fp-42", ContextUtils.getCurrentUser().getUid());
        // onPause and onResume switch the foreground flag that ContextUtils reports.
        ObterexSdk.onPause();
        assertFalse(ContextUtils.getIsAppInForeground());
        ObterexSdk.onResume();
        assertTrue(ContextUtils.getIsAppInForeground());
        // Logout stops the module that needs a login and clears the current user.
        ObterexSdk.onUserLogout();
        assertFalse(ObterexPayment.getInstance().isModuleInitialized());
        assertNull(ContextUtils.getCurrentUser());
    }

    @Test
    public void aLoginBeforeTheConfigStartsTheModulesThatNeedOneWithTheConfig() throws Exception {
        serve(CONFIG);
        install("sandbox");
        // The login comes before the config has arrived; payment starts only once the config has
        // started the modules.
        ObterexSdk.onUserLogin("fp-42");
        assertFalse(ObterexPayment.getInstance().isModuleInitialized());

        await(() -> results.size() == 1);
        assertTrue(ObterexPayment.getInstance().isModuleInitialized());
    }
}
