package nz.co.obretor.ondemand.play.model.embedded

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Where an item's own page is: href is the page API address, link the app path (e.g. "/shows/x").
 */
class PageRef : Serializable {
    @SerializedName("href")
    var href: String? = null

    @SerializedName("link")
    var link: String? = null
}
