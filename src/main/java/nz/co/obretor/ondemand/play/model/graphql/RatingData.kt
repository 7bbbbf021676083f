/*
 * Gson-mapped, serializable rating that turns its classification and advisory warnings into one
 * display string, or null when the classification is missing or live.
 */
package nz.co.obretor.ondemand.play.model.graphql

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class RatingData : Serializable {
    @SerializedName("classification")
    var classification: String? = null

    @SerializedName("advisoryWarnings")
    var advisoryWarnings: List<String>? = null


    /**
     * ratingString returns the clean rating and advisory warnings string
     * if available.
     */
    fun ratingString(): String? {
        // live content has no rating string
        if (classification?.equals("live", true) == true) {
            return null
        }

        return if (classification == null) {
            null
        } else if (classification?.equals("live", true) == true) {
            null
        } else {
            // Underscores are removed before trimming, and warnings are appended with no
            // separator: "R_16" with ["V","L"] gives "R16VL".
            val replace: String = this.classification?.replace("_", "") ?: ""

            return replace.trim() + (advisoryWarnings?.joinToString("") ?: "")
        }
    }
}
