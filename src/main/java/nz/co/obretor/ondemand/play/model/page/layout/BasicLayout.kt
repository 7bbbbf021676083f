/*
 * Fallback Layout for unrecognised layout types. It parcels only its type string, so one rebuilt
 * from a Parcel has an empty slots map and returns null from every slot accessor.
 */
package nz.co.obretor.ondemand.play.model.page.layout

import android.os.Parcel
import android.os.Parcelable

class BasicLayout : Layout {

    constructor()

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(type)
    }

    companion object {

        @JvmField val CREATOR: Parcelable.Creator<BasicLayout> = object : Parcelable.Creator<BasicLayout> {
            override fun createFromParcel(source: Parcel): BasicLayout = BasicLayout(source)
            override fun newArray(size: Int): Array<BasicLayout?> = arrayOfNulls(size)
        }
    }

    constructor(parcel: Parcel): this() {
        type = parcel.readString()
    }

}
