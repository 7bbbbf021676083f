/*
 * Builds the playback URL for a live channel stream and, when dynamic ad insertion is turned on,
 * adds a query string of ad parameters to it. The channel is looked up from href, and the ad
 * settings come from dynamicAdIngestConfig.
 */
package nz.co.obretor.ondemand.common.model


import nz.co.obretor.ondemand.play.model.VideoPlayer
import nz.co.obretor.ondemand.play.model.DynamicAdIngestConfig
import com.welveza.core4.extensions.isNotNullOrBlank
import com.google.gson.annotations.SerializedName
import java.net.URLEncoder
import nz.co.obretor.ondemand.common.model.embedded.Channel
import nz.co.obretor.ondemand.common.model.embedded.VideoPlayback
import nz.co.obretor.ondemand.play.model.utility.MediaDataService

class ChannelVideoPlayer : VideoPlayer() {

    @SerializedName("dynamicAdIngestConfig")
    var dynamicAdIngestConfig: DynamicAdIngestConfig? = null

    /**
     * Returns null when ads are off or when the channel or config is missing. additionalCustParams
     * is appended right after the encoded custom params with no encoding of its own.
     */
    fun buildLiveStreamDaiParams(ppid: String, additionalCustParams: String): String? {
        if (!isDynamicAdsEnabled()) return null
        return getChannel()?.let { c ->
            dynamicAdIngestConfig?.let { d ->
                val pageUrl = (c.vanityPath ?: "/").let {
                    // URLEncoder leaves '-' and '_' as they are, so they are escaped by hand. A
                    // null vanityPath becomes "/".
                    URLEncoder.encode("https://api.example" + it, "utf-8").replace("-", "%2D").replace("_", "%5F").replace(" ", "%20")
                }
                val slotName = URLEncoder.encode(d.slotName, "utf-8").replace("-", "%2D").replace("_", "%5F").replace(" ", "%20")
                "?ads.slotName=${slotName}&ads.ppid=${ppid}&ads.pageUrl=${pageUrl}&ads.custParams=${d.encodedCustParams}${additionalCustParams}"
            }
        }
    }

    fun buildLiveStreamUrl(ppid: String, additionalCustParams: String, playbackData: VideoPlayback?): String? {
        // The trimmed DASH URL is used first. Ad params are added only for a DAI stream. If there
        // is no DASH URL, the channel's publisher live stream URL is used instead, and it gets ad
        // params when it is not blank and ads are enabled.
        return playbackData?.streaming?.get("dash")?.url?.trim()?.let {
            if(playbackData.isDaiStream) it + (buildLiveStreamDaiParams(ppid, additionalCustParams) ?: "") else it
        } ?: getChannel()?.publisherMetadata?.liveStreamUrl?.let {
            if(it.isNotNullOrBlank() && isDynamicAdsEnabled()) it + (buildLiveStreamDaiParams(ppid, additionalCustParams) ?: "") else it
        }
    }

    /**
     * Returns null when the item for href is not a Channel.
     */
    fun getChannel(): Channel? =
            MediaDataService.shared.getMediaItem(href) as? Channel

    fun isDynamicAdsEnabled() =
            dynamicAdIngestConfig?.enableDynamicAds ?: false

}
