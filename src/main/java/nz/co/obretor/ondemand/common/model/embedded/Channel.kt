/*
 * Describes a channel that Gson fills from JSON, with logos, social links, brand colour and
 * several href strings. The channelDetail, programmeNowPlaying and schedule getters look up their
 * href through MediaDataService.shared on every read. Each returns null when the href is null or
 * the item found is not the expected type. channelId and scheduleParams are worked out from the id
 * and the schedule href, and setChannelName fills the two page-derived fields.
 */
package nz.co.obretor.ondemand.common.model.embedded



import nz.co.obretor.ondemand.play.model.embedded.PublisherMetadata
import nz.co.obretor.ondemand.play.model.embedded.BaseMediaItem
import android.net.Uri
import com.google.gson.annotations.SerializedName
import java.io.Serializable
import nz.co.obretor.ondemand.common.model.SocialLink
import nz.co.obretor.ondemand.play.model.page.Page
import nz.co.obretor.ondemand.play.model.utility.MediaDataService

data class Channel(
    @SerializedName("publisherMetadata") var publisherMetadata: PublisherMetadata? = null,
    @SerializedName("lightOnDarkLogoImage") var channelLogoOnDarkUrl: Image? = null,
    @SerializedName("darkOnLightLogoImage") var channelLogoOnLightUrl: Image? = null,
    @SerializedName("socialListLabel") var socialListLabel: String? = null,
    @SerializedName("socialList") var socialList: List<SocialLink>? = null,
    @SerializedName("detailHref") var detailHref: String? = null,
    @SerializedName("programmeNowPlayingHref") var programmeNowPlayingHref: String? = null,
    @SerializedName("scheduleHref") var scheduleHref: String? = null,
    @SerializedName("brandColour") var brandColor: String? = null,
    @SerializedName("playbackHref") var playbackHref: String? = null
) : BaseMediaItem(), Serializable {
    /**
     * Stays null until setChannelName is called, because Gson does not fill it.
     */
    var channelName: String? = null

    var vanityPath: String? = null

    /**
     * This value is not stored, so each read repeats the lookup.
     */
    val channelDetail: ChannelDetail?
        get() {
            return detailHref?.let {
                return@let MediaDataService.shared.getMediaItem(it) as? ChannelDetail
            }
        }

    val channelId: String
        get() {
            // extract channel id from id eg. /channels/tvnz-1 returns tvnz-1
            val startIndex = id.lastIndexOf("/") + 1
            // If the id has no slash, lastIndexOf gives -1, the start index is 0, and the whole id
            // is returned.
            return id.substring(startIndex)
        }

    val programmeNowPlaying: Programme?
        get() {
            return programmeNowPlayingHref?.let {
                return@let MediaDataService.shared.getMediaItem(it) as? Programme
            }
        }

    val schedule: ChannelSchedule?
        get() {
            return scheduleHref?.let {
                return@let MediaDataService.shared.getMediaItem(it) as? ChannelSchedule
            }
        }

    val scheduleParams: ChannelScheduleParams
        get() {
            // If scheduleHref is null, check throws IllegalStateException before any parsing.
            check(scheduleHref != null) { "Expecting a scheduleHref, but none was available" }

            // extract the channel id and date from the schedule href
            val channelId = scheduleHref!!.substring(
                scheduleHref!!.indexOf("channels/") + "channels/".length,
                scheduleHref!!.indexOf("/schedule")
            )
            // The href must hold "channels/", then "/schedule", then "?date=". For example,
            // "/channels/tvnz-1/schedule?date=D" gives the channel id "tvnz-1" and the date "D".
            val date = scheduleHref!!.substring(
                scheduleHref!!.indexOf("?date=") + "?date=".length
            )
            return ChannelScheduleParams(channelId, date)
        }

    fun setChannelName(page: Page) {
        vanityPath = page.pageUrl
        // The page URL is put after a fixed host so Uri can parse it as a path, and its last path
        // segment becomes the channel name.
        val uri: Uri = Uri.parse("https://apis.example" + page.pageUrl)
        channelName = uri.lastPathSegment
    }
}
