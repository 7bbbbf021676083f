/*
 * Exposes a layout's category by looking categoryHref up in the shared MediaDataService, returning
 * the item only when it is a CategoryItem. Parcelling carries just the inherited type string, so
 * categoryHref and categoryType come back at their defaults after a parcel round trip.
 */
package nz.co.obretor.ondemand.play.model.page.layout

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import nz.co.obretor.ondemand.play.model.mediaitems.CategoryItem
import nz.co.obretor.ondemand.play.model.utility.MediaDataService

open class CategoryLayout : Layout {

    @SerializedName("categoryHref")
    var categoryHref = ""

    /** The kind of hub ("Sport | ...") whose name the hero shows over the title; blank for plain categories. */
    @SerializedName("categoryType")
    val categoryType: String? = null

    val category: CategoryItem?
        get() {
            val entry = MediaDataService.shared.getMediaItem(categoryHref)
            // An unknown href and an entry of another kind both give null.
            return if ((entry == null) || (entry !is CategoryItem)) {
                null
            } else {
                entry
            }
        }

    constructor()

    constructor(parcel: Parcel) {
        // A null string read from the parcel becomes an empty type.
        type = parcel.readString() ?: ""
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(type)
    }

    companion object {

        @JvmField
        val CREATOR = object : Parcelable.Creator<CategoryLayout> {
            override fun createFromParcel(source: Parcel): CategoryLayout {
                return CategoryLayout(source)
            }

            override fun newArray(size: Int): Array<CategoryLayout?> {
                return arrayOfNulls(size)
            }
        }
    }
}
