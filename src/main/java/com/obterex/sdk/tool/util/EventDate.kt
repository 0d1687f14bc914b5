package com.obterex.sdk.tool.util

import kotlinx.serialization.Serializable

/**
 * 日历事件: one event of the game, as JSON in [SystemCalendarHelper.toJson]. id is the event's row
 * in the calendar once it is there (status 1), null before and after (status 0); offset is the
 * reminder's minutes before start; start and end are ms since the epoch.
 */
@Serializable
data class EventDate(
    var id: Long? = null,
    var status: Int = 0,
    var offset: Int = 0,
    var start: Long = 0,
    var end: Long = 0,
    var title: String = "",
    var color: Int = SystemCalendarHelper.DEF_COLOR,
    var description: String = "",
) {
    /** The row id, -1 where the event is not in the calendar. */
    val longId: Long
        get() = id ?: -1L
}
