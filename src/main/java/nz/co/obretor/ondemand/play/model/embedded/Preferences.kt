package nz.co.obretor.ondemand.play.model.embedded

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * The signed-in profile's preferences for a show.
 */
class Preferences : Serializable {
    @SerializedName("isFavourite")
    var isFavourite: Boolean = false
}
