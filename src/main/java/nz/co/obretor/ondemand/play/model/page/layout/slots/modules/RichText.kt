package nz.co.obretor.ondemand.play.model.page.layout.slots.modules

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * A short text of a module, e.g. FeaturedFavourites' message when there are no favourites.
 */
class RichText : Serializable {
    @SerializedName("text")
    var text: String? = null
}
