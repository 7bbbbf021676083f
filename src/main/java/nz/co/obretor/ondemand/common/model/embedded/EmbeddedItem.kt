package nz.co.obretor.ondemand.common.model.embedded

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * A base for embedded items, where id and type start as empty strings.
 */
open class EmbeddedItem : Serializable {
    @SerializedName("id") var id: String = ""

    @SerializedName("type") var type: String = ""
}
