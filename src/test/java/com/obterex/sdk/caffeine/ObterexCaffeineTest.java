/*
 * Drives the push module end to end under Robolectric with shadowed Play Services and a simulated
 * messaging service. setUp resets the module singletons and installs a listener that records every
 * callback as a line of text. One path starts the module through the SDK's install and a config
 * file served locally; the others call initialize directly. Delivered messages are checked through
 * the shadow NotificationManager, the started activity intent, the listener lines and the BI
 * events captured through BiHelper's listener.
 */
package com.obterex.sdk.caffeine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import backend.BackendServer;

import com.google.android.gms.common.ConnectionResult;
import com.google.firebase.messaging.CloudMessagingServer;
import com.lorlabex.tools.bi_helper.BiHelper;
import com.obterex.notification.FPLocalPushTest;
import com.obterex.sdk.ObterexSdk;
import com.obterex.sdk.caffeine.gcm.ObterexGcmHelper;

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

import shadows.ShadowGoogleApiAvailability;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/** Push: the caffeine module's FCM adapter gets the token, shows a message in the background, reports its opening. */
@RunWith(RobolectricTestRunner.class)
public class ObterexCaffeineTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Listener callbacks as text, such as "ready true fcm-token-1" or "gcm_message {...}";
     * copy-on-write lists because callbacks may come from other threads.
     */
    private final List<String> heard = new CopyOnWriteArrayList<>();
    private final List<JSONObject> bi = new CopyOnWriteArrayList<>();
    private Activity activity;
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        FPLocalPushTest.launcher(activity);
        ShadowGoogleApiAvailability.setAvailability(ConnectionResult.SUCCESS);
        // The singletons outlive a single test, so their initialized flags and the module map are
        // reset before each test.
        ObterexSdk.enabledModules.clear();
        ObterexCaffeine.getInstance().setModuleInitialized(false);
        ObterexGcmHelper.getInstance().setModuleInitialized(false);
        ObterexSdk.notificationListener = new ObterexSdk.NotificationListener() {
            @Override
            public void onPushRegisterReady(boolean success, String token) {
                heard.add("ready " + success + " " + token);
            }

            @Override
            public void onReceivePushNotification(String type, String message) {
                heard.add(type + " " + message);
            }
        };
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
        ObterexSdk.notificationListener = null;
        // Puts availability back to missing so the next test sees no Play Services unless it sets
        // them.
        ShadowGoogleApiAvailability.setAvailability(ConnectionResult.SERVICE_MISSING);
    }

    /**
     * Polls for up to ten seconds, idling the main looper on each pass so that callbacks posted
     * there run, then fails if the condition still does not hold.
     */
    private void await(BooleanSupplier condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** The config server (at the port the asset config names) starts the caffeine module with the FCM adapter. */
    private void install() throws Exception {
        Files.write(new File(folder.getRoot(), "config").toPath(), ("{\"status\":1,\"config_set\":{\"modules\":"
                + "{\"caffeine\":{\"adapters\":[\"gcm\"],\"gcm\":{}}}}}").getBytes("UTF-8"));
        // The port is fixed rather than 0 because install finds the server through its configured
        // address, not through a URL passed in.
        server = new BackendServer(folder.getRoot(), 18765);
        ObterexSdk.install(activity, "100", "game-key", "sandbox", null);
        await(() -> ObterexGcmHelper.getInstance().isHelperInitialized());
        // The BI listener is set only after the module is up, so bi holds only events that come
        // later.
        BiHelper.setEventListener(bi::add);
    }

    private void initialize() throws Exception {
        ObterexCaffeine.getInstance().initialize(new JSONObject("{\"adapters\":[\"gcm\"],\"gcm\":{}}"));
        BiHelper.setEventListener(bi::add);
    }

    private List<Notification> notifications() {
        return Shadows.shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void tokenThenBackgroundMessageThenItsOpening() throws Exception {
        install();
        assertTrue(ObterexSdk.isModuleEnabled("caffeine"));
        // the token request waits for the service's first token (or has an earlier one); onNewToken then hands it on too
        CloudMessagingServer.newToken(activity, "fcm-token-1");
        await(() -> heard.contains("ready true fcm-token-1"));
        // Cleared so that the first line heard after the message is the one checked below.
        heard.clear();

        // With the SDK paused, an incoming message becomes a system notification; the foreground
        // test below shows none is posted after onResume.
        ObterexSdk.onPause();
        CloudMessagingServer.send(activity, new JSONObject("{\"message\":\"Your troops are ready\",\"title\":\"Camp\","
                + "\"sdk_msg_id\":\"m-7\",\"campaign_id\":\"c-1\"}"));
        Notification notification = notifications().get(0);
        assertEquals("Camp", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Your troops are ready", notification.extras.getString(Notification.EXTRA_TEXT));
        // The notification channel id is the app's package name.
        assertEquals(activity.getPackageName(), notification.getChannelId());
        assertEquals("c-1", ObterexGcmHelper.getInstance().campaignId);
        // Arrival is reported as one BI event of type info_arrived that carries the message id.
        await(() -> bi.size() == 1);
        assertEquals("info_arrived", bi.get(0).getString("push_info_type"));
        assertEquals("m-7", bi.get(0).getString("push_msg_id"));

        // Firing the content intent starts an activity whose action marks it as an opened push.
        notification.contentIntent.send();
        Intent opened = Shadows.shadowOf((Application) activity.getApplicationContext()).getNextStartedActivity();
        assertEquals(ObterexGcmHelper.GCM_PUSH_ACTION, opened.getAction());
        activity.setIntent(opened);
        ObterexSdk.onResume();
        // The line is "gcm_message " followed by the JSON payload; substring(12) skips those 11
        // letters and the space.
        assertEquals("gcm_message", heard.get(0).split(" ")[0]);
        assertEquals("m-7", new JSONObject(heard.get(0).substring(12)).getString("sdk_msg_id"));
        // Handling the push in onResume resets the activity's intent to ACTION_MAIN.
        assertEquals(Intent.ACTION_MAIN, activity.getIntent().getAction());
        await(() -> bi.size() == 2);
        assertEquals("info_click", bi.get(1).getString("push_info_type"));
        assertEquals("m-7", bi.get(1).getString("push_msg_id"));
    }

    @Test
    public void aMessageInTheForegroundIsOnlyReported() throws Exception {
        // initialize skips install and the config server.
        initialize();
        ObterexSdk.onResume();
        CloudMessagingServer.send(activity, new JSONObject("{\"message\":\"Hi\",\"notif_id\":\"n-2\"}"));
        assertTrue(notifications().isEmpty());
        assertEquals("n-2", ObterexGcmHelper.getInstance().notifId);
        await(() -> bi.size() == 1);
        // In the foreground no notification is shown and the listener gets no message, yet the
        // notification id is kept and one BI event is still sent.
        assertTrue(heard.stream().noneMatch(line -> line.startsWith("gcm_message")));
    }

    @Test
    public void withoutPlayServicesTheAdapterStaysOff() throws Exception {
        // Without Play Services the module counts as initialized while its messaging helper stays
        // off.
        ShadowGoogleApiAvailability.setAvailability(ConnectionResult.SERVICE_MISSING);
        initialize();
        assertTrue(ObterexCaffeine.getInstance().isModuleInitialized());
        assertFalse(ObterexGcmHelper.getInstance().isHelperInitialized());
        CloudMessagingServer.newToken(activity, "fcm-token-2");
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // The token still reaches the listener once, through onNewToken alone.
        assertEquals("[ready true fcm-token-2]", heard.toString());
    }
}
