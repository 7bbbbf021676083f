/*
 * Schedule of a channel that lists programme hrefs in order and resolves them through
 * MediaDataService.shared. getPlayingProgramme scans the resolved programmes in that order for the
 * one playing at a given time.
 */
package nz.co.obretor.ondemand.play.model.embedded

import com.google.gson.annotations.SerializedName

import java.util.Date

import nz.co.obretor.ondemand.play.model.utility.MediaDataService

class ChannelSchedule : BaseMediaItem() {

    @SerializedName("_embedded")
    var embedded: Map<String, EmbeddedItem?>? = null
        private set

    @SerializedName("programmes")
    var programOrder: List<String>? = null
        private set

    fun getProgramme(programHref: String?): Programme? {
        var item: EmbeddedItem? = null
        if (programHref != null) {
            item = MediaDataService.shared.getMediaItem(programHref)
        }

        if (item is Programme) return item

        return null
    }

    /**
     * Resolved once, on first use, so later changes in the service are not seen. Hrefs that do not
     * resolve to a Programme become null entries, which keeps the order.
     */
    private val programmes: List<Programme?>? by lazy {
        programOrder?.map {
            val item = MediaDataService.shared.getMediaItem(it)
            if (item is Programme) return@map item
            else null
        }
    }

    /**
     * Returns the first programme, in programOrder order, whose isPlayingNow(now) is true; null
     * entries are skipped.
     */
    fun getPlayingProgramme(now: Date): Programme? {
        programmes?.forEach {
            if (it?.isPlayingNow(now) == true) return it
        }

        return null
    }
}
