/*
 * Runs the calendar provider's reads and writes on one background HandlerThread, made on first use
 * and kept for the life of the process. getCalendarCallThread queues getCalendar there.
 * getCalendar looks the app's local calendar up by account and name, inserts it through a
 * sync-adapter URI when it is absent, and reports the row id or a failure to the given Callback on
 * that thread.
 */
package com.obterex.sdk.tool.util

import android.content.ContentResolver
import android.content.ContentValues
import android.os.Handler
import android.os.HandlerThread
import android.provider.CalendarContract
import android.provider.CalendarContract.Calendars
import com.`fun`.sdk.base.FunSdk
import com.`fun`.sdk.base.log.FunLog
import com.obterex.sdk.tool.callback.Callback
import java.util.TimeZone

/**
 * 日历线程: the calendar's reads and writes, one after another on a thread of their own.
 */
internal object WorkerHandler {
    /**
     * Lazy, so the thread "fp-calendar" starts only on the first post. Its single looper runs
     * posted blocks one at a time, in the order they were posted, and nothing here ever quits it.
     */
    private val handler: Handler by lazy { Handler(HandlerThread("fp-calendar").apply { start() }.looper) }

    /**
     * This is a getter, not a stored value: each read asks FunSdk's app context for its resolver
     * again.
     */
    val cr: ContentResolver
        get() = FunSdk.getAppContext().contentResolver

    fun post(block: () -> Unit) {
        handler.post(block)
    }

    /** On the calendar's thread: the app's calendar, created where it is not there yet. */
    fun getCalendarCallThread(calendarDate: CalendarDate, call: Callback<Long>) {
        // create is true here, so a missing calendar is made. Called directly, getCalendar runs on
        // the caller's own thread.
        post { getCalendar(calendarDate, call, true) }
    }

    /** Calls back with the id of the app's calendar; -1 where it is not there and create is false. */
    fun getCalendar(calendarDate: CalendarDate, call: Callback<Long>, create: Boolean) {
        try {
            var id = findCalendar(calendarDate)
            // If find gives -1 and create is true, createCalendar runs, and a second -1 sends
            // onFail so callback is never called. With create false, the -1 goes to callback
            // unchanged.
            if (id == -1L && create) {
                id = createCalendar(calendarDate)
                if (id == -1L) {
                    call.onFail(SystemCalendarHelper.CODE_INIT_FAIL, "create calendar fail")
                    return
                }
            }
            call.callback(id)
        } catch (e: Exception) {
            // Any exception from the provider or the resolver ends as onFail with CODE_INIT_FAIL
            // and the exception's text, so the caller always hears back once.
            FunLog.e("日历初始化失败", e)
            call.onFail(SystemCalendarHelper.CODE_INIT_FAIL, e.toString())
        }
    }

    private fun findCalendar(calendarDate: CalendarDate): Long {
        // Matches on account name, local account type and calendar name together. A null cursor
        // and an empty cursor both give -1, and use closes the cursor on every path, including the
        // early return.
        cr.query(
            Calendars.CONTENT_URI, arrayOf(Calendars._ID),
            "${Calendars.ACCOUNT_NAME} = ? AND ${Calendars.ACCOUNT_TYPE} = ? AND ${Calendars.NAME} = ?",
            arrayOf(calendarDate.accountName, CalendarContract.ACCOUNT_TYPE_LOCAL, calendarDate.name), null
        )?.use {
            if (it.moveToFirst()) {
                return it.getLong(0)
            }
        }
        return -1L
    }

    private fun createCalendar(calendarDate: CalendarDate): Long {
        val values = ContentValues().apply {
            put(Calendars.ACCOUNT_NAME, calendarDate.accountName)
            put(Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL)
            put(Calendars.NAME, calendarDate.name)
            put(Calendars.CALENDAR_DISPLAY_NAME, calendarDate.displayName)
            put(Calendars.CALENDAR_COLOR, calendarDate.color)
            put(Calendars.CALENDAR_ACCESS_LEVEL, Calendars.CAL_ACCESS_OWNER)
            put(Calendars.OWNER_ACCOUNT, calendarDate.accountName)
            put(Calendars.VISIBLE, 1)
            put(Calendars.SYNC_EVENTS, 1)
            put(Calendars.CALENDAR_TIME_ZONE, TimeZone.getDefault().id)
        }
        // The inserted row's URI ends in its id, so ".../calendars/7" gives 7. A null URI gives
        // -1.
        return cr.insert(asSyncAdapter(calendarDate.accountName), values)?.lastPathSegment?.toLong() ?: -1L
    }

    /** A calendar is created by its account's sync adapter, as the provider demands. */
    private fun asSyncAdapter(accountName: String) = Calendars.CONTENT_URI.buildUpon()
        .appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
        .appendQueryParameter(Calendars.ACCOUNT_NAME, accountName)
        .appendQueryParameter(Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL)
        .build()
}
