/*
 * Holds a channel's programme ids in order, plus the embedded items. On first use it turns the ids
 * into Programme objects, then finds the one playing at a given time.
 */
package nz.co.obretor.ondemand.common.model.embedded


import nz.co.obretor.ondemand.play.model.embedded.BaseMediaItem
import com.google.gson.annotations.SerializedName
import java.util.Date
import nz.co.obretor.ondemand.play.model.utility.MediaDataService

class ChannelSchedule : BaseMediaItem() {
    @SerializedName("_embedded")
    var embedded: Map<String, EmbeddedItem>? = null
        private set

    @SerializedName("programmes")
    var programOrder: List<String>? = null
        private set

    /**
     * This is lazy, so the lookup runs only once. Later changes to programOrder are not seen. An
     * id that does not resolve to a Programme becomes a null entry.
     */
    private val programmes: List<Programme?>? by lazy {
        programOrder?.map {
            MediaDataService.shared.getMediaItem(it) as? Programme
        }
    }

    fun getPlayingProgramme(now: Date): Programme? {
        if (programmes == null) {
            return null
        }

        // The first programme in list order that is playing wins, and null entries are skipped.
        for (programme in programmes!!) {
            if (programme != null && programme.isPlayingNow(now)) {
                return programme
            }
        }

        return null
    }

    /**
     * Get a programmes details by id or vanity url.
     *
     * @param programmeId An id or vanity url eg. /programmes/riptide
     *
     * @return a programme or null
     */
    fun getProgramme(programmeId: String?): Programme? {
        if (programmeId != null) {
            return MediaDataService.shared.getMediaItem(programmeId) as? Programme
        }

        return null
    }
}
