package nz.co.obretor.ondemand.play.model.embedded

import com.google.gson.annotations.SerializedName
import nz.co.obretor.ondemand.common.model.BaseModel

/**
 * A playback source. Its id may be a Brightcove uri that looks like
 *
 * brightcove://<accountId>/default/<videoId>
 *
 * from which accountId, playerId and videoId are parsed on first access.
 * Any of them may be null, so check for nulls on those properties before using them.
 */
class PlaybackItemSource: BaseModel {
    @SerializedName("src")
    var source: String? = null
        private set

    @SerializedName("mediaType")
    var mediaType: MediaType? = null
        private set

    @SerializedName("id")
    private var itemId: String? = null

    /**
     * parseBrightcoveId fills all three ids in one pass. A getter re-parses on every access while
     * its own field stays null, for example videoId when the id has only two segments.
     */
    var accountId: String? = null
        private set
        get() {
            if (field == null) {
                // Parse out brightcove metadata
                parseBrightcoveId()
            }
            return field
        }

    var playerId: String? = null
        private set
        get() {
            if (field == null) {
                // Parse out brightcove metadata
                parseBrightcoveId()
            }
            return field
        }

    var videoId: String? = null
        private set
        get() {
            if (field == null) {
                // Parse out brightcove metadata
                parseBrightcoveId()
            }
            return field
        }

    private fun parseBrightcoveId() {
        /* Parse brightcove id if exists
           Sample url brightcove://<accountId>/default/<videoId>
           Should return
               accountId = <accountId>
               playerId = default
               videoId = <videoId>
         */
        val parts = itemId?.replace("^brightcove://".toRegex(), "")?.split("/".toRegex())?.dropLastWhile { it.isEmpty() }?.toTypedArray()
        if (parts?.isNotEmpty() == true) {
            accountId = parts[0]
            if (parts.size > 1) {
                playerId = parts[1]
            }
            if (parts.size > 2) {
                videoId = parts[2]
            }
        }
    }
}
