package nz.co.obretor.ondemand.play

import android.os.Parcel
import android.os.Parcelable

/**
 * Writes and reads a nullable Parcelable of a known type: a presence flag, then the value's own
 * fields, read back through the type's CREATOR.
 */
object ParcelHelper {
    @JvmStatic
    fun writeParcelable(dest: Parcel, value: Parcelable?, flags: Int) {
        if (value == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            value.writeToParcel(dest, flags)
        }
    }

    @JvmStatic
    fun <T> readParcelable(source: Parcel, creator: Parcelable.Creator<T>): T? =
        if (source.readInt() == 0) null else creator.createFromParcel(source)
}
