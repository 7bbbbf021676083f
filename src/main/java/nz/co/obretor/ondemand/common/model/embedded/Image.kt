package nz.co.obretor.ondemand.common.model.embedded

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * An image of the content service: its address and, where known, its aspect ratio.
 */
class Image : Serializable {
    @SerializedName("src")
    var src: String? = null

    @SerializedName("aspectRatio")
    var aspectRatio: AspectRatio? = null

    /**
     * Either side may be missing; callers fall back to their own default then.
     */
    class AspectRatio : Serializable {
        @SerializedName("width")
        var width: Int? = null

        @SerializedName("height")
        var height: Int? = null
    }
}
