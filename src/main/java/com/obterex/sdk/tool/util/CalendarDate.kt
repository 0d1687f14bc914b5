package com.obterex.sdk.tool.util

/**
 * 日历设置: the app's own calendar on the device, a local account's calendar found by its account
 * and name, and created with the display name and colour where it is not there yet.
 */
data class CalendarDate @JvmOverloads constructor(
    val accountName: String,
    val name: String,
    val displayName: String,
    val color: Int = SystemCalendarHelper.DEF_COLOR,
)
