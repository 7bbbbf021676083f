// Stand-in for the vstb7 SDK's ad break position (the SDK runtime is not here): where a break stands in the
// content, before, during or after it. Parcelable, as AdBreakInfo that carries it is.
package media

import android.os.Parcel
import android.os.Parcelable

enum class AdPosition : Parcelable {
    PRE_ROLL, MID_ROLL, POST_ROLL;

    override fun describeContents() = 0
    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeInt(ordinal)

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<AdPosition> {
            override fun createFromParcel(source: Parcel) = values()[source.readInt()]
            override fun newArray(size: Int) = arrayOfNulls<AdPosition>(size)
        }
    }
}
