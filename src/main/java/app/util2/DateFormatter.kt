/*
 * Formats dates for display: a relative label for a date measured against a reference time, plus
 * hour gaps, lower-case clock times and offsets in seconds. The three SimpleDateFormat fields are
 * shared by every caller and use English month and day names whatever the device locale.
 */
package app.util2

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import nz.co.obretor.ondemand.OnDemandApp
import nz.co.obretor.ondemand.common.R

object DateFormatter {
    val dateWithYearFormat = SimpleDateFormat("MMM d yyyy", Locale.ENGLISH)
    val dateWithDayOfWeekFormat = SimpleDateFormat("EEE d MMM", Locale.ENGLISH)
    val hoursAndMinutesFormat = SimpleDateFormat("h:mma", Locale.ENGLISH)

    // Returns today, yesterday, n days ago.
    fun formatRelativeDate(date: Date, withTime: Date, application: OnDemandApp, showStarting: Boolean): String {
        // Here date is the one shown and withTime is the reference; a single Calendar is reused,
        // so date's day, year and millis are read before the Calendar is switched to withTime.
        val calendar = Calendar.getInstance()

        calendar.time = date
        val day = calendar.get(Calendar.DAY_OF_YEAR)
        val year = calendar.get(Calendar.YEAR)
        val nowTimeInMilliSeconds = calendar.getTimeInMillis()

        calendar.time = withTime
        val dayTo = calendar.get(Calendar.DAY_OF_YEAR)
        val yearTo = calendar.get(Calendar.YEAR)
        val timeToInMilliSeconds = calendar.getTimeInMillis()

        // The same calendar day gives Starting at or Today, whatever the hours.
        if (year == yearTo && day == dayTo) {
            return if (showStarting) "Starting at" else "Today"
        }

        // A date later than the reference is shown in full, in month, day and year form.
        if (nowTimeInMilliSeconds > timeToInMilliSeconds)
            return dateWithYearFormat.format(date)

        // In the same year and less than four days back, one day is Yesterday, and two or three
        // days use the days_ago plural.
        if (year == yearTo && (dayTo - day < 4)) {
            val count = dayTo - day
            if (count == 1)
                return "Yesterday"

            return application.resources.getQuantityString(
                    R.plurals.days_ago,
                    count,
                    count)
        }

        // Reached only across a year boundary or four or more days back; the millisecond gap is
        // truncated to whole hours.
        val diffInHours = ((timeToInMilliSeconds - nowTimeInMilliSeconds) / (1000 * 3600)).toInt() // Hours

        // For example, a date on the last day of the previous year, 20 hours earlier, still reads
        // Yesterday.
        if (dayTo != day && diffInHours < 24)
            return "Yesterday"

        if (diffInHours < 72) {
            // Gaps of 24 to 71 hours map to 2 or 3 days: 30 hours gives 30/24+1 = 2.
            val count = diffInHours / 24 + 1
            return application.resources.getQuantityString(
                R.plurals.days_ago,
                count,
                count)

        }

        return dateWithYearFormat.format(date)
    }

    /**
     * The order of the two dates does not matter; the absolute gap is truncated, so 89 minutes
     * gives 1.
     */
    fun hoursBetween(date: Date, otherDate: Date): Int {
        val time1 = date.time
        val time2 = otherDate.time
        val diff = Math.abs(time1 - time2)
        return (diff / (60 * 60 * 1000)).toInt()
    }

    fun formatTimeLowerCase(date: Date): String {
        return hoursAndMinutesFormat.format(date).lowercase()
    }

    fun offsetDate(timeOffset: Int, startTime: Date): Date {
        // timeOffset is in seconds; multiplying by 1000L makes the product a Long, so large
        // offsets do not overflow Int.
        return Date(startTime.time + (timeOffset * 1000L))
    }
}
