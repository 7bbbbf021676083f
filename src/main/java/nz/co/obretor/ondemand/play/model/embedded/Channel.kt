/*
 * Channel media item. Its href fields are resolved through MediaDataService.shared into a detail,
 * the programme now playing, and a schedule. Each getter returns null when its href is missing or
 * when the item found is not of the expected type. It also derives names and ids from text:
 * channelName and vanityPath come from a Page url, the channel id from the item id, and the
 * schedule parameters from scheduleHref.
 */
package nz.co.obretor.ondemand.play.model.embedded

import android.net.Uri

import com.google.gson.annotations.SerializedName

import java.io.Serializable

import nz.co.obretor.ondemand.common.model.SocialLink
import nz.co.obretor.ondemand.play.model.page.Page
import nz.co.obretor.ondemand.play.model.utility.MediaDataService

class Channel : BaseMediaItem(), Serializable {

    @SerializedName("lightOnDarkLogoImage")
    var channelLogoOnDarkUrl: Image? = null

    @SerializedName("darkOnLightLogoImage")
    var channelLogoOnLightUrl: Image? = null

    @SerializedName("brandColour")
    var brandColor: String? = null

    @SerializedName("scheduleHref")
    var scheduleHref: String? = null

    @SerializedName("detailHref")
    var detailHref: String? = null

    @SerializedName("programmeNowPlayingHref")
    var programmeNowPlayingHref: String? = null

    @SerializedName("publisherMetadata")
    var publisherMetadata: PublisherMetadata? = null

    @SerializedName("socialListLabel")
    var socialListLabel: String? = null

    @SerializedName("socialList")
    var socialList: List<SocialLink>? = null

    var vanityPath: String? = null

    var channelName: String? = null

    fun setChannelName(page: Page) {
        vanityPath = page.url
        // A host is prefixed only so that the page url parses as a path. A url of "/channel/two"
        // gives channelName "two".
        val url = Uri.parse("https://api.example" + page.url)
        channelName = url.lastPathSegment
    }

    /**
     * getProgrammeNowPlaying and getSchedule follow the same steps: look up the href, then
     * type-check the result.
     */
    fun getChannelDetail(): ChannelDetail? {
        val href = detailHref
        var item: EmbeddedItem? = null
        if (href != null) {
            item = MediaDataService.shared.getMediaItem(href)
        }

        if (item is ChannelDetail) return item

        return null
    }

    fun getProgrammeNowPlaying(): Programme? {
        val href = programmeNowPlayingHref
        var item: EmbeddedItem? = null
        if (href != null) {
            item = MediaDataService.shared.getMediaItem(href)
        }

        if (item is Programme) return item

        return null
    }

    fun getSchedule(): ChannelSchedule? {
        val href = scheduleHref
        var item: EmbeddedItem? = null
        if (href != null) {
            item = MediaDataService.shared.getMediaItem(href)
        }

        if (item is ChannelSchedule) return item

        return null
    }

    fun getChannelId(): String {
        // Keeps the text after the first "/", so "channel/123" gives "123". An id without "/"
        // gives indexOf -1, start 0, and the whole id.
        return id.substring(id.indexOf("/") + 1)
    }

    /**
     * Throws IllegalStateException when scheduleHref is null.
     */
    fun getScheduleParams(): ChannelScheduleParams {
        val href = scheduleHref
        checkNotNull(href) { "Expecting a scheduleHref, but none was available" }

        // The href is expected to look like ".../channels/abc/schedule?date=d1", which gives
        // channel "abc" and date "d1", the rest of the href after "?date=".
        val channelParamStart = href.indexOf("channels/") + "channels/".length
        val channelParamEnd = href.indexOf("/schedule")
        val channel = href.substring(channelParamStart, channelParamEnd)

        val dateParamStart = href.indexOf("?date=") + "?date=".length
        val date = href.substring(dateParamStart)

        return ChannelScheduleParams(channel, date)
    }
}
