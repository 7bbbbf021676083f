package nz.co.obretor.ondemand.play.model.graphql

import com.google.gson.annotations.SerializedName

import java.io.Serializable
import java.util.Date

import app.datetime.DurationParser
import nz.co.obretor.ondemand.common.dates.CalendarUtils

class VideoData : Serializable {
    @SerializedName("id")
    var id: String = ""

    @SerializedName("type")
    var type: String? = ""

    @SerializedName("image")
    var image: String? = null

    @SerializedName("synopsis")
    var synopsis: String? = null

    @SerializedName("primaryLabel")
    var primaryLabel: String? = null

    @SerializedName("secondaryLabel")
    var secondaryLabel: String? = null

    @SerializedName("badge")
    var badge: String? = null

    @SerializedName("season")
    var season: String? = null

    @SerializedName("episode")
    var episode: String? = null

    @SerializedName("warning")
    var warning: String? = null

    /**
     * Nullable despite the false default, so callers must handle null.
     */
    @SerializedName("captions")
    var captions: Boolean? = false

    @SerializedName("schedule")
    var schedule: VideoSchedule? = null

    @SerializedName("duration")
    var duration: Duration? = null

    @SerializedName("rating")
    var rating: RatingData? = null

    @SerializedName("playback")
    var playback: PlaybackData? = null

    @SerializedName("analytics")
    var analytics: AnalyticsData? = null

    /**
     * This is a substring match ignoring case, so any badge containing "Live" counts.
     */
    val isLive: Boolean
        get() = badge?.contains("Live", ignoreCase = true) ?: false

    /**
     * is Latest badge
     */
    val isLatest: Boolean
        get() = badge?.contains("Latest", ignoreCase = true) ?: false

    /**
     * Is Movie
     */
    val isMovie: Boolean
        get() = type?.equals(other = "Movie", ignoreCase = true) ?: false

    /**
     * Is Extra
     */
    val isExtra: Boolean
        get() = type?.equals("Extra", true) ?: false || type?.equals(
            "PartialEpisode",
            true
        ) ?: false

    /**
     * Is Trailer
     */
    val isTrailer: Boolean
        get() = type?.equals(
            other = "Trailer",
            ignoreCase = true
        ) ?: false || type?.equals("Promo", true) ?: false
    /**
     * isUsingLivePlayback returns true if the playback has a non-blank
     * live state.
     */
    val isUsingLivePlayback: Boolean
        get() = !playback?.live?.state.isNullOrBlank()

    /**
     * Returns the number of hours left to watch the current video, counted
     * to the end of the first schedule window that ends after currentDateTime.
     */
    fun hoursLeftToWatch(currentDateTime: Date = Date()): Int? {
        // With no schedule or no windows there is no viewing deadline.
        if (schedule?.windows.isNullOrEmpty()) {
            return null
        }

        // return the timeTo for the first window that ends after the given
        // time, otherwise fallback to null
        val endTime =
            schedule?.windows?.firstOrNull { it.timeTo?.after(currentDateTime) == true }?.timeTo
        return if (endTime == null) null else CalendarUtils.hoursBetween(currentDateTime, endTime)
    }

    /**
     * isComingUp returns a date if the video's badge indicates 'coming up'
     * or null if not available. Returns the start date of the first window
     * that starts after currentDateTime and is not 'expired'.
     */
    fun isComingUp(currentDateTime: Date = Date()): Date? {
        // The badge match ignores case, but the window state must equal "expired" exactly to be
        // skipped.
        if (!badge.isNullOrBlank() && badge?.contains("Coming Up", true) == true) {
            val timeFrom = schedule?.windows?.firstOrNull {
                (it.timeFrom?.after(currentDateTime) == true) && (it.state != "expired")
            }?.timeFrom
            return timeFrom
        }
        return null
    }

    fun totalDurationInSeconds(): Int? {
        // This is null when duration or its total is absent.
        return duration?.total?.let { DurationParser.parseDuration(it) }
    }

    fun watchedInSeconds(): Int? {
        // Extras, partial episodes, trailers and promos always report zero watched, so their
        // percentWatched is 0.0.
        if (isExtra || isTrailer) {
            return 0
        }
        return duration?.watched?.let { DurationParser.parseDuration(it) }
    }

    /**
     * percentWatched returns the percentage that the video watched.
     */
    fun percentWatched(): Double {
        val total = totalDurationInSeconds() ?: 0
        val watched = watchedInSeconds() ?: 0
        // A zero or missing total gives 0.0 instead of dividing by zero. For example, 900 of 3600
        // seconds gives 25.0. The result is not clamped, so watched above total exceeds 100.
        return if (total > 0) watched.toDouble() * 100 / total.toDouble() else 0.0
    }
}
