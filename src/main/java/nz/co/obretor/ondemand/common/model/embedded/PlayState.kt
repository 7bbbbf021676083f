package nz.co.obretor.ondemand.common.model.embedded

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * The signed-in profile's watch progress: one VideoState per video it has started.
 */
class PlayState : Serializable {
    @SerializedName("videos")
    var videos: List<VideoState>? = null

    /**
     * How far one video was watched, as an ISO 8601 duration such as "PT12M30S".
     */
    class VideoState : Serializable {
        @SerializedName("videoId")
        var videoId: String? = null

        @SerializedName("durationWatched")
        var durationWatched: String? = null
    }
}
