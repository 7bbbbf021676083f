package nz.co.obretor.ondemand.play.model.graphql

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/** A video's length and how much of it the profile watched, as ISO 8601 durations ("PT44M"). */
class Duration : Serializable {
    @SerializedName("total")
    var total: String? = null

    @SerializedName("watched")
    var watched: String? = null
}
