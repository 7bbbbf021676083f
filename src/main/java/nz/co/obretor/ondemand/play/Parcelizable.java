package nz.co.obretor.ondemand.play;

import android.os.Parcelable;

import java.io.Serializable;

/**
 * A type that is both Parcelable and Serializable.
 */
public interface Parcelizable extends Parcelable, Serializable {

    /**
     * Parcelizable models hold no file descriptors.
     */
    @Override
    default int describeContents() {
        return ParcelizableUtil.describeContentsOf(this);
    }

    final class ParcelizableUtil {
        public static int describeContentsOf(final Parcelizable parcelizable) {
            // Always 0, so no special contents such as file descriptors are reported.
            return 0;
        }
    }
}
