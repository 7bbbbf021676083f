/*
 * Maps a sport video record from Gson and derives type flags, watch progress and a VideoData copy
 * from it. The type checks read the type field, and percentWatched combines totalDurationInSeconds
 * with watchedInSeconds, both of which parse duration strings through DurationParser. toVideoData
 * copies the shared fields across and builds the primary label with formatTitle.
 */
package nz.co.obretor.ondemand.common.model.graphql

import app.datetime.DurationParser
import app.util2.DelimitedJoiner
import com.google.gson.annotations.SerializedName
import nz.co.obretor.ondemand.play.model.graphql.AnalyticsData
import nz.co.obretor.ondemand.play.model.graphql.Duration
import nz.co.obretor.ondemand.play.model.graphql.PlaybackData
import nz.co.obretor.ondemand.play.model.graphql.RatingData
import nz.co.obretor.ondemand.play.model.graphql.VideoData
import nz.co.obretor.ondemand.play.model.graphql.VideoSchedule
import text.StringUtils
import java.io.Serializable

/**
 * Video data for sport content, convertible to [VideoData].
 */
class SportVideoData : Serializable {

    @SerializedName("id")
    var id: String = ""

    @SerializedName("type")
    var type: String? = ""

    @SerializedName("phase")
    var phase: String? = null

    @SerializedName("description")
    var description: String? = null

    @SerializedName("subtext")
    var subtext: String? = null

    @SerializedName("synopsis")
    var synopsis: String? = null

    @SerializedName("title")
    var title: String? = null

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

    @SerializedName("images")
    var images: List<SportVideoImageData>? = null

    @SerializedName("captions")
    var captions: Boolean? = false

    class SportVideoImageData : Serializable {
        @SerializedName("type")
        var type: String? = null

        @SerializedName("uri")
        var uri: String? = null
    }

    /**
     * Returns true for the type Extra or PartialEpisode. A null type gives null from the let,
     * which is not equal to true, so the result is false.
     */
    fun isExtra(): Boolean {
        return type?.let { StringUtils.equals(it, "Extra") } == true ||
            type?.let { StringUtils.equals(it, "PartialEpisode") } == true
    }

    private fun formatSubtitle(): String? {
        // todo: implement subtitle for VideoData
        return null
    }

    /**
     * Unlike VideoData, which reads badge, this reads type, ignoring case; a null type gives
     * false.
     */
    fun isLatest(): Boolean {
        return type?.equals("Latest", ignoreCase = true) ?: false
    }

    fun isLive(): Boolean {
        return type?.equals("Live", ignoreCase = true) ?: false
    }

    fun isMovie(): Boolean {
        return type?.let { StringUtils.equals(it, "Movie") } == true
    }

    fun isTrailer(): Boolean {
        return type?.let { StringUtils.equals(it, "Trailer") } == true ||
            type?.let { StringUtils.equals(it, "Promo") } == true
    }

    /**
     * True only when the live playback state exists and is not blank.
     */
    fun isUsingLivePlayback(): Boolean {
        val state = playback?.live?.state
        return !(state == null || StringUtils.isBlank(state))
    }

    /**
     * Missing durations count as 0, and a zero total returns 0.0 rather than dividing by zero. For
     * example, a total of 3600 and 900 watched give 25.0. The result is not clamped to 100.
     */
    fun percentWatched(): Double {
        val total = totalDurationInSeconds() ?: 0
        val watched = watchedInSeconds() ?: 0

        return if (total > 0 ) watched * 100.0 / total else 0.0
    }

    /**
     * Badge, warning, season and episode are cleared and captions is forced to false whatever this
     * object holds. The synopsis is taken from description, and the image is the uri of the first
     * image.
     */
    fun toVideoData(): VideoData {
        val videoData = VideoData()
        videoData.id = this.id
        videoData.type = this.type
        videoData.badge = null
        videoData.warning = null
        videoData.primaryLabel = this.formatTitle()
        videoData.secondaryLabel = this.formatSubtitle()
        videoData.season = null
        videoData.episode = null
        videoData.captions = false
        videoData.synopsis = this.description
        videoData.image = this.images?.firstOrNull()?.uri
        videoData.rating = this.rating
        videoData.schedule = this.schedule
        // Falls back to the playback duration when this record has none.
        videoData.duration = this.duration ?: this.playback?.duration
        videoData.playback = this.playback
        videoData.analytics = this.analytics

        return videoData
    }

    /**
     * Null when duration or its total is missing; otherwise it returns whatever DurationParser
     * returns.
     */
    fun totalDurationInSeconds(): Int? {
        return duration?.total?.let {
            DurationParser.parseDuration(it)
        }
    }

    fun watchedInSeconds(): Int? {
        // Extras and trailers always report zero seconds watched, so percentWatched gives 0.0 for
        // them.
        if (isExtra() || isTrailer()) {
            return 0
        }

        return duration?.watched?.let {
            DurationParser.parseDuration(it)
        }
    }

    /**
     * Title and phase are joined with ": ", and that result is joined with the description using "
     * - ". With title Final, phase Round 2 and description Highlights, this gives Final: Round 2 -
     * Highlights.
     */
    private fun formatTitle(): String {
        // When both title and phase are null or blank, the inner join is skipped and null is
        // passed to the outer join.
        val titleAndPhase: String? = if ((this.title == null || StringUtils.isBlank(this.title)) && (this.phase == null || StringUtils.isBlank(this.phase))) {
            null
        } else {
            DelimitedJoiner.joinWithSeparator(
                ": ",
                this.title?.trim(),
                this.phase?.trim())
        }

        return DelimitedJoiner.joinWithSeparator(
            " - ", titleAndPhase?.trim(), this.description?.trim())
    }

}
