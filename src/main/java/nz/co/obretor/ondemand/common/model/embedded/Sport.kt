package nz.co.obretor.ondemand.common.model.embedded

import nz.co.obretor.ondemand.play.model.embedded.BaseMediaItem

/**
 * An embedded item of the content service ("sport"): its images besides the BaseMediaItem fields.
 */
class Sport : BaseMediaItem() {
    @com.google.gson.annotations.SerializedName("images")
    var images: List<MediaImage>? = null
}
