/*
 * Records where a viewer left an episode: the last position as a duration string, whether it was
 * finished and when it was last watched. getLastPositionInSeconds turns the stored position into
 * whole seconds.
 */
package nz.co.obretor.ondemand.play.model.embedded;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

import app.datetime.DurationParser;

public final class EpisodePreferences implements Serializable {
    public EpisodePreferences() {

    }

    @SerializedName("lastPosition")
    private String lastPosition;
    /**
     * The JSON key is "complete"; when the key is missing the primitive stays false.
     */
    @SerializedName("complete")
    private boolean watchedToEnd;
    @SerializedName("whenLastWatched")
    private Date whenLastWatchedISO;

    public final String getLastPosition() {
        return this.lastPosition;
    }

    public final void setLastPosition(String lastPosition) {
        this.lastPosition = lastPosition;
    }

    public final boolean getWatchedToEnd() {
        return this.watchedToEnd;
    }

    public final void setWatchedToEnd(boolean watchedToEnd) {
        this.watchedToEnd = watchedToEnd;
    }

    public final Date getWhenLastWatchedISO() {
        return this.whenLastWatchedISO;
    }

    public final void setWhenLastWatchedISO(Date whenLastWatchedISO) {
        this.whenLastWatchedISO = whenLastWatchedISO;
    }

    /**
     * Gives 0 when no position was received; otherwise reading the string is left entirely to
     * DurationParser.
     */
    public final int getLastPositionInSeconds() {
        return this.lastPosition != null ? DurationParser.parseDuration(this.lastPosition) : 0;
    }
}
