/*
 * Describes an EPG channel whose Channel is looked up in MediaDataService.shared by channelHref on
 * first access. The page link, logo, brand colour and live stream URL are each read from that
 * Channel once and cached. Because lazy keeps the first result, even null, reading these before
 * the media item exists leaves them null.
 */
package nz.co.obretor.ondemand.play.model

import com.google.gson.annotations.SerializedName
import nz.co.obretor.ondemand.common.model.BaseModel
import nz.co.obretor.ondemand.common.model.embedded.Channel
import nz.co.obretor.ondemand.common.model.embedded.EmbeddedItem
import nz.co.obretor.ondemand.play.model.utility.MediaDataService

/**
 * Represents metadata related to channels
 */
class EpgChannel : BaseModel {
    @SerializedName("channelHref")
    var channelHref: String? = null
        private set
    val channel: Channel? by lazy {
        // A missing item or one that is not a Channel gives null.
        MediaDataService.shared.getMediaItem(channelHref) as? Channel
    }
    @SerializedName("type")
    var type: String? = null
        private set
    @SerializedName("_embedded")
    var embedded: Map<String, EmbeddedItem>? = null
        private set

    val pageHref: String? by lazy {
        this.channel?.page?.href
    }

    val logoURL: String? by lazy {
        this.channel?.channelLogoOnLightUrl?.src
    }

    val brandColor: String? by lazy {
        this.channel?.brandColor
    }

    val streamUrl: String? by lazy {
        this.channel?.publisherMetadata?.liveStreamUrl
    }
}
