/*
 * Drives SystemCalendarHelper against CalendarProvider2, registered under the calendar authority.
 * A calendar not yet present reports -1. Two events parsed from JSON are then inserted along with
 * a reminder, and afterwards the calendar's id is found. Events are removed first by a time range
 * and then by the list. Results arrive through Callback, so Result polls for them while idling the
 * main looper.
 */
package com.obterex.sdk.tool.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.database.Cursor;
import android.os.Looper;
import android.provider.CalendarContract;

import com.android.providers.calendar.CalendarProvider2;
import com.fun.sdk.base.FunSdk;
import com.obterex.sdk.tool.callback.Callback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The calendar helper against the calendar provider stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SystemCalendarHelperTest {

    /**
     * Captures either a value or a failure string "code msg"; whichever is set first ends await.
     */
    private static class Result<T> implements Callback<T> {
        T value;
        String fail;

        @Override
        public void callback(T t) {
            value = t;
        }

        @Override
        public void onFail(int code, String msg) {
            fail = code + " " + msg;
        }

        /**
         * Waits up to 5 seconds and returns even on timeout, leaving both value and fail null for
         * the caller's assertion to catch.
         */
        Result<T> await() throws InterruptedException {
            long end = System.currentTimeMillis() + 5000;
            while (value == null && fail == null && System.currentTimeMillis() < end) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
            return this;
        }
    }

    /**
     * Counts every row at the URI, closing the cursor afterwards.
     */
    private static int count(ContentResolver resolver, android.net.Uri uri) {
        try (Cursor cursor = resolver.query(uri, null, null, null, null)) {
            return cursor.getCount();
        }
    }

    /** Events from JSON go into a calendar it creates, with reminders; it finds the calendar; removes by time and by list. */
    @Test
    public void addsFindsAndRemovesEventsFromJson() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FunSdk.setActivity(activity);
        FunSdk.setAppContext(activity.getApplicationContext());
        // Registers the provider so resolver calls to the calendar authority reach it.
        Robolectric.setupContentProvider(CalendarProvider2.class, CalendarContract.AUTHORITY);
        ContentResolver resolver = activity.getContentResolver();
        SystemCalendarHelper helper = SystemCalendarHelper.getInstance();
        CalendarDate calendar = new CalendarDate("kot@game", "kot_events", "Kingdom");

        Result<Long> missing = new Result<>();
        helper.getSynchronizationStatus(calendar, missing);
        // Read without await, so the not-found answer of -1 must arrive before the call returns.
        assertEquals(-1L, (long) missing.value);

        // The first event's offset of 15 becomes its reminder's minutes, checked through the
        // Reminders table below.
        List<EventDate> events = SystemCalendarHelper.fromJson("[{\"title\":\"Siege\",\"start\":1800000000000,"
                + "\"end\":1800003600000,\"offset\":15},{\"title\":\"Raid\",\"start\":1800086400000,\"end\":1800090000000}]");
        Result<List<EventDate>> inserted = new Result<>();
        helper.insertEvents(calendar, events, inserted);
        // Ids 1 and 2 follow insert order and are written onto the passed EventDate objects, since
        // events.get(1) is read directly rather than from the callback's list.
        assertEquals("[1, 2]", "[" + inserted.await().value.get(0).getId() + ", " + events.get(1).getId() + "]");
        assertEquals(1, events.get(0).getStatus());
        try (Cursor reminder = resolver.query(CalendarContract.Reminders.CONTENT_URI,
                new String[]{CalendarContract.Reminders.MINUTES}, CalendarContract.Reminders.EVENT_ID + " = ?", new String[]{"1"}, null)) {
            reminder.moveToFirst();
            assertEquals(15, reminder.getInt(0));
        }
        Result<Long> found = new Result<>();
        helper.getSynchronizationStatus(calendar, found);
        // The calendar created by the insert is now found with id 1.
        assertEquals(1L, (long) found.value);

        // a reversed range fails at once; the raid's day goes with its reminder
        Result<Boolean> reversed = new Result<>();
        // The start 1800100000000 is after the end 1800080000000, so the helper fails with
        // CODE_INIT_FAIL and "init fail".
        helper.deleteEvent(calendar, 1800100000000L, 1800080000000L, reversed);
        assertEquals(SystemCalendarHelper.CODE_INIT_FAIL + " init fail", reversed.await().fail);
        Result<Boolean> byTime = new Result<>();
        // This range, 1800080000000 to 1800100000000, covers the raid (1800086400000 to
        // 1800090000000) but not the siege, which ends at 1800003600000.
        helper.deleteEvent(calendar, 1800080000000L, 1800100000000L, byTime);
        assertEquals(true, byTime.await().value);
        assertEquals(1, count(resolver, CalendarContract.Events.CONTENT_URI));
        assertEquals(1, count(resolver, CalendarContract.Reminders.CONTENT_URI));

        // by list: only the event still there is cleared
        Result<List<EventDate>> removed = new Result<>();
        helper.deleteEvent(events, removed);
        removed.await();
        // The siege, deleted now, has its id cleared and its status set to 0. The raid, removed
        // earlier by time, keeps id 2.
        assertNull(events.get(0).getId());
        assertEquals(0, events.get(0).getStatus());
        assertEquals(2L, (long) events.get(1).getId());
        assertEquals(0, count(resolver, CalendarContract.Events.CONTENT_URI));
    }
}
