/*
 * Groups the two advertising blocks of a playback response: video ad data under the key video and
 * pause ad data under onPause. Either block is null when its key is absent.
 */
package nz.co.obretor.ondemand.play.model.graphql;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public final class AdvertisingData implements Serializable {

    @SerializedName(value = "video")
    private VideoAdData videoAd;
    /**
     * OnPauseAdData can turn itself into an Advertising through toLegacyAdvertising.
     */
    @SerializedName(value = "onPause")
    private OnPauseAdData onPauseAd;

    public final VideoAdData getVideoAd() {
        return videoAd;
    }

    public final void setVideoAd(VideoAdData videoAd) {
        this.videoAd = videoAd;
    }

    public final OnPauseAdData getOnPauseAd() {
        return onPauseAd;
    }

    public final void setOnPauseAd(OnPauseAdData onPauseAd) {
        this.onPauseAd = onPauseAd;
    }
}
