package nz.co.obretor.ondemand.play.model.page

import com.google.gson.annotations.SerializedName
import nz.co.obretor.ondemand.play.model.Advertising
import nz.co.obretor.ondemand.play.model.BaseAnalyticsModel
import nz.co.obretor.ondemand.play.model.embedded.EmbeddedEntity
import nz.co.obretor.ondemand.play.model.page.layout.Layout
import nz.co.obretor.ondemand.play.model.page.layout.slots.Slot
import java.lang.ref.WeakReference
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
    var embedded: Map<String, EmbeddedEntity> = mapOf()
        private set

    val heroSlot: Slot?
        get() = layout?.heroSlot

    val topSlot: Slot?
        get() = layout?.topSlot

    val mainSlot: Slot?
        get() = layout?.mainSlot

    val belowSlot: Slot?
        get() = layout?.belowSlot

    /**
     * Gives the layout, its slots and their modules weak references to their parents, so children
     * don't keep parents alive. Call it again after replacing layout. It does nothing when layout
     * is null.
     */
    fun linkModels() {
        val layout = layout ?: return
        layout.setParentReference(WeakReference(this))
        layout.slots?.values?.forEach { slot ->
            slot.setParentReference(WeakReference(layout))
            slot.modules.forEach { module ->
                module.setParentReference(WeakReference(slot))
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
