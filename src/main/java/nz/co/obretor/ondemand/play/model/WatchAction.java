package nz.co.obretor.ondemand.play.model;


import nz.co.obretor.ondemand.common.model.BaseAnalyticsModel;
import com.google.gson.annotations.SerializedName;

/**
 * An action that links to a video.
 */

public final class WatchAction extends BaseAnalyticsModel {
    @SerializedName("actionLabel")
    private String actionLabel;

    /**
     * Null when "videoHref" is missing. Both getters return the parsed values unchanged.
     */
    @SerializedName("videoHref")
    private String videoHref;

    /** The app path of the video's page, which the player opens. */
    @SerializedName("link")
    private String link;

    public final String getActionLabel() {
        return this.actionLabel;
    }

    public final String getVideoHref() {
        return this.videoHref;
    }

    public final String getLink() {
        return this.link;
    }

}
