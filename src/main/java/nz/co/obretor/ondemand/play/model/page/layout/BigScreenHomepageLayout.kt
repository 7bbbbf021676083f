/*
 * Layout chosen for the "bigScreenHomepageLayout" type. Gson fills its type and slots, but
 * writeToParcel writes only the type string and the Parcel constructor reads only that back, so
 * slots are lost across a Parcel round trip.
 */
package nz.co.obretor.ondemand.play.model.page.layout

import android.os.Parcel
import android.os.Parcelable

class BigScreenHomepageLayout : Layout {
    constructor()

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(type)
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<BigScreenHomepageLayout> = object : Parcelable.Creator<BigScreenHomepageLayout> {
            override fun createFromParcel(source: Parcel): BigScreenHomepageLayout = BigScreenHomepageLayout(source)
            override fun newArray(size: Int): Array<BigScreenHomepageLayout?> = arrayOfNulls(size)
        }
    }

    constructor(parcel: Parcel): this() {
        type = parcel.readString()
    }
}
