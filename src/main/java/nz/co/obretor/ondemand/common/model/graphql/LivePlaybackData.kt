/*
 * Gson-mapped live playback state with its URL and DVR flag; the derived flags compare the state
 * string without regard to case.
 */
package nz.co.obretor.ondemand.common.model.graphql

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class LivePlaybackData : Serializable {

    @SerializedName("state")
    var state: String? = null

    @SerializedName("dvrEnabled")
    var dvrEnabled: Boolean = false

    @SerializedName("url")
    var liveUrl: String? = null

    val isExpired: Boolean
        get() = (state ?: "").equals("expired", ignoreCase = true)

    /**
     * Both "upcoming" and "prepromotion" count as coming up; a null state makes this and both
     * other flags false.
     */
    val isComingUp: Boolean
        get() = (state != null && state.equals("upcoming", ignoreCase = true)) ||
            (state != null && state.equals("prepromotion", ignoreCase = true))

    val isDVR:Boolean
        get() = state != null && state.equals("dvr", ignoreCase = true)
}
