/*
 * Wraps calendar-provider work behind a lazily created singleton: checking the calendar
 * permission, inserting, updating and deleting events, adding reminders, and converting event
 * lists to and from JSON with kotlinx.serialization. Most public operations turn the caller's
 * callback into the one returned by getUICallback and give the work to WorkerHandler. Some go
 * through getCalendarCallThread with a per-operation callback object that receives this helper,
 * and the list-based delete is posted straight to the handler. createEvent and
 * getEventContentValue are internal so those callback objects can build event rows and insert
 * them. createEvent inserts the event first, then its reminder.
 */
package com.obterex.sdk.tool.util

import android.Manifest
import android.content.ContentUris
import android.content.ContentValues
import android.provider.CalendarContract
import com.`fun`.sdk.base.FunSdk
import com.`fun`.sdk.base.log.FunLog
import com.obterex.sdk.tool.callback.Callback
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import java.util.TimeZone

@Suppress("unused")
class SystemCalendarHelper private constructor() {
    companion object {
        @JvmStatic
        val instance: SystemCalendarHelper by lazy { SystemCalendarHelper() }
        /**
         * Sentinel colour compared in getEventContentValue: an event whose colour equals this
         * value gets no EVENT_COLOR column.
         */
        const val DEF_COLOR: Int = 2586038

        /**
         * 初始化失败
         */
        const val CODE_INIT_FAIL = -1

        /**
         * 将 eventDates 转JSON
         * @param eventDates 推送数据实体类
         */
        @JvmStatic
        fun toJson(eventDates: List<EventDate>): String {
            return Json.encodeToString(eventDates)
        }

        /**
         * 将 eventDates JSON 转实体类
         * @param json [toJson] 生成的字符串
         */
        @JvmStatic
        fun fromJson(json: String): List<EventDate> {
            // Expects the shape produced by toJson, and malformed input makes decodeFromString
            // throw to the caller.
            return Json.decodeFromString(json)
        }

        @JvmStatic
        inline fun <reified T> fromJsonData(json: String): T {
            return Json.decodeFromString(json)
        }

        @JvmStatic
        inline fun <reified T> toJsonStr(t: T): String {
            return Json.encodeToString(t)
        }

    }

    /**
     * All provider inserts and deletes in this class go through this handler's cr.
     */
    private var handler: WorkerHandler = WorkerHandler

    /**
     * 是否已经拥有日历权限
     */
    fun hasPermission(): Boolean {
        return FPTool.hasPermission(FunSdk.getActivity(), Manifest.permission.WRITE_CALENDAR)
    }

    /**
     * 同步日历状态
     * @param calendarDate App同步日历数据库设置项
     * @param call 同步状态回调
     */
    fun getSynchronizationStatus(calendarDate: CalendarDate, call: Callback<Long>) {
        // Unlike the other operations, the caller's callback is passed on as given, without
        // getUICallback.
        handler.getCalendar(calendarDate, call, false)
    }

    /**
     * 插入日历
     * @param calendarDate 创建--数据库设置
     * @param eventDates 批量插入日历
     * @param call 插入完成后回调
     */
    fun insertEvents(
        calendarDate: CalendarDate,
        eventDates: List<EventDate>,
        call: Callback<List<EventDate>>,
    ) {
        val callback = call.getUICallback()
        handler.getCalendarCallThread(calendarDate, InsertEventsCallback(eventDates, callback, this))
    }

    /**
     *更新日历
     */
    fun updateEvent(
        calendarDate: CalendarDate,
        eventDates: List<EventDate>,
        call: Callback<List<EventDate>>,
    ) {
        val callback = call.getUICallback()
        handler.getCalendarCallThread(calendarDate, UpdateEventCallback(eventDates,this ,callback))
    }

    /**
     * 更新日历,不存在则插入
     */
    fun updateOrInstallEvent(
        calendarDate: CalendarDate,
        eventDates: List<EventDate>,
        call: Callback<List<EventDate>>,
    ) {
        val callback = call.getUICallback()
        handler.getCalendarCallThread(calendarDate, UpdateOrInstallEventCallback(eventDates,this , callback))
    }

    /**
     * 删除日历
     */
    fun deleteEvent(events: List<EventDate>, call: Callback<List<EventDate>>) {
        val callback = call.getUICallback()
        handler.post {
            // Each event is deleted by its longId on its own. A failure is logged, and the loop
            // goes on to the next event.
            for (date in events) {
                try {
                    // An event counts as deleted only when at least one row was removed. Only then
                    // are its id cleared and its status reset to 0.
                    if (handler.cr.delete(
                            ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, date.longId),
                            null,
                            null
                        ) > 0
                    ) {
                        date.id = null
                        date.status = 0
                    }
                } catch (e: Exception) {
                    FunLog.e("删除日历异常，日历ID：${date.id ?: "null"}", e)
                }
            }
            // Runs after the loop whether or not any delete worked, returning the same list
            // objects, some of them changed.
            callback.callback(events)
        }
    }

    /**
     * 删除日历
     * @param calendarDate 创建--数据库设置
     * @param start 开始时间
     * @param end 结束时间
     */
    fun deleteEvent(
        calendarDate: CalendarDate,
        start: Long,
        end: Long,
        call: Callback<Boolean>
    ) {
        val callback = call.getUICallback()
        // Bad ranges are rejected before any work is queued. For example, start 1700000000000 with
        // end 1600000000000 fails because start > end, and any start below 1600000000000 fails as
        // well.
        if(start>end || start<1600000000000L){
            callback.onFail(CODE_INIT_FAIL, "init fail")
            return
        }

        handler.getCalendarCallThread(calendarDate, DeleteEventCallback(start,end,this,callback))
    }

    fun deleteCalender(calendarDate: CalendarDate, call: Callback<Boolean>) {
        val callback = call.getUICallback()
        handler.getCalendarCallThread(calendarDate, DeleteCalenderCallback(callback))
    }

    /**
     * Adds an alert reminder eventDate.offset minutes before the event. The id comes from the last
     * path segment of the returned URI, so a null URI, a non-numeric segment or any thrown
     * exception leaves it at -1 and gives false.
     */
    private fun createReminder(eventId: Long, eventDate: EventDate): Boolean {
        var id = -1L
        val values = ContentValues().apply {
            put(CalendarContract.Reminders.MINUTES, eventDate.offset)
            put(CalendarContract.Reminders.EVENT_ID, eventId)
            put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT)
        }
        runCatching {
            val uri = handler.cr.insert(CalendarContract.Reminders.CONTENT_URI, values)
            id = uri?.lastPathSegment?.toLong() ?: -1L
        }

        return id != -1L
    }

    /**
     * 创建日历
     * @return 创建完成,返回ID
     * -1 插入错误
     */
    internal fun createEvent(values: ContentValues, eventDate: EventDate): Long {
        // Gives -1 when the insert throws, returns null, or yields a segment that toLong cannot
        // parse. All of these are caught, and the event is logged and returned early.
        var id = -1L
        try {
            id = handler.cr.insert(CalendarContract.Events.CONTENT_URI, values)
                ?.lastPathSegment?.toLong() ?: -1L
        } catch (e: Exception) {
            FunLog.e("插入日历失败,values:$values", e)
            return id
        }
        try {
            if (id > -1L) {
                // The reminder's result is ignored, so a failed reminder still leaves the event id
                // as the return value.
                createReminder(id, eventDate)
            } else {
                FunLog.e("插入日历失败")
            }
        } catch (e: Exception) {
            FunLog.e("插入日历失败,values:$values", e)
        }
        return id
    }

    internal fun getEventContentValue(calenderId: Long?, eventDate: EventDate): ContentValues {
        return ContentValues().apply {
            put(CalendarContract.Events.CALENDAR_ID, calenderId)

            // Uses the device's current default zone for the event.
            put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().id)
            // 时间设置
            put(CalendarContract.Events.DTSTART, eventDate.start)
            put(CalendarContract.Events.DTEND, eventDate.end)
            put(CalendarContract.Events.TITLE, eventDate.title)
            // Events left at DEF_COLOR keep the calendar's own colour because the column is
            // omitted.
            if (eventDate.color != DEF_COLOR) {
                put(CalendarContract.Events.EVENT_COLOR, eventDate.color)
            }
            put(CalendarContract.Events.DESCRIPTION, eventDate.description)
        }
    }

}
