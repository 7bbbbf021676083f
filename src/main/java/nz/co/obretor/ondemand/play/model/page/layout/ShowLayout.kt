/*
 * Layout for the "showLayout" and "bigScreenShowHomeLayout" types. It keeps showHref from JSON and
 * resolves show by looking that key up in MediaDataService.shared on each read, giving null when
 * the item found is not a Show.
 */
package nz.co.obretor.ondemand.play.model.page.layout

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import nz.co.obretor.ondemand.play.model.embedded.Show
import nz.co.obretor.ondemand.play.model.utility.MediaDataService

open class ShowLayout : Layout {

    @SerializedName("showHref")
    private var showHref: String = ""

    /** The show of the page, from the page's embedded items. */
    val show: Show?
        get() = MediaDataService.shared.getMediaItem(showHref) as? Show

    constructor()

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(type)
    }

    companion object {

        @JvmField val CREATOR: Parcelable.Creator<ShowLayout> = object : Parcelable.Creator<ShowLayout> {
            override fun createFromParcel(source: Parcel): ShowLayout = ShowLayout(source)
            override fun newArray(size: Int): Array<ShowLayout?> = arrayOfNulls(size)
        }
    }

    /**
     * Only type is read back, so showHref keeps its default after a Parcel round trip.
     */
    constructor(parcel: Parcel) : this() {
        type = parcel.readString()
    }
}
