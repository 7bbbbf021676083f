/*
 * Models a scheduled programme on top of ShowVideo and turns its on and off times, season, episode
 * and ratings into display text and progress numbers. Equality and hashing use only id, so two
 * programmes with the same id are equal even when their times differ. The time formatters are
 * created per instance in the device locale, and their output is lowercased. The checks against
 * the clock take the current date as an argument rather than reading it themselves.
 */
package nz.co.obretor.ondemand.common.model.embedded


import nz.co.obretor.ondemand.play.model.embedded.ShowVideo
import android.content.Context
import android.text.SpannableString
import android.text.format.DateUtils

import com.welveza.core4.text.span.CustomFontSpan
import com.google.gson.annotations.SerializedName

import app.datetime.formatSmartTime
import app.datetime.formatTime
import app.datetime.millisBetween

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

import nz.co.obretor.ondemand.common.R

class Programme : ShowVideo() {

    var previous: Programme? = null
    var channel: String? = null

    @SerializedName("audienceAdvisory")
    var audienceAdvisory: String? = null

    /**
     * With an English locale, h:mma gives "7:30PM" and ha gives "7PM". Both become lowercase when
     * appended.
     */
    private val TIME_DISPLAY_FORMATTER: SimpleDateFormat = SimpleDateFormat("h:mma", Locale.getDefault())
    private val ON_HOUR_TIME_DISPLAY_FORMATTER: SimpleDateFormat = SimpleDateFormat("ha", Locale.getDefault())
    private val WEEKDAY_DISPLAY_FORMATTER: SimpleDateFormat = SimpleDateFormat("EEEE", Locale.getDefault())

    override fun equals(other: Any?): Boolean {
        return other is Programme && id == other.id
    }

    /**
     * Uses only id, matching equals, so equal programmes share a hash.
     */
    override fun hashCode(): Int {
        return id.hashCode()
    }

    /**
     * Returns null without a season. Season 3 with episode 5 gives "Series 3, Episode 5", and
     * season 3 alone gives "Series 3".
     */
    fun getEpisodeSeason(): String? {
        seasonNumber ?: return null
        var episodeSeason = "Series $seasonNumber"
        if (episodeNumber != null) {
            episodeSeason += ", Episode $episodeNumber"
        }
        return episodeSeason
    }

    @JvmOverloads
    fun getEpisodeSeasonAndCertification(context: Context?, colorRating: Boolean = false): SpannableString? {
        val episodeSeason = getEpisodeSeason()
        // The two parts are joined with no separator, and a missing part counts as empty.
        var certAndRating = (this.certification ?: "") + (audienceAdvisory ?: "")

        if (episodeSeason == null && certAndRating.isEmpty()) {
            return null
        }

        // A null context returns null even when there is text, because the style span needs it.
        context ?: return null

        // colorRating picks blue instead of white for the styled part.
        val styleId = when (colorRating) {
            true -> R.style.TextAppearance_Bold_Blue
            false -> R.style.TextAppearance_Bold_White
        }

        val style = CustomFontSpan(context, styleId)

        // Only the certification and advisory, all styled.
        if (episodeSeason == null) {
            val newSpan = SpannableString(certAndRating)
            newSpan.setSpan(style, 0, certAndRating.length, 0)
            return newSpan
        }

        // just show the series & episode (no certAndRating!).
        if (certAndRating.isEmpty()) {
            // No span is set here, so colorRating has no effect in this case.
            return SpannableString(episodeSeason)
        }

        // Style the certAndRating.
        val episodeNumberText = "$episodeSeason | $certAndRating"
        val newSpan = SpannableString(episodeNumberText)
        // Only the rating part is styled. For example, "Series 2 | PGL" is styled from index 11 to
        // 14.
        newSpan.setSpan(style, episodeNumberText.indexOf(certAndRating), episodeNumberText.length, 0)
        return newSpan
    }

    /**
     * Builds text such as "Tomorrow, 7pm - 8:30pm" or "Friday, 9:15pm - 10pm". Slots that start
     * today get no day prefix, and a missing on or off time gives null.
     */
    val timeSlot: String?
        get() {
            val displayValue = StringBuilder()
            val onTime = this.onTime
            val offTime = this.offTime
            if (onTime == null || offTime == null) {
                return null
            }

            // If the onTime is not today - display the day
            if (!DateUtils.isToday(onTime.time)) {
                //Check if it's Tomorrow
                val tomorrow = onTime.time - DateUtils.DAY_IN_MILLIS
                // Subtracting a day from onTime and testing for today detects tomorrow. Any other
                // date that is not today, whether past or later, shows its weekday name.
                if (DateUtils.isToday(tomorrow)) {
                    displayValue.append("Tomorrow, ")
                } else {
                    displayValue.append(WEEKDAY_DISPLAY_FORMATTER.format(onTime))
                    displayValue.append(", ")
                }
            }

            // Display the on time - and if it's on the hour show just the hour
            val displayCal = Calendar.getInstance()
            displayCal.time = onTime
            // Minute 0 picks the hour-only pattern, so 8:00 shows as "8pm" rather than "8:00pm".
            if (displayCal[Calendar.MINUTE] == 0) {
                displayValue.append(ON_HOUR_TIME_DISPLAY_FORMATTER.format(onTime).lowercase(Locale.ENGLISH))
            } else {
                displayValue.append(TIME_DISPLAY_FORMATTER.format(onTime).lowercase(Locale.ENGLISH))
            }
            if (displayValue.isNotEmpty()) {
                displayValue.append(" - ")
            }

            // The end time never gets a day prefix, so a slot crossing midnight shows only its end
            // clock time.
            displayCal.time = offTime
            if (displayCal[Calendar.MINUTE] == 0) {
                displayValue.append(ON_HOUR_TIME_DISPLAY_FORMATTER.format(offTime).lowercase(Locale.ENGLISH))
            } else {
                displayValue.append(TIME_DISPLAY_FORMATTER.format(offTime).lowercase(Locale.ENGLISH))
            }
            return displayValue.toString()
        }

    /**
     * Checks if this timeslot is currently playing relative to [now].
     */
    fun isPlayingNow(now: Date): Boolean {
        val start = this.onTime
        val end = this.offTime
        // Both bounds are exclusive: at exactly the start or end instant the programme is not
        // playing.
        return start != null && end != null && now.after(start) && now.before(end)
    }

    /**
     * Returns the percentage of the slot elapsed, truncated. It is 0 outside the slot or when
     * either time is missing; for example, 15 minutes into a 60-minute slot gives 25.
     */
    fun playedProgress(now: Date): Int {
        return this.run {
            val start = this.onTime ?: return@run 0
            val end = this.offTime ?: return@run 0
            if (now.before(start) || now.after(end)) {
                return@run 0
            }
            val playedMillis = now.millisBetween(start)
            val totalMillis = end.millisBetween(start)
            // Multiplying by 100 before dividing keeps whole-percent precision in integer
            // arithmetic.
            return@run (playedMillis * 100 / totalMillis).toInt()
        }
    }

    /**
     * Returns whole minutes left until offTime, rounded down, and 0 when offTime is missing or
     * past. For example, 150000 ms left gives 2.
     */
    fun remainingMinutes(now: Date): Int {
        val end = this.offTime ?: return 0
        val diffMillis = end.millisBetween(now)
        if (diffMillis < 0) return 0
        return (diffMillis / 60_000).toInt()
    }

    /**
     * inShort switches both ends between formatSmartTime and formatTime. Either time missing gives
     * null.
     */
    fun timeText(inShort: Boolean = false): String? {
        val start = this.onTime ?: return null
        val end = this.offTime ?: return null
        val timeText = if (inShort) {
            "${start.formatSmartTime()} - ${end.formatSmartTime()}"
        } else {
            "${start.formatTime()} - ${end.formatTime()}"
        }
        return timeText
    }
}
