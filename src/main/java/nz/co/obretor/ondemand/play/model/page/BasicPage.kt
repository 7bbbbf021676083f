/*
 * Makes Page parcelable. writeToParcel writes id, type, url and title, then the layout through
 * ParcelHelper, and the Parcel constructor reads them back in that same order, so the two must
 * change together. Advertising and embedded items are not written, so a restored page keeps their
 * defaults.
 */
package nz.co.obretor.ondemand.play.model.page

import android.os.Parcel
import android.os.Parcelable
import nz.co.obretor.ondemand.play.ParcelHelper
import nz.co.obretor.ondemand.play.Parcelizable
import nz.co.obretor.ondemand.play.model.page.layout.BasicLayout

class BasicPage : Page, Parcelizable {

    constructor()

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(pageId)
        dest.writeString(pageType)
        dest.writeString(pageUrl)
        dest.writeString(pageTitle)
        ParcelHelper.writeParcelable(dest, layout, flags)
    }

    companion object {

        @JvmField val CREATOR: Parcelable.Creator<BasicPage> = object : Parcelable.Creator<BasicPage> {
            override fun createFromParcel(source: Parcel): BasicPage = BasicPage(source)
            override fun newArray(size: Int): Array<BasicPage?> = arrayOfNulls(size)
        }
    }

    constructor(parcel: Parcel) : this() {
        pageId = parcel.readString()
        pageType = parcel.readString()
        pageUrl = parcel.readString()
        pageTitle = parcel.readString()
        // The layout always comes back as a BasicLayout, whatever subclass was written.
        layout = ParcelHelper.readParcelable<BasicLayout>(parcel, BasicLayout.CREATOR)
    }
}
