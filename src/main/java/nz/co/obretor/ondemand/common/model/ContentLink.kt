/*
 * A link to a piece of content that carries analytics, with a factory that turns a link into a
 * "more" link and a lookup that resolves href to a media item.
 */
package nz.co.obretor.ondemand.common.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable
import nz.co.obretor.ondemand.play.model.embedded.BaseMediaItem
import nz.co.obretor.ondemand.play.model.utility.MediaDataService

class ContentLink : BaseAnalyticsModel(), Serializable {

    @SerializedName("href")
    var href: String = ""

    @SerializedName("type")
    var type: String? = null

    @SerializedName("link")
    var link: String? = null

    @SerializedName("label")
    var label: String? = null

    companion object {
        const val TYPE_HUB = "homepage"
        const val TYPE_CONTENT = "content"
        const val TYPE_AD = "Ad"
        const val TYPE_MORE = ":Internal:More:"
        const val TYPE_SHOW = "show"

        /**
         * The new link has the same href, link, label and parent. Its analytics lists are the same
         * list objects, not copies, and its type is always TYPE_MORE.
         */
        fun createAsMore(contentLink: ContentLink): ContentLink {
            val newContentLink = ContentLink()
            newContentLink.type = ContentLink.TYPE_MORE
            newContentLink.href = contentLink.href
            newContentLink.link = contentLink.link
            newContentLink.label = contentLink.label
            newContentLink.analytics = contentLink.analytics
            newContentLink.analyticsV2 = contentLink.analyticsV2
            newContentLink.parent = contentLink.parent
            return newContentLink
        }
    }

    fun realize(): BaseMediaItem? {
        // Returns null when nothing is found for href. A non-null item that is not a BaseMediaItem
        // makes the cast throw.
        return MediaDataService.shared.getMediaItem(href) as BaseMediaItem?
    }
}
