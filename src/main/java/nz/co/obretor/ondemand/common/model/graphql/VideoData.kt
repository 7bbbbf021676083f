/*
 * Maps a general video record from Gson and derives flags, schedule answers and watch progress
 * from it. Badge drives isLatest, isLive and isComingUp, while type drives isExtra, isMovie and
 * isTrailer. The schedule windows are searched against a current time that callers may pass in,
 * and progress comes from duration strings parsed by DurationParser.
 */
package nz.co.obretor.ondemand.common.model.graphql

import app.datetime.DurationParser
import app.util2.DateFormatter
import com.google.gson.annotations.SerializedName
import text.StringUtils
import java.io.Serializable
import java.util.Date

/**
 * Represents video data.
 */
class VideoData : Serializable {

    @SerializedName("id")
    var id: String = ""

    @SerializedName("type")
    var type: String? = ""

    @SerializedName("badge")
    var badge: String? = null

    @SerializedName("primaryLabel")
    var primaryLabel: String? = null

    @SerializedName("secondaryLabel")
    var secondaryLabel: String? = null

    @SerializedName("warning")
    var warning: String? = null

    @SerializedName("season")
    var season: String? = null

    @SerializedName("episode")
    var episode: String? = null

    @SerializedName("captions")
    var captions: Boolean? = false

    @SerializedName("synopsis")
    var synopsis: String? = null

    @SerializedName("image")
    var image: String? = null

    @SerializedName("analytics")
    var analytics: AnalyticsData? = null

    @SerializedName("duration")
    var duration: Duration? = null

    @SerializedName("rating")
    var rating: RatingData? = null

    @SerializedName("playback")
    var playback: PlaybackData? = null

    @SerializedName("schedule")
    var schedule: VideoSchedule? = null

    /**
     * Finds the first window whose timeTo is after the given time and returns the hours until it
     * ends. Returns null when there are no windows or none ends later.
     */
    fun hoursLeftToWatch(currentDateTime: Date = Date()): Int? {
        val windows = schedule?.windows ?: return null

        return windows.find {
            it.timeTo?.after(currentDateTime) ?: false
        }?.let {
            // timeTo is non-null here because find matched only windows with a later timeTo.
            DateFormatter.hoursBetween(currentDateTime, it.timeTo!!)
        }
    }

    /**
     * Only when the badge is Coming Up, ignoring case, it returns the start of the first window
     * that begins after the given time and whose state is not exactly "expired". Otherwise it
     * returns null.
     */
    fun isComingUp(currentDateTime: Date = Date()): Date? {
        val badge = badge ?: return null
        if (!badge.equals("Coming Up", ignoreCase = true)) {
            return null
        }

        val windows = schedule?.windows ?: return null

        return windows.find {
            val dateFrom = it.timeFrom
                ?: return@find false
            dateFrom.after(currentDateTime) && it.state != "expired"
        }?.timeFrom
    }

    fun isExtra(): Boolean {
        return type?.let { StringUtils.equals(it, "Extra") } == true ||
            type?.let { StringUtils.equals(it, "PartialEpisode") } == true
    }

    /**
     * Reads badge, ignoring case; a null badge gives false.
     */
    fun isLatest(): Boolean {
        return badge?.equals("Latest", ignoreCase = true) ?: false
    }

    fun isLive(): Boolean {
        return badge?.equals("Live", ignoreCase = true) ?: false
    }

    fun isMovie(): Boolean {
        return type?.let { StringUtils.equals(it, "Movie") } == true
    }

    fun isTrailer(): Boolean {
        return type?.let { StringUtils.equals(it, "Trailer") } == true ||
            type?.let { StringUtils.equals(it, "Promo") } == true
    }

    fun isUsingLivePlayback(): Boolean {
        val state = playback?.live?.state
        return !(state == null || StringUtils.isBlank(state))
    }

    fun percentWatched(): Double {
        val total = totalDurationInSeconds() ?: 0
        val watched = watchedInSeconds() ?: 0

        return if (total > 0) watched * 100.0 / total else 0.0
    }

    fun totalDurationInSeconds(): Int? {
        return duration?.total?.let {
            DurationParser.parseDuration(it)
        }
    }

    /**
     * Extras and trailers always report zero seconds watched; otherwise it returns null when
     * duration or watched is missing.
     */
    fun watchedInSeconds(): Int? {
        if (isExtra() || isTrailer()) {
            return 0
        }

        return duration?.watched?.let {
            DurationParser.parseDuration(it)
        }
    }
}
