package nz.co.obretor.ondemand.common.model.embedded

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * The media type of a playback source, e.g. type "application" with subtype "dash+xml" or
 * "x-mpegURL".
 */
class MediaType : Serializable {
    @SerializedName("type")
    var type: String? = null

    @SerializedName("subtype")
    var subtype: String? = null
}
