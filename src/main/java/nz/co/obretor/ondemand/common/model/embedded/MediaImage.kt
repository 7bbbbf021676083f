package nz.co.obretor.ondemand.common.model.embedded

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * One of a video's or competition's images; type says its use ("cover", "tile", ...).
 */
class MediaImage : Serializable {
    @SerializedName("type")
    var type: String? = null

    @SerializedName("src")
    var src: String? = null
}
