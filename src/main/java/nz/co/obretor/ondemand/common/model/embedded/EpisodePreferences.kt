/*
 * Stores a saved playback position as text and a completion flag. The seconds getter parses the
 * position with DurationParser and gives 0 when no position is set.
 */
package nz.co.obretor.ondemand.common.model.embedded

import com.google.gson.annotations.SerializedName
import app.datetime.DurationParser
import java.io.Serializable

class EpisodePreferences : Serializable {
    @SerializedName("lastPosition")
    var lastPosition: String? = null

    @SerializedName("complete")
    var complete: Boolean = false

    fun getLastPositionInSeconds(): Int {
        return lastPosition?.let {
            DurationParser.parseDuration(it)
        } ?: 0
    }
}
