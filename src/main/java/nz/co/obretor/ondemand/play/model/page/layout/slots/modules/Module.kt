/*
 * Base model for every kind of page row, filled by Gson. It holds the row's content links and the
 * entities embedded with them. The tile-layout checks compare the raw layout string against fixed
 * names. findEarliestDate resolves each item and, for those that turn out to be a Channel, takes
 * the earliest start time of the programme now playing. getContentLink returns null here, and
 * subclasses may override it.
 */
package nz.co.obretor.ondemand.play.model.page.layout.slots.modules

import com.google.gson.annotations.SerializedName
import java.util.Date
import nz.co.obretor.ondemand.common.model.Badge
import nz.co.obretor.ondemand.common.model.BaseAnalyticsModel
import nz.co.obretor.ondemand.common.model.ContentLink
import nz.co.obretor.ondemand.common.model.embedded.Channel
import nz.co.obretor.ondemand.common.model.embedded.EmbeddedItem

open class Module : BaseAnalyticsModel() {
    @SerializedName("type")
    val type: String? = null

    @SerializedName("title")
    var title: String? = null

    /** How the row lays its tiles out ("circular", "portrait", "fullWidthMedium", ...). */
    @SerializedName("tileLayout")
    val tileLayout: String? = null

    @SerializedName("nextPage")
    var nextPage: String? = null

    /**
     * Not annotated, so Gson maps it by its own field name, "position".
     */
    var position: Int? = null

    @SerializedName("id")
    val id = ""

    @SerializedName("items")
    var items: MutableList<ContentLink> = mutableListOf()

    @SerializedName("suppresedBadges")
    val suppressedBadges: List<Badge> = emptyList()

    @SerializedName("_embedded")
    val embedded: Map<String, EmbeddedItem> = emptyMap()

    fun hasCircularTiles(): Boolean = tileLayout == "circular"

    fun hasMovieTiles(): Boolean = tileLayout == "portrait"

    fun hasFullWidthMediumOrLargeTiles(): Boolean = tileLayout == "fullWidthMedium" || tileLayout == "fullWidthLarge"

    open fun getContentLink(): ContentLink? {
        return null
    }

    fun findEarliestDate(): Date? {
        var result: Date? = null

        items.forEach {
            // Items that do not realize to a Channel are skipped.
            val channel = it.realize() as? Channel
            channel?.let {
                val date = channel.programmeNowPlaying?.onTime
                // Only a strictly earlier date replaces the result, so channel start times 20:00
                // and 19:30 give 19:30. The result is null when no channel has a programme now
                // playing.
                if (date != null && (result == null || result?.after(date) == true)) {
                    result = date
                }
            }
        }

        return result
    }
}
