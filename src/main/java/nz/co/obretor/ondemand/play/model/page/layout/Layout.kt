/*
 * Base for the page layout classes. Gson fills type and slots, and the hero, top, main and below
 * accessors each look up a fixed key in slots, returning null when that key is absent. Subclasses
 * supply the Parcel writing.
 */
package nz.co.obretor.ondemand.play.model.page.layout

import com.google.gson.annotations.SerializedName
import nz.co.obretor.ondemand.play.Parcelizable
import nz.co.obretor.ondemand.common.model.BaseAnalyticsModel
import nz.co.obretor.ondemand.play.model.page.layout.slots.Slot

/**
 * Page layout with its slots keyed by name ("hero", "top", "main", "below", ...).
 */
abstract class Layout: BaseAnalyticsModel, Parcelizable {

    @SerializedName("type")
    var type: String = ""

    @SerializedName("slots")
    open val slots: Map<String, Slot> = mapOf()

    protected constructor()

    val heroSlot: Slot?
        get() = slots["hero"]

    val topSlot: Slot?
        get() = slots["top"]

    val mainSlot: Slot?
        get() = slots["main"]

    val belowSlot: Slot?
        get() = slots["below"]
}
