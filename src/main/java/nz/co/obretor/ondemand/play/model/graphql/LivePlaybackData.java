/*
 * Describes a live stream: its URL, a state string and a DVR flag. Three checks compare state
 * against fixed words, ignoring case.
 */
package nz.co.obretor.ondemand.play.model.graphql;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import kotlin.text.StringsKt;

public final class LivePlaybackData implements Serializable {

    @SerializedName(value = "url")
    private String liveUrl;
    @SerializedName(value = "state")
    private String state;
    @SerializedName(value = "dvrEnabled")
    private boolean dvrEnabled;

    public final String getLiveUrl() {
        return liveUrl;
    }

    public final void setLiveUrl(String liveUrl) {
        this.liveUrl = liveUrl;
    }

    public final String getState() {
        return state;
    }

    public final void setState(String state) {
        this.state = state;
    }

    public final boolean getDvrEnabled() {
        return dvrEnabled;
    }

    public final void setDvrEnabled(boolean dvrEnabled) {
        this.dvrEnabled = dvrEnabled;
    }

    /**
     * True only when state is "dvr" in any case, such as "DVR"; a null state gives false. This
     * check does not read the dvrEnabled flag.
     */
    public final boolean isDVR() {
        return state != null && StringsKt.equals(state, "dvr", true);
    }

    /**
     * A null state is compared as an empty string, so it gives false instead of throwing.
     */
    public final boolean isExpired() {
        return StringsKt.equals(state == null ? "" : state, "expired", true);
    }

    /**
     * Both "upcoming" and "prepromotion" count as coming up, in any case; a null state gives
     * false.
     */
    public final boolean isComingUp() {
        return (state != null && StringsKt.equals(state, "upcoming", true)) || (state != null && StringsKt.equals(state, "prepromotion", true));
    }
}
