package com.obterex.sdk.tool.util

import android.content.ContentUris
import android.content.ContentValues
import android.provider.CalendarContract.Calendars
import android.provider.CalendarContract.Events
import android.provider.CalendarContract.Reminders
import com.`fun`.sdk.base.log.FunLog
import com.obterex.sdk.tool.callback.Callback

/*
 * The steps SystemCalendarHelper runs on the calendar's thread once it has the app's calendar id:
 * each calls back with the events, changed in place, or with the result.
 */

/** 插入: each event goes in with its reminder; those inserted get their id and status 1. */
internal class InsertEventsCallback(
    private val eventDates: List<EventDate>,
    private val callback: Callback<List<EventDate>>,
    private val helper: SystemCalendarHelper,
) : Callback<Long> {
    override fun callback(t: Long) {
        for (event in eventDates) {
            val id = helper.createEvent(helper.getEventContentValue(t, event), event)
            if (id > -1L) {
                event.id = id
                event.status = 1
            }
        }
        callback.callback(eventDates)
    }

    override fun onFail(code: Int, msg: String?) = callback.onFail(code, msg)
}

/** 更新: events in the calendar take their new values and reminder; status 1 where that worked, else 0. */
internal class UpdateEventCallback(
    private val eventDates: List<EventDate>,
    private val helper: SystemCalendarHelper,
    private val callback: Callback<List<EventDate>>,
) : Callback<Long> {
    override fun callback(t: Long) {
        for (event in eventDates) {
            event.status = if (updateEvent(t, event, helper)) 1 else 0
        }
        callback.callback(eventDates)
    }

    override fun onFail(code: Int, msg: String?) = callback.onFail(code, msg)
}

/** 更新或插入: as UpdateEventCallback, and an event that is not in the calendar goes in. */
internal class UpdateOrInstallEventCallback(
    private val eventDates: List<EventDate>,
    private val helper: SystemCalendarHelper,
    private val callback: Callback<List<EventDate>>,
) : Callback<Long> {
    override fun callback(t: Long) {
        for (event in eventDates) {
            if (updateEvent(t, event, helper)) {
                event.status = 1
                continue
            }
            val id = helper.createEvent(helper.getEventContentValue(t, event), event)
            event.id = if (id > -1L) id else null
            event.status = if (id > -1L) 1 else 0
        }
        callback.callback(eventDates)
    }

    override fun onFail(code: Int, msg: String?) = callback.onFail(code, msg)
}

/** 按时间删除: the app calendar's events from start to end; true where any went. */
internal class DeleteEventCallback(
    private val start: Long,
    private val end: Long,
    private val helper: SystemCalendarHelper,
    private val callback: Callback<Boolean>,
) : Callback<Long> {
    override fun callback(t: Long) {
        try {
            val rows = WorkerHandler.cr.delete(
                Events.CONTENT_URI, "${Events.CALENDAR_ID} = ? AND ${Events.DTSTART} >= ? AND ${Events.DTEND} <= ?",
                arrayOf(t.toString(), start.toString(), end.toString())
            )
            callback.callback(rows > 0)
        } catch (e: Exception) {
            FunLog.e("删除日历异常, $helper", e)
            callback.onFail(SystemCalendarHelper.CODE_INIT_FAIL, e.toString())
        }
    }

    override fun onFail(code: Int, msg: String?) = callback.onFail(code, msg)
}

/** 删除日历: the app's calendar with its events; true where it went. */
internal class DeleteCalenderCallback(private val callback: Callback<Boolean>) : Callback<Long> {
    override fun callback(t: Long) {
        try {
            callback.callback(WorkerHandler.cr.delete(ContentUris.withAppendedId(Calendars.CONTENT_URI, t), null, null) > 0)
        } catch (e: Exception) {
            FunLog.e("删除日历异常", e)
            callback.onFail(SystemCalendarHelper.CODE_INIT_FAIL, e.toString())
        }
    }

    override fun onFail(code: Int, msg: String?) = callback.onFail(code, msg)
}

private fun updateEvent(calendarId: Long, event: EventDate, helper: SystemCalendarHelper): Boolean {
    if (event.id == null) {
        return false
    }
    return try {
        val rows = WorkerHandler.cr.update(
            ContentUris.withAppendedId(Events.CONTENT_URI, event.longId), helper.getEventContentValue(calendarId, event),
            null, null
        )
        if (rows > 0) {
            WorkerHandler.cr.update(
                Reminders.CONTENT_URI, ContentValues().apply { put(Reminders.MINUTES, event.offset) },
                "${Reminders.EVENT_ID} = ?", arrayOf(event.longId.toString())
            )
        }
        rows > 0
    } catch (e: Exception) {
        FunLog.e("更新日历失败, id: ${event.id}", e)
        false
    }
}
