package nz.co.obretor.ondemand.common.ui.video

import android.os.Parcel
import android.os.Parcelable

class VideoState() : Parcelable {
    var duration = 0
    var playing = false
    var position = 0
    var ended = false
    var paused = false
    var autoPlay = true
    var buffering = false
    var seeking = false
    var fullscreen = false
    var live = false
    var casting = false
    var controlsVisible = false
    /** The player has let go of its video (a retry or a closed view); not parcelled. */
    var released = false
    /** The player loads a video anew (set when a video is set, cleared when it plays). */
    var isReloading = false
    /** Buffered since the last seek. */
    var isBuffered = false
    /** The ad break's type: 0 preroll, else midroll. */
    var adBreakType = 0
    /** An ad break has played in this video. */
    var adPlayed = false
    /** Playback went over to a cast device: the next start doesn't start measuring again. */
    var suppressNextResume = false
    /** The app is in the background. */
    var appInBackground = false

    /** Whether the video plays live ([live]). */
    val isLive: Boolean
        get() = live

    /**
     * Must read in exactly the order writeToParcel writes. A byte other than 0 reads as true.
     */
    private constructor(parcel: Parcel) : this() {
        playing = parcel.readByte() != 0.toByte()
        position = parcel.readInt()
        ended = parcel.readByte() != 0.toByte()
        paused = parcel.readByte() != 0.toByte()
        buffering = parcel.readByte() != 0.toByte()
        fullscreen = parcel.readByte() != 0.toByte()
        autoPlay = parcel.readByte() != 0.toByte()
    }

    /**
     * Only these seven values are written. Duration, seeking, live, casting and controlsVisible
     * come back at their defaults. Keep the order in step with the parcel constructor.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeByte(if (playing) 1 else 0)
        dest.writeInt(position)
        dest.writeByte(if (ended) 1 else 0)
        dest.writeByte(if (paused) 1 else 0)
        dest.writeByte(if (buffering) 1 else 0)
        dest.writeByte(if (fullscreen) 1 else 0)
        dest.writeByte(if (autoPlay) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android looks up the Parcelable creator by the name CREATOR.
     */
    companion object CREATOR : Parcelable.Creator<VideoState> {
        override fun createFromParcel(source: Parcel): VideoState {
            return VideoState(source)
        }

        override fun newArray(size: Int): Array<VideoState?> {
            return arrayOfNulls(size)
        }
    }
}
