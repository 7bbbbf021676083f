/*
 * Serializable Gson base for media items. It holds the display fields shared by its subclasses:
 * title, images, flags, certification, duration, page reference and descriptions. formatHeroTitle
 * is open so subclasses can change the hero title, and update refreshes a few fields from another
 * item.
 */
package nz.co.obretor.ondemand.play.model.embedded


import nz.co.obretor.ondemand.common.model.embedded.Image
import com.google.gson.annotations.SerializedName
import nz.co.obretor.ondemand.common.model.embedded.EmbeddedItem

import java.io.Serializable

open class BaseMediaItem : EmbeddedItem(), Serializable {

    @SerializedName("title")
    var title: String? = null

    /** The title a hero or a wide tile shows. */
    open fun formatHeroTitle(): String? = title

    @SerializedName("available")
    var available: Boolean = true

    @SerializedName("audioDescriptioned")
    var audioDescriptioned: Boolean = false

    @SerializedName("certification")
    var certification: String? = null

    @SerializedName("duration")
    var duration: String? = null

    @SerializedName("coverImage")
    var coverImage: Image? = null

    @SerializedName("tileImage")
    var tileImage: Image? = null

    @SerializedName("logo")
    var logo: Image? = null

    @SerializedName("captioned")
    var captioned: Boolean = false

    @SerializedName("hd")
    var hd: Boolean = false

    @SerializedName("page")
    var page: PageRef? = null

    @SerializedName("synopsis")
    var synopsis: String? = null

    @SerializedName("searchDescription")
    var searchDescription: String? = null

    /**
     * Only title, synopsis, coverImage and tileImage are copied, including null values; flags,
     * certification, duration, page and logo keep their current values. The images are assigned as
     * references, not cloned.
     */
    fun update(item: BaseMediaItem) {
        title = item.title
        synopsis = item.synopsis
        coverImage = item.coverImage
        tileImage = item.tileImage
    }
}
