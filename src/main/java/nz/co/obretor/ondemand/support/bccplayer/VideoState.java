/*
 * Parcelable holder for a video player's state: a position, a state code and a set of flags. It
 * also has checks that combine those flags with app-wide settings. Callers read and write the
 * public fields directly. writeToParcel and the Parcel constructor must list the same fields in
 * the same order, because a Parcel is read back sequentially.
 */
package nz.co.obretor.ondemand.support.bccplayer;

import android.os.Parcel;
import android.os.Parcelable;

import nz.co.obretor.ondemand.OnDemandApp;
import nz.co.obretor.ondemand.events.ConnectionType;
import nz.co.obretor.ondemand.support.bccplayer.util.PlaybackCapability;

public final class VideoState implements Parcelable {
    public int position;
    public int state;

    public boolean casting;
    public boolean autoPlay;
    public boolean seeking;
    public boolean fullscreen;
    public boolean live;
    public boolean paused;
    public boolean ended;
    public boolean error;
    public boolean buffering;
    public boolean controls;
    public boolean muted;

    public VideoState() {
        reset();
    }

    public boolean isSupported() {
        return true;
    }

    /**
     * Restores the defaults, with state set to 1 and controls on. casting, seeking, error and
     * buffering are left unchanged.
     */
    public void reset() {
        autoPlay = false;
        position = 0;
        state = 1;
        fullscreen = false;
        live = false;
        paused = false;
        ended = false;
        controls = true;
        muted = false;
    }

    public boolean canPlay() {
        // isSupported is always true here, so this reduces to autoPlay or live.
        return isSupported() && (autoPlay || live);
    }

    public boolean canFullscreen() {
        // True on large screens, and otherwise only when PlaybackCapability reports playback as
        // available.
        return OnDemandApp.getInstance().isLargeScreen() ||
                PlaybackCapability.isAvailable(OnDemandApp.getInstance());
    }

    public boolean canGoLive() {
        // Allowed on any non-cellular connection; on cellular, allowed only when cellular
        // streaming is enabled in settings.
        return OnDemandApp.getInstance().getConnectionType() != ConnectionType.CELLULAR ||
                OnDemandApp.getInstance().getSettings().isCellularStreamingEnabled();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes eight values in a fixed order, with booleans as single bytes 1 or 0. state,
        // casting, seeking, buffering and muted are not written.
        dest.writeByte(this.autoPlay ? (byte) 1 : (byte) 0);
        dest.writeInt(this.position);
        dest.writeByte(this.fullscreen ? (byte) 1 : (byte) 0);
        dest.writeByte(this.live ? (byte) 1 : (byte) 0);
        dest.writeByte(this.paused ? (byte) 1 : (byte) 0);
        dest.writeByte(this.ended ? (byte) 1 : (byte) 0);
        dest.writeByte(this.error ? (byte) 1 : (byte) 0);
        dest.writeByte(this.controls ? (byte) 1 : (byte) 0);
    }

    /**
     * Reads in exactly the order they were written. reset is not called, so unwritten fields come
     * back as Java defaults; for example, state is 0 rather than 1, and muted is false.
     */
    protected VideoState(Parcel in) {
        this.autoPlay = in.readByte() != 0;
        this.position = in.readInt();
        this.fullscreen = in.readByte() != 0;
        this.live = in.readByte() != 0;
        this.paused = in.readByte() != 0;
        this.ended = in.readByte() != 0;
        this.error = in.readByte() != 0;
        this.controls = in.readByte() != 0;
    }

    /**
     * Parcelable requires this to rebuild objects from a Parcel. newArray returns an array of
     * nulls of the requested size.
     */
    public static final Parcelable.Creator<VideoState> CREATOR = new
            Parcelable.Creator<VideoState>() {
                @Override
                public VideoState createFromParcel(Parcel source) {
                    return new VideoState(source);
                }

                @Override
                public VideoState[] newArray(int size) {
                    return new VideoState[size];
                }
            };
}
