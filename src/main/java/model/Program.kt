package model

import java.util.Date

/** One program of the EPG grid; [duration] in seconds stands in when a time is missing. */
data class Program(
    val id: String,
    val title: String?,
    val startTime: Date?,
    val endTime: Date?,
    val duration: Long,
)
