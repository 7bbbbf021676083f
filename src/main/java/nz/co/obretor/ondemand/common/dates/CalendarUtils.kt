package nz.co.obretor.ondemand.common.dates

import java.util.Calendar
import java.util.Date
import java.util.concurrent.TimeUnit
import nz.co.obretor.ondemand.AppConstants

/**
 * Date arithmetic for availability labels.
 */
object CalendarUtils {
    /**
     * Whole calendar days (New Zealand time) from one date to a later one; negative when to is
     * earlier.
     */
    @JvmStatic
    fun daysBetween(from: Date, to: Date): Int {
        val start = startOfDay(from)
        val end = startOfDay(to)
        return Math.round((end - start) / TimeUnit.DAYS.toMillis(1).toDouble()).toInt()
    }

    /**
     * Whole hours from one date to the other; negative when to is earlier.
     */
    @JvmStatic
    fun hoursBetween(from: Date, to: Date): Int = ((to.time - from.time) / TimeUnit.HOURS.toMillis(1)).toInt()

    /**
     * True when date is the same instant as reference or later.
     */
    @JvmStatic
    fun isOnOrAfter(date: Date, reference: Date): Boolean = !date.before(reference)

    private fun startOfDay(date: Date): Long {
        val calendar = Calendar.getInstance(AppConstants.TIME_ZONE)
        calendar.time = date
        calendar.set(Calendar.HOUR_OF_DAY, 0)
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MILLISECOND, 0)
        return calendar.timeInMillis
    }
}
