package nz.co.obretor.ondemand.common.model.embedded

import com.google.gson.annotations.SerializedName
import java.util.Date
import nz.co.obretor.ondemand.play.model.embedded.BaseMediaItem

/**
 * What news and sport videos share: the media to play, images, short title, description and
 * publish time.
 */
open class BaseVideo : BaseMediaItem() {
    /** The video's own address in the content service. */
    @SerializedName("href")
    var href: String? = null

    @SerializedName("media")
    var media: VideoMedia? = null

    @SerializedName("images")
    var images: List<MediaImage>? = null

    @SerializedName("shortTitle")
    var shortTitle: String? = null

    @SerializedName("description")
    var description: String? = null

    @SerializedName("onTime")
    var onTime: Date? = null

    @SerializedName("videoType")
    var videoType: String? = null

    /** The story line after the headline. */
    @SerializedName("details")
    var details: String? = null

    /** When the video stops being available. */
    @SerializedName("offTime")
    var offTime: Date? = null
}
