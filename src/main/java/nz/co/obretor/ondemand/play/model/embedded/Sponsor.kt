package nz.co.obretor.ondemand.play.model.embedded

import com.google.gson.annotations.SerializedName
import java.io.Serializable
import nz.co.obretor.ondemand.common.model.embedded.Image

/**
 * A sponsor of a show; displayPosition says where its image goes (e.g. "LEFT_NAV").
 */
class Sponsor : Serializable {
    @SerializedName("image")
    var image: Image? = null

    @SerializedName("displayPosition")
    var displayPosition: String? = null
}
