package nz.co.obretor.ondemand.common.model.embedded

/**
 * A news video (embedded type "newsVideo").
 */
class NewsVideo : BaseVideo() {
    /** The video's own id, which watch progress is kept under. */
    @com.google.gson.annotations.SerializedName("videoId")
    var videoId: String? = null
}
