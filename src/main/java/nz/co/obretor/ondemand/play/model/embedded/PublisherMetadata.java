/*
 * Describes the publisher side of an item: a type, a state, a live stream address, a DVR flag and
 * two numeric Brightcove ids, all filled by Gson from JSON.
 */
package nz.co.obretor.ondemand.play.model.embedded;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public final class PublisherMetadata implements Serializable {

    @SerializedName("type")
    private String type;
    @SerializedName("state")
    private String state;
    /**
     * Starts as true. Gson builds this class through its implicit no-argument constructor, so the
     * initializer runs and a missing dvrEnabled key leaves DVR on. An explicit false in the JSON
     * still overrides it. LivePlaybackData's flag has no initializer and starts false instead.
     */
    @SerializedName("dvrEnabled")
    private boolean dvrEnabled = true;
    @SerializedName("liveStreamUrl")
    private String liveStreamUrl;
    /**
     * Both ids are boxed Long, so an absent id stays null instead of 0. Assigning a null id to a
     * primitive long throws NullPointerException.
     */
    @SerializedName("brightcoveVideoId")
    private Long brightcoveVideoId;
    @SerializedName("brightcoveAccountId")
    private Long brightcoveAccountId;

    public final String getType() {
        return type;
    }

    public final void setType(String type) {
        this.type = type;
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

    public final String getLiveStreamUrl() {
        return liveStreamUrl;
    }

    public final void setLiveStreamUrl(String liveStreamUrl) {
        this.liveStreamUrl = liveStreamUrl;
    }

    public final Long getBrightcoveVideoId() {
        return brightcoveVideoId;
    }

    public final void setBrightcoveVideoId(Long brightcoveVideoId) {
        this.brightcoveVideoId = brightcoveVideoId;
    }

    public final Long getBrightcoveAccountId() {
        return brightcoveAccountId;
    }

    public final void setBrightcoveAccountId(Long brightcoveAccountId) {
        this.brightcoveAccountId = brightcoveAccountId;
    }
}
