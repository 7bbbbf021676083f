/*
 * Carries the identifiers that Gson reads for analytics: show id, video id, page type and screen
 * name. Each one is kept as a plain string with no checking.
 */
package nz.co.obretor.ondemand.play.model.graphql;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public final class AnalyticsData implements Serializable {

    /**
     * The ids are strings, not numbers, so any leading zeros or letters stay exactly as sent.
     */
    @SerializedName(value = "showId")
    private String showId;
    @SerializedName(value = "videoId")
    private String videoId;
    /**
     * Any field whose key is missing from the JSON stays null.
     */
    @SerializedName(value = "pageType")
    private String pageType;
    @SerializedName(value = "screenName")
    private String screenName;

    public final String getShowId() {
        return showId;
    }

    public final void setShowId(String showId) {
        this.showId = showId;
    }

    public final String getVideoId() {
        return videoId;
    }

    public final void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public final String getPageType() {
        return pageType;
    }

    public final void setPageType(String pageType) {
        this.pageType = pageType;
    }

    public final String getScreenName() {
        return screenName;
    }

    public final void setScreenName(String screenName) {
        this.screenName = screenName;
    }
}
