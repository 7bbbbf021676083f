/*
 * Gson reads the page's player into videoPlayer, while a Parcel carries only the layout's type
 * string, read back through CREATOR. A layout rebuilt from a Parcel therefore has a null
 * videoPlayer.
 */
package nz.co.obretor.ondemand.play.model.page.layout

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import nz.co.obretor.ondemand.common.model.NewsVideoPlayer

/**
 * The layout of a news video page: the page is its player.
 */
class NewsVideoLayout : Layout {

    @SerializedName("videoPlayer")
    val videoPlayer: NewsVideoPlayer? = null

    constructor()

    /** Only type is carried. */
    constructor(parcel: Parcel) {
        // Reads the one string that writeToParcel wrote; a null type becomes an empty string.
        type = parcel.readString() ?: ""
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(type)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<NewsVideoLayout> {
            override fun createFromParcel(source: Parcel): NewsVideoLayout = NewsVideoLayout(source)

            override fun newArray(size: Int): Array<NewsVideoLayout?> = arrayOfNulls(size)
        }
    }
}
