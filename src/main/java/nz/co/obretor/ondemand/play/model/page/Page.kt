package nz.co.obretor.ondemand.play.model.page

import com.google.gson.annotations.SerializedName
import nz.co.obretor.ondemand.common.model.Advertising
import nz.co.obretor.ondemand.common.model.BaseAnalyticsModel
import nz.co.obretor.ondemand.common.model.embedded.EmbeddedItem
import nz.co.obretor.ondemand.play.model.embedded.BrightcovePlaybackItem
import nz.co.obretor.ondemand.play.model.page.layout.Layout
import nz.co.obretor.ondemand.play.model.page.layout.slots.Slot
import java.util.Date

open class Page : BaseAnalyticsModel() {
    @SerializedName("layout")
    var layout: Layout? = null

    @SerializedName("advertising")
    var advertising: Advertising? = null
        private set

    @SerializedName("id")
    var pageId: String = ""

    @SerializedName("type")
    var pageType: String = ""

    @SerializedName("url")
    var pageUrl: String = ""

    @SerializedName("title")
    var pageTitle: String = ""

    @SerializedName("_embedded")
    var embedded: Map<String, EmbeddedItem> = mapOf()
        private set

    val heroSlot: Slot?
        get() = layout?.heroSlot

    val topSlot: Slot?
        get() = layout?.topSlot

    val mainSlot: Slot?
        get() = layout?.mainSlot

    val belowSlot: Slot?
        get() = layout?.belowSlot

    /** The hero, top, main and below slots, in that order (null where the layout has none). */
    /** The player page's Brightcove playback item. */
    fun findBrightcovePlaybackItem(): BrightcovePlaybackItem? = embedded.values.filterIsInstance<BrightcovePlaybackItem>().firstOrNull()

    fun slots(): List<Slot?> = listOf(heroSlot, topSlot, mainSlot, belowSlot)

    /**
     * Links the layout, its slots and their modules to their parents (BaseAnalyticsModel.parent).
     * Call it again after replacing layout. It does nothing when layout
     * is null.
     */
    fun linkModels() {
        val layout = layout ?: return
        layout.parent = this
        layout.slots?.values?.forEach { slot ->
            slot.parent = layout
            slot.modules.forEach { module ->
                module.parent = slot
            }
        }
    }

    /**
     * Keeps the earliest of the slots' findEarliestDate() values. Slots without a date are
     * skipped, and the result is null when no slot has one.
     */
    val latestDate: Date?
        get() {
            var latest: Date? = null
            layout?.slots?.values?.forEach { slot ->
                val currentDate = slot.findEarliestDate()
                if (currentDate != null && (latest == null || latest!!.after(currentDate))) {
                    latest = currentDate
                }
            }

            return latest
        }
}
