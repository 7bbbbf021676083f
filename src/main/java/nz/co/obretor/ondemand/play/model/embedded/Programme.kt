/*
 * Schedule entry that turns its on and off times into now-playing checks, progress percentages,
 * remaining minutes and display strings. Each time-based method copies onTime and offTime into
 * locals, then returns 0 or null when either is missing. Equality and hashing both use id alone,
 * so two entries with the same id collapse into one in sets and maps. channel and previous are
 * plain mutable fields with no logic here.
 */
package nz.co.obretor.ondemand.play.model.embedded

import android.text.format.DateUtils

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

import nz.co.obretor.ondemand.common.datetime.DateTimeUtils
import nz.co.obretor.ondemand.common.calendar.CalendarUtils

class Programme : ShowVideo() {

    /**
     * These formatters use the default locale and are shared by every getTimeSlot call on this
     * instance.
     */
    private val TIME_DISPLAY_FORMATTER = SimpleDateFormat("h:mma", Locale.getDefault())
    private val ON_HOUR_TIME_DISPLAY_FORMATTER = SimpleDateFormat("ha", Locale.getDefault())
    private val WEEKDAY_DISPLAY_FORMATTER = SimpleDateFormat("EEEE", Locale.getDefault())

    var channel: String? = null
    var previous: Programme? = null

    override fun equals(other: Any?): Boolean {
        if (other is Programme) {
            return this.id == other.id
        }

        return false
    }

    /**
     * The comparisons are strict, so at exactly onTime or exactly offTime the programme does not
     * count as playing.
     */
    fun isPlayingNow(now: Date): Boolean {
        val onTime = onTime
        val offTime = offTime
        return onTime != null && offTime != null && now.after(onTime) && now.before(offTime)
    }

    /**
     * Scales the now-to-onTime difference by 100 before dividing by the full span, then truncates.
     * For example, differences of 30 and 60 give 3000 / 60 = 50. Times outside the span return 0.
     */
    fun playedProgress(now: Date): Int {
        val onTime = onTime
        val offTime = offTime
        if (onTime == null || offTime == null || now.before(onTime) || now.after(offTime)) {
            return 0
        }

        val timeLeft = DateTimeUtils.difference(now, onTime) * 100
        val timeTotal = DateTimeUtils.difference(offTime, onTime)
        return (timeLeft / timeTotal).toInt()
    }

    fun timeText(): String? {
        val onTime = onTime
        val offTime = offTime
        if (onTime != null && offTime != null) {
            val builder = StringBuilder()
            builder.append(DateTimeUtils.formatTime(onTime)).append(" - ")
            builder.append(DateTimeUtils.formatTime(offTime))

            return builder.toString()
        }

        return null
    }

    /**
     * Treats the difference as milliseconds, and integer division floors it. For example, 119999
     * gives 1 minute. A negative difference, meaning offTime has already passed, is clamped to 0.
     */
    fun remainingMinutes(now: Date): Int {
        val offTime = offTime ?: return 0
        val timeLeftMs = DateTimeUtils.difference(offTime, now)

        if (timeLeftMs < 0) {
            return 0
        }

        return (timeLeftMs / 60000).toInt()
    }

    fun getTimeSlot(): String? {
        val builder = StringBuilder()
        val onTime = onTime
        val offTime = offTime

        if (onTime != null && offTime != null) {
            // Only programmes that start on a day other than today get a day prefix, either the
            // fixed word or the full weekday name, followed by a comma.
            if (!DateUtils.isToday(onTime.time)) {
                val tomorrow = CalendarUtils.addDays(onTime, 1)
                if (DateUtils.isToday(tomorrow.time)) {
                    builder.append("Tomorrow, ")
                } else {
                    builder.append(WEEKDAY_DISPLAY_FORMATTER.format(onTime)).append(", ")
                }

            }

            // On a whole hour the pattern has no minutes, so the time renders as e.g. "10pm".
            if (minuteOf(onTime) == 0) {
                // The formatted text is lowercased with the English locale, so an AM/PM marker
                // such as "PM" becomes "pm".
                builder.append(
                    ON_HOUR_TIME_DISPLAY_FORMATTER.format(
                        onTime
                    ).toLowerCase(Locale.ENGLISH)
                )
            } else {
                builder.append(
                    TIME_DISPLAY_FORMATTER.format(
                        onTime
                    ).toLowerCase(Locale.ENGLISH)
                )
            }

            if (builder.isNotEmpty()) {
                builder.append(" - ")
            }

            // The end time follows the same whole-hour rule. For example, 21:30 to 22:00 renders
            // as "9:30pm - 10pm".
            if (minuteOf(offTime) == 0) {
                builder.append(
                    ON_HOUR_TIME_DISPLAY_FORMATTER.format(offTime).toLowerCase(
                        Locale.ENGLISH
                    )
                )
            } else {
                builder.append(TIME_DISPLAY_FORMATTER.format(offTime).toLowerCase(Locale.ENGLISH))
            }

            return builder.toString()
        }

        return null
    }

    /**
     * With no season number the result is null even if an episode number is set. Season 2, episode
     * 5 gives "Series 2, Episode 5".
     */
    fun getEpisodeSeason(): String? {
        seasonNumber ?: return null
        var label = "Series $seasonNumber"
        episodeNumber?.let { label += ", Episode $episodeNumber" }
        return label
    }

    override fun hashCode(): Int {
        return id.hashCode()
    }

    /**
     * Reads the minute in the default time zone through a fresh Calendar on each call.
     */
    private fun minuteOf(date: Date): Int {
        val calendar = Calendar.getInstance()
        calendar.time = date
        return calendar.get(Calendar.MINUTE)
    }

}
