/*
 * Checks FPLocalPush on Robolectric's alarm and notification managers. The flow is scheduling
 * through AlarmManager, firing the alarm so LocalPushNotify posts a notification, tapping it to
 * open the launcher, and cancelling. The permission and switch checks are covered as well. setUp
 * registers a launcher activity, because a tapped notification is expected to open the app's
 * launcher. setUp also resets the static NotificationServiceBridge.REQUEST_CODE before each test.
 */
package com.obterex.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.lorlabex.tools.KGTools;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.Calendar;
import java.util.List;

/** Local notifications: alarms set, fired into LocalPushNotify, posted, tapped, cancelled. */
@RunWith(RobolectricTestRunner.class)
public class FPLocalPushTest {
    private Activity activity;
    private ShadowAlarmManager alarms;
    private ShadowNotificationManager notifications;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        KGTools.setActivity(activity);
        UnityPlayer.currentActivity = activity;
        // Static, so it is reset here; cancelAllNotice is expected to bring it back to 0.
        NotificationServiceBridge.REQUEST_CODE = 0;
        launcher(activity);
        alarms = Shadows.shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        notifications = Shadows.shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /** The game's activity is its launcher, as in the game's manifest. */
    public static void launcher(Activity activity) {
        ComponentName name = new ComponentName(activity, Activity.class);
        Shadows.shadowOf(activity.getPackageManager()).addActivityIfNotPresent(name);
        // Without a MAIN/LAUNCHER filter the package manager has no launcher activity for the tap
        // to open.
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        Shadows.shadowOf(activity.getPackageManager()).addIntentFilterForActivity(name, filter);
    }

    /** Fires the alarm as AlarmManager would and returns what it posted. */
    private Notification fire(ShadowAlarmManager.ScheduledAlarm alarm) throws Exception {
        // fireAlarm sends the alarm's PendingIntent, and idling lets the receiver post. Taking the
        // last element throws when nothing was posted.
        alarms.fireAlarm(alarm);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        List<Notification> all = notifications.getAllNotifications();
        return all.get(all.size() - 1);
    }

    @Test
    public void delayedNotificationIsPostedAndOpensTheLauncherWithItsData() throws Exception {
        // The time is read before the call and again in the assert, so the trigger is bounded on
        // both sides of the call.
        long before = System.currentTimeMillis();
        // The delay is in seconds: 60 gives a trigger 60 000 ms after the call, with RTC_WAKEUP
        // and no repeat.
        FPLocalPush.sendDelayNotification("daily", "Title", "Come back", "{\"gift\":7}", "bell", 60, false);

        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertTrue(alarm.getTriggerAtMs() >= before + 60_000L && alarm.getTriggerAtMs() <= System.currentTimeMillis() + 60_000L);
        // Not repeating gives an interval of 0.
        assertEquals(0, alarm.getIntervalMs());

        Notification notification = fire(alarm);
        assertEquals("Title", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Come back", notification.extras.getString(Notification.EXTRA_TEXT));
        // The notification channel id is the package name.
        assertEquals(activity.getPackageName(), notification.getChannelId());

        // Sending the content intent has the effect of a tap on the notification.
        notification.contentIntent.send();
        Intent opened = Shadows.shadowOf((Application) activity.getApplicationContext()).getNextStartedActivity();
        assertEquals(LocalPushNotify.ACTION_LOCAL_PUSH, opened.getAction());
        // The data string given when scheduling comes back unchanged as the "data" extra.
        assertEquals("{\"gift\":7}", opened.getStringExtra("data"));
        assertEquals(Activity.class.getName(), opened.getComponent().getClassName());
    }

    @Test
    public void timedNotificationRepeatsDailyFromTheNextTimeOfDay() {
        // 9, 30, 0 set the hour, minute and second. The trigger is the next 9:30 no more than a
        // day away, e.g. at 10:00 it is 9:30 the next day. With repeat true the interval is 24 h.
        FPLocalPush.sendTimedNotification("t", "Title", "At nine", "", "", 9, 30, 0, true);

        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(24L * 3600 * 1000, alarm.getIntervalMs());
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        assertEquals(9, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, at.get(Calendar.MINUTE));
        assertTrue(alarm.getTriggerAtMs() > System.currentTimeMillis());
        assertTrue(alarm.getTriggerAtMs() <= System.currentTimeMillis() + 24L * 3600 * 1000);
    }

    @Test
    public void delayedLoopRepeatsAtItsDelayAndCancelAllRemovesEveryAlarm() {
        // A repeating delayed notification repeats at its delay, 30 s giving 30 000 ms. The
        // non-repeating timed one has 0, so the max picks the delayed one.
        FPLocalPush.sendDelayNotification("a", "A", "one", "", "", 30, true);
        FPLocalPush.sendTimedNotification("b", "B", "two", "", "", 8, 0, 0, false);
        assertEquals(2, alarms.getScheduledAlarms().size());
        assertEquals(30_000L, alarms.getScheduledAlarms().stream().mapToLong(ShadowAlarmManager.ScheduledAlarm::getIntervalMs).max().getAsLong());

        // Both kinds of alarm must be gone afterwards, and the request code reset.
        FPLocalPush.cancelAllNotice();
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        assertEquals(0, NotificationServiceBridge.REQUEST_CODE);
    }

    @Test
    public void anEmptyMessagePostsNothing() throws Exception {
        // The message is empty; the alarm still fires but nothing may be posted.
        FPLocalPush.sendDelayNotification("e", "Title", "", "", "", 1, false);
        // fire() is not used here, because it would fail reading the last element of an empty
        // list.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertTrue(notifications.getAllNotifications().isEmpty());
    }

    @Test
    public void permissionAndSwitchFollowTheSystem() {
        // Notifications are enabled under Robolectric's defaults.
        assertTrue(FPLocalPush.isNotificationEnable(activity));
        assertTrue(FPLocalPush.hasPostPermission(activity, true));
        // With the system switch off, all three checks turn false.
        notifications.setNotificationsEnabled(false);
        assertFalse(FPLocalPush.isNotificationEnable(activity));
        assertFalse(FPLocalPush.hasNotificationPermission(activity));
        assertFalse(FPLocalPush.hasPostPermission(activity, true));
        // hasPostPermission with true is expected to request POST_NOTIFICATIONS from the activity
        // when it is missing.
        assertEquals("android.permission.POST_NOTIFICATIONS",
                Shadows.shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        // Granting the permission makes hasNotificationPermission true again although the switch
        // stays off, so it follows the permission alone.
        Shadows.shadowOf((Application) activity.getApplicationContext()).grantPermissions("android.permission.POST_NOTIFICATIONS");
        assertTrue(FPLocalPush.hasNotificationPermission(activity));
    }
}
