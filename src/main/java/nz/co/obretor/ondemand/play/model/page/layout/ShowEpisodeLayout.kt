/*
 * Layout for the "showEpisodeLayout" and "bigScreenPlayerPageLayout" types. It adds the video from
 * JSON and a lookup of the "playerOverlay" slot, which is null when that key is absent. Only the
 * type string survives a Parcel round trip, so a restored layout has a null video and no slots.
 */
package nz.co.obretor.ondemand.play.model.page.layout

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import nz.co.obretor.ondemand.play.model.VideoPlayer
import nz.co.obretor.ondemand.play.model.page.layout.slots.Slot

class ShowEpisodeLayout : Layout {

    @SerializedName("video")
    var video: VideoPlayer? = null
        private set

    val playerOverlaySlot: Slot?
        get() = slots["playerOverlay"]

    constructor()

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(type)
    }

    companion object {

        @JvmField val CREATOR: Parcelable.Creator<ShowEpisodeLayout> = object : Parcelable.Creator<ShowEpisodeLayout> {
            override fun createFromParcel(source: Parcel): ShowEpisodeLayout = ShowEpisodeLayout(source)
            override fun newArray(size: Int): Array<ShowEpisodeLayout?> = arrayOfNulls(size)
        }
    }

    constructor(parcel: Parcel) : this() {
        type = parcel.readString()
    }
}
