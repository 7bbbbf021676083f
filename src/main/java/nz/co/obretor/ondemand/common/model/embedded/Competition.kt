package nz.co.obretor.ondemand.common.model.embedded


import nz.co.obretor.ondemand.play.model.embedded.BaseMediaItem
import com.google.gson.annotations.SerializedName
import nz.co.obretor.ondemand.play.model.utility.MediaDataService

class Competition : BaseMediaItem() {
    @SerializedName("images")
    var images: List<MediaImage>? = null
    @SerializedName("sportHref")
    var sportHref: String? = null

    /**
     * Get the details of the sport the competition belongs to
     *
     * @return the sport or null
     */
    val sport: Sport?
        get() {
            // Looked up on every read, not cached. Null when sportHref is null or the result is
            // not a Sport.
            return sportHref?.let {
                return@let MediaDataService.shared.getMediaItem(it) as? Sport
            }
        }
}
