/*
 * Tests the service that registers the device's push token with a local push server. setUp fixes
 * the app version, game id, user and environment, and points the service at the server and a
 * sender id. Each test issues a token through the simulated messaging service and writes the
 * server's answer to apis/device/add. It then starts the service and watches the listener, local
 * storage, the recorded request and any service the run starts again.
 */
package com.obterex.sdk.caffeine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import backend.BackendServer;

import com.google.firebase.messaging.CloudMessagingServer;
import com.lorlabex.tools.KGTools;
import com.obterex.sdk.ObterexSdk;
import com.obterex.sdk.caffeine.gcm.ObterexRegisterIntentService;
import com.obterex.sdk.internal.UserInfo;
import com.obterex.sdk.utils.ContextUtils;
import com.obterex.sdk.utils.DeviceUtils;
import com.obterex.sdk.utils.LocalStorageUtils;
import com.obterex.sdk.utils.RuntimeConstantsUtils;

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
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/** The device registration with the push server: the token, the signed device record, the answer. */
@RunWith(RobolectricTestRunner.class)
public class ObterexRegisterIntentServiceTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final List<String> heard = new CopyOnWriteArrayList<>();
    private Activity activity;
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        KGTools.setActivity(activity);
        // The version name set here comes back as client_version in the record.
        Shadows.shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).versionName = "1.0";
        ContextUtils.initialize(activity, "100", "game-key");
        ContextUtils.setCurrentUser(new UserInfo("fp-42"));
        RuntimeConstantsUtils.setEnvironment("sandbox");
        // The directory lets answer() write the response file for /apis/device/add.
        new File(folder.getRoot(), "apis/device").mkdirs();
        server = new BackendServer(folder.getRoot(), 0);
        ObterexRegisterIntentService.setPushServer(server.url());
        ObterexRegisterIntentService.setSenderId("100000000000");
        ObterexSdk.notificationListener = new ObterexSdk.NotificationListener() {
            @Override
            public void onPushRegisterReady(boolean success, String token) {
                heard.add(success + " " + token);
            }

            @Override
            public void onReceivePushNotification(String type, String message) {
            }
        };
    }

    @After
    public void tearDown() {
        server.stop();
        ObterexSdk.notificationListener = null;
    }

    /**
     * Writes the body that the server returns for the next device registration.
     */
    private void answer(String body) throws Exception {
        Files.write(new File(folder.getRoot(), "apis/device/add").toPath(), body.getBytes("UTF-8"));
    }

    private void register() throws Exception {
        // Starts one run, then idles the main looper for up to ten seconds until the listener has
        // been called.
        Robolectric.buildService(ObterexRegisterIntentService.class).create().startCommand(0, 1);
        long end = System.currentTimeMillis() + 10000;
        while (heard.isEmpty() && System.currentTimeMillis() < end) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void theDeviceIsRegisteredWithASignedRecordAndItsTokenKept() throws Exception {
        answer("{\"status\":\"1\"}");
        CloudMessagingServer.newToken(activity, "gcm-token-1");
        // Issuing the token calls the listener once by itself; that line is cleared so only the
        // registration's result remains.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        heard.clear();
        register();
        assertEquals("[true gcm-token-1]", heard.toString());
        // After an accepted registration the token is kept in local storage under this key.
        assertEquals("gcm-token-1", LocalStorageUtils.retrieve("google_gmc_push_token", null));

        BackendServer.Request request = server.requests.get(0);
        assertEquals("/apis/device/add", request.path);
        JSONObject record = new JSONObject(request.body);
        assertEquals("gcm-token-1", record.getString("push_token"));
        assertEquals("100", record.getString("game_id"));
        assertEquals("fp-42", record.getString("obterex_id"));
        assertEquals("gcm", record.getString("push_type"));
        assertEquals("1.0", record.getString("client_version"));
        // The signature covers every field except s: values are sorted by key with a TreeMap,
        // joined by "#", and then "#" and a fixed suffix are added before MD5; with the five
        // fields checked above, their values appear in the order 1.0, 100, fp-42, gcm-token-1,
        // gcm, among any others in key order.
        TreeMap<String, String> signed = new TreeMap<>();
        for (Iterator<String> keys = record.keys(); keys.hasNext(); ) {
            String key = keys.next();
            if (!key.equals("s")) {
                signed.put(key, record.getString(key));
            }
        }
        assertEquals(DeviceUtils.md5(String.join("#", new ArrayList<>(signed.values())) + "#SALT_PLACEHOLDER"), record.getString("s"));
    }

    @Test
    public void aRefusalClearsTheKeptToken() throws Exception {
        // A status of "0" is a refusal: the listener gets false with the token, and the token kept
        // earlier is removed.
        answer("{\"status\":\"0\"}");
        CloudMessagingServer.newToken(activity, "gcm-token-2");
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        heard.clear();
        LocalStorageUtils.save("google_gmc_push_token", "old");
        register();
        assertEquals("[false gcm-token-2]", heard.toString());
        assertEquals(null, LocalStorageUtils.retrieve("google_gmc_push_token", null));
    }

    @Test
    public void aRejectedTokenStartsTheServiceAgain() throws Exception {
        CloudMessagingServer.newToken(activity, "BLACKLISTED");
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        heard.clear();
        // For this token the run sends no request and calls no listener; it only starts the
        // service again.
        Robolectric.buildService(ObterexRegisterIntentService.class).create().startCommand(0, 1);
        Intent again = nextStartedService(5000);
        assertEquals(ObterexRegisterIntentService.class.getName(), again.getComponent().getClassName());
        assertTrue(server.requests.isEmpty());
        assertTrue(heard.isEmpty());
    }

    @Test
    public void aTokenThatStaysRejectedIsAskedForOnlyThreeTimesMore() throws Exception {
        CloudMessagingServer.newToken(activity, "MESSENGER");
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // Each pass runs the intent that the previous run started, until none comes within two
        // seconds or ten runs are reached; four runs means the first one and three retries.
        Intent next = new Intent(activity, ObterexRegisterIntentService.class);
        int runs = 0;
        while (next != null && runs < 10) {
            Robolectric.buildService(ObterexRegisterIntentService.class, next).create().startCommand(0, 1);
            runs++;
            next = nextStartedService(2000);
        }
        assertEquals(4, runs);
    }

    /**
     * Idles the main looper and polls the application's started services until one appears or the
     * time is up, returning null on timeout.
     */
    private Intent nextStartedService(long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        Intent started = null;
        while (started == null && System.currentTimeMillis() < end) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            started = Shadows.shadowOf((Application) activity.getApplicationContext()).getNextStartedService();
            Thread.sleep(20);
        }
        return started;
    }
}
