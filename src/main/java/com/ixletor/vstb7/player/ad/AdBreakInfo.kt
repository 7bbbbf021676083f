package com.ixletor.vstb7.player.ad

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.JsonClass
import media.AdPosition

/**
 * The -1.0 and Int.MIN_VALUE defaults apply whenever a caller or the JSON adapter leaves that
 * field out.
 */
@JsonClass(generateAdapter = true)
data class AdBreakInfo(

    /**
     * Ad break identifier
     */
    val adBreakID: String,


    /**
     * The content position in the asset timeline at which the ad break occurs
     */
    val contentTimePosition: AdPosition,

    /**
     * The position of the ad in its ad break.
     */
    val adSequencePosition: Int,

    /**
     * The start time of the ad break in the asset timeline, in milliseconds.
     */
    val adBreakStartTimeOffsetMs: Double = -1.0,

    /**
     * Remaining time in the entire ad break
     */
    val remainingTimeMs: Double = -1.0,

    /**
     * Duration of the current ad in milliseconds
     */
    val durationMs: Double = -1.0,

    /**
     * Total ads in the break, regardless of how many remaining
     */
    val totalAds: Int,

    /**
     * The position of this ad break in the timeline
     */
    val adBreakIndex: Int = Int.MIN_VALUE
) : Parcelable {
    /**
     * Reads fields in exactly the order writeToParcel writes them, so change both together. The !!
     * throws if adBreakID or contentTimePosition was written as null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readParcelable(AdPosition::class.java.classLoader)!!,
        parcel.readInt(),
        parcel.readDouble(),
        parcel.readDouble(),
        parcel.readDouble(),
        parcel.readInt(),
        parcel.readInt()
    )

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(adBreakID)
        parcel.writeParcelable(contentTimePosition, flags)
        parcel.writeInt(adSequencePosition)
        parcel.writeDouble(adBreakStartTimeOffsetMs)
        parcel.writeDouble(remainingTimeMs)
        parcel.writeDouble(durationMs)
        parcel.writeInt(totalAds)
        parcel.writeInt(adBreakIndex)
    }

    class ParcelCreator : Parcelable.Creator<AdBreakInfo> {
        override fun createFromParcel(
            parcel: android.os.Parcel
        ): AdBreakInfo {
            return AdBreakInfo(parcel)
        }

        override fun newArray(size: Int): Array<AdBreakInfo?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: ParcelCreator =
            ParcelCreator()
    }
}
