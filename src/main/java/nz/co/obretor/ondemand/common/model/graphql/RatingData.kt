/*
 * Builds a display rating code from the classification and advisory warnings, and gives no code
 * for live content.
 */
package nz.co.obretor.ondemand.common.model.graphql

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class RatingData : Serializable {

    @SerializedName("classification")
    var classification: String? = null

    @SerializedName("advisoryWarnings")
    var advisoryWarnings: List<String>? = null

    @Suppress("LocalVariableName")
    fun ratingString(): String? {
        // A classification of "live" in any case, or a null classification, yields null.
        return if (classification?.let { it.equals("live", ignoreCase = true) } == true) {
            null
        } else {
            classification?.let { _classification ->
                if (_classification.equals("live", ignoreCase = true)) {
                    null
                } else {
                    // Strip out underscores and white space for a classification code eg. M_16 = M16
                    val stripClassification =
                        _classification.replace("_", "").trim().plus(
                            advisoryWarnings?.joinToString("").orEmpty()
                        )

                    stripClassification
                }
            }
        }
    }
}
