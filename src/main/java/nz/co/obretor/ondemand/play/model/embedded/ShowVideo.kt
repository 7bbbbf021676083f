/*
 * Models a video item decoded by Gson and derives display state from its raw fields. Expiry checks
 * compare offTime with the device clock, and publishing compares onTime with a server time the
 * caller passes in. Live status is read from publisherMetadata. Labels are built by putting video
 * fields into format strings. The linked show and playback item are looked up in
 * MediaDataService.shared from their href strings each time they are read, so they are null until
 * that service holds a matching item.
 */
package nz.co.obretor.ondemand.play.model.embedded


import nz.co.obretor.ondemand.common.model.embedded.Image
import com.google.gson.annotations.SerializedName
import java.util.Date
import kotlin.math.roundToInt
import app.datetime.DurationParser
import nz.co.obretor.ondemand.common.extensions.formatAsEpisodeDate
import nz.co.obretor.ondemand.common.dates.CalendarUtils
import nz.co.obretor.ondemand.common.model.Badge
import nz.co.obretor.ondemand.play.model.utility.MediaDataService

open class ShowVideo : BaseMediaItem() {
    @SerializedName("badge") var badge: Badge? = null
    @SerializedName("broadcastDateTime") var broadcastDate: Date? = null
    @SerializedName("labels") var labels: FormattedLabels? = null
    @SerializedName("episodeName") var episodeName: String? = null
    @SerializedName("episodeNumber") var episodeNumber: String? = null
    @SerializedName("image") var image: Image? = null
    @SerializedName("publisherMetadata") var publisherMetadata: PublisherMetadata? = null
    @SerializedName("onTime") var onTime: Date? = null
    @SerializedName("offTime") var offTime: Date? = null
    @SerializedName("seasonNumber") var seasonNumber: String? = null
    @SerializedName("warning") var warning: String? = null

    //links
    @SerializedName("showHref")
    var showHref: String? = null

    val isAvailableOnline: Boolean
        get() = subtype != "unavailable_online"

    /**
     * Null when showHref is null, or when the item found is missing or is not a Show.
     */
    val show: Show?
        get() {
            return showHref?.let {
                MediaDataService.shared.getMediaItem(it) as? Show
            }
        }

    @SerializedName("subType")
    var subtype: String = ""

    @SerializedName("hasCaptions")
    var hasCaptions: Boolean = false

    /**
     * Picks the later of broadcastDate and onTime when both are set, otherwise whichever one
     * exists, and null when both are missing.
     */
    val prePromotionStartTime: Date?
        get() {
            val broadcastDate = broadcastDate
            val onTime = onTime

            if (broadcastDate != null && onTime != null) {
                return if (onTime.after(broadcastDate)) onTime else broadcastDate
            }

            return broadcastDate ?: onTime
        }

    val isExpired: Boolean
        get() = offTime?.let { Date().after(it) } ?: false

    /**
     * True when CalendarUtils.daysBetween reports three or fewer days to offTime; with no offTime
     * the item never counts as expiring.
     */
    val isExpiringSoon: Boolean
        get() = offTime?.let { CalendarUtils.daysBetween(Date(), it) <= 3 } ?: false

    /**
     * onTime, when present, decides on its own, even if offTime has passed; only without onTime
     * does expiry by the device clock apply.
     */
    fun isPublished(serverTime: Date): Boolean {
        return if (onTime != null) CalendarUtils.isOnOrAfter(serverTime, onTime!!) else !isExpired
    }

    val isLive: Boolean
        get() = (publisherMetadata?.type == "live")

    val isDvrEnabled: Boolean
        get() = (publisherMetadata?.dvrEnabled ?: false)

    val isDVR: Boolean
        get() = ("dvr" == publisherMetadata?.state)

    val state: String?
        get() = publisherMetadata?.state

    val durationInSeconds: Int
        get() = duration?.let { DurationParser.parseDuration(it) } ?: 0

    /**
     * Needs publisherMetadata to be present and its type to be "live"; any other state, including
     * dvr, is not coming up.
     */
    val isComingUp: Boolean
        get() {
            publisherMetadata?.let {
                if (isLive) {
                    return (state == "prepromotion" || state == "coming up")
                }
            }

            return false
        }

    /**
     * Only the primary label falls back to the title; the secondary and tertiary labels fall back
     * to an empty string.
     */
    fun primaryLabel(): String? = formatLabel(labels?.primaryLabelFormat, title)

    fun secondaryLabel(): String? = formatLabel(labels?.secondaryLabelFormat, "")

    fun tertiaryLabel(): String? = formatLabel(labels?.tertiaryLabelFormat, "")

    fun hoursLeftToWatch(): Int? = offTime?.let { CalendarUtils.hoursBetween(Date(), it) }

    // Fills the ${video.*} placeholders; falls back when any placeholder stays unresolved
    private fun formatLabel(format: String?, fallback: String?): String? {
        if (format != null) {
            var label: String = format
            broadcastDate?.let { label = label.replace("\${video.broadcastDateTime}", it.formatAsEpisodeDate()) }
            onTime?.let { label = label.replace("\${video.publishedDateTime}", it.formatAsEpisodeDate()) }
            seasonNumber?.let { label = label.replace("\${video.seasonNumber}", it) }
            episodeNumber?.let { label = label.replace("\${video.episodeNumber}", it) }
            episodeName?.let { label = label.replace("\${video.episodeName}", it) }
            title?.let { label = label.replace("\${video.title}", it) }

            // Placeholders for null fields stay in the text, so "S${video.seasonNumber}
            // E${video.episodeNumber}" with no episodeNumber returns the fallback.
            if (label.indexOf("\${") == -1) {
                return label
            }
        }

        return fallback
    }

    @SerializedName("preferences")
    var preferences: EpisodePreferences? = null

    @SerializedName("playbackHref")
    var playbackHref: String? = null

    val playbackItem: PlaybackItem?
        get() {
            return playbackHref?.let {
                MediaDataService.shared.getMediaItem(it) as? PlaybackItem
            }
        }

    /**
     * Returns 0 without preferences, without a parsable lastPosition, or when the duration is
     * zero, which avoids dividing by zero.
     */
    val percentWatched: Int
        get() {
            preferences?.let {
                val duration = duration?.let { DurationParser.parseDuration(it) }
                val lastPosition = it.lastPosition?.let { lp -> DurationParser.parseDuration(lp) }

                if (duration != null && duration != 0 && lastPosition != null) {
                    // The ratio is capped at 100, and 90 or more rounds up to fully watched: a
                    // lastPosition of 45 over a duration of 50 gives 90, which returns 100, while
                    // 30 over 50 returns 60.
                    val percent = minOf(100, (lastPosition * 100f / duration).roundToInt())
                    if (percent >= 90) {
                        return 100
                    }
                    return percent
                }
            }

            return 0
        }

    /**
     * Identity is the id plus the exact runtime class, so a subclass instance with the same id is
     * never equal; hashCode uses only id, which keeps the two consistent.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as ShowVideo

        if (id != other.id) return false

        return true
    }

    override fun hashCode(): Int {
        return id.hashCode()
    }
}
