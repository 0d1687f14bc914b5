/*
 * Drives NotificationServiceBridge under Robolectric and reads the results back from the shadow
 * alarm and notification managers. setUp points the static activity holders at a fresh activity
 * and resets the static REQUEST_CODE counter. It also hands the activity to
 * FPLocalPushTest.launcher before anything is scheduled. Scheduled alarms are fired by hand, and
 * the main looper is idled so that the posted notification can be read.
 */
package com.obterex.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.lorlabex.tools.KGTools;
import com.obterex.service.NotificationService;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

/** The instance API and the notification service: send, clear all, clear up to a code. */
@RunWith(RobolectricTestRunner.class)
public class NotificationServiceBridgeTest {
    private Activity activity;
    private ShadowAlarmManager alarms;
    private ShadowNotificationManager notifications;
    private final NotificationServiceBridge bridge = new NotificationServiceBridge();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        KGTools.setActivity(activity);
        UnityPlayer.currentActivity = activity;
        // REQUEST_CODE is static and so outlives a test; zeroing it here lets the later test
        // expect codes 0, 1 and 2 for its three sends and 3 after clearing up to code 1.
        NotificationServiceBridge.REQUEST_CODE = 0;
        // Called with the fresh activity before any send, so it is in place when a notification is
        // opened later.
        FPLocalPushTest.launcher(activity);
        alarms = Shadows.shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        notifications = Shadows.shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    @Test
    public void sentNotificationIsPostedWhenItsAlarmFires() {
        long before = System.currentTimeMillis();
        // The last argument is a delay in seconds: 120 means the alarm must trigger no earlier
        // than 120_000 ms after the time taken just before the call.
        bridge.sendNotification("n", "Bridge", "Ready", "{\"x\":1}", "", 120);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertTrue(alarm.getTriggerAtMs() >= before + 120_000L);
        // An interval of zero shows a one-shot alarm, not a repeating one.
        assertEquals(0, alarm.getIntervalMs());

        alarms.fireAlarm(alarm);
        // Firing the alarm only delivers its intent; idling the main looper lets the queued work
        // run so the notification is posted before it is read.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        Notification notification = notifications.getAllNotifications().get(0);
        assertEquals("Ready", notification.extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void clearAllCancelsEveryAlarmAndClearUpToACodeKeepsTheLaterOnes() {
        // Three sends take request codes 0, 1 and 2 in order, raising the counter to 3.
        bridge.sendNotification("a", "A", "0", "", "", 10);
        bridge.sendNotification("b", "B", "1", "", "", 20);
        bridge.sendNotification("c", "C", "2", "", "", 30);

        // Clearing up to code 1 cancels the alarms with codes 0 and 1, so only the one with code 2
        // stays, and the counter is left at 3.
        bridge.clearAllNotificationAlarm(1);
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertEquals(2, Shadows.shadowOf(alarms.peekNextScheduledAlarm().operation).getRequestCode());
        assertEquals(3, NotificationServiceBridge.REQUEST_CODE);

        // The clear without an argument cancels the rest and sets the counter back to 0.
        bridge.clearAllNotificationAlarm();
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        assertEquals(0, NotificationServiceBridge.REQUEST_CODE);
    }

    @Test
    public void theRunningServicePostsWhatIsBroadcastToItsAction() throws Exception {
        // The service must exist before the broadcast, since it is the one that turns the
        // broadcast into a notification.
        Robolectric.buildService(NotificationService.class).create();
        Intent intent = new Intent(NotificationServiceBridge.getNotificationIntentAction(activity.getPackageName()));
        intent.putExtra("title", "Service");
        intent.putExtra("message", "From the service");
        intent.putExtra("data", "{\"y\":2}");
        activity.sendBroadcast(intent);
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        Notification notification = notifications.getAllNotifications().get(0);
        assertEquals("From the service", notification.extras.getString(Notification.EXTRA_TEXT));
        // The channel the notification names must exist on the manager, as the platform requires
        // for notifications from Android 8.0 on.
        assertNotNull(((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotificationChannel(notification.getChannelId()));
        assertNotNull(notification.contentView);
        // Sending the content intent starts an activity whose data extra carries the broadcast's
        // data string unchanged.
        notification.contentIntent.send();
        Intent opened = Shadows.shadowOf((Application) activity.getApplicationContext()).getNextStartedActivity();
        assertEquals("{\"y\":2}", opened.getStringExtra("data"));
    }
}
