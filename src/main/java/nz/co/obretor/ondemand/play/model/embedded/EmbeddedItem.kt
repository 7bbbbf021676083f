/*
 * Serializable base type holding the JSON-mapped id and type, both defaulting to empty strings.
 */
package nz.co.obretor.ondemand.play.model.embedded

import com.google.gson.annotations.SerializedName

import java.io.Serializable

open class EmbeddedItem : Serializable {
    @SerializedName("id")
    var id: String = ""

    @SerializedName("type")
    var type: String = ""
}
