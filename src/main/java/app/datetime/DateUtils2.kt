/*
 * Extension helpers that format Dates as lowercase English clock times and measure the gap between
 * two Dates. All of them share the top-level SimpleDateFormat instances.
 */
package app.datetime

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

val dayMonthFormat = SimpleDateFormat("EEEE d MMM", Locale.ENGLISH)
val timeFormat = SimpleDateFormat("h:mma", Locale.ENGLISH)
val shortTimeFormat = SimpleDateFormat("ha", Locale.ENGLISH)

/**
 * The result is positive when this Date is later than time; for example, 10:00:05 minus 10:00:00
 * gives 5000.
 */
fun Date.millisBetween(time: Date) = this.time - time.time

// Leaves out the minutes when the time is on the hour
fun Date.formatSmartTime(): String {
    val calendar = Calendar.getInstance()
    calendar.time = this
    if (calendar.get(Calendar.MINUTE) == 0) {
        // For example, 3:00 PM gives "3pm", while 3:15 PM takes the else branch and gives
        // "3:15pm".
        return shortTimeFormat.format(this).lowercase()
    } else {
        return timeFormat.format(this).lowercase()
    }
}

fun Date.formatTime(): String {
    return timeFormat.format(this).lowercase()
}
