/*
 * Gathers what the player receives for one item: the Brightcove payload as a string, live stream
 * data, advertising blocks, a Duration and a Youbora object. Gson fills all of them from JSON, and
 * any block whose key is absent stays null.
 */
package nz.co.obretor.ondemand.play.model.graphql;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import nz.co.obretor.ondemand.common.model.graphql.Youbora;

public final class PlaybackData implements Serializable {

    /**
     * The key bcPayload is stored as raw text. Unlike the JsonObject in BrightcovePlaybackItem,
     * nothing here parses it.
     */
    @SerializedName(value = "bcPayload")
    private String payload;
    /**
     * Stays null when the JSON has no live key, so callers must check it before using state checks
     * such as isDVR.
     */
    @SerializedName(value = "live")
    private LivePlaybackData live;
    @SerializedName(value = "advertising")
    private AdvertisingData advertising;
    /**
     * Duration is not imported, so it resolves to a type in this package and is not
     * java.time.Duration.
     */
    @SerializedName(value = "duration")
    private Duration duration;
    @SerializedName(value = "youbora")
    private Youbora youbora;

    public final String getPayload() {
        return payload;
    }

    public final void setPayload(String payload) {
        this.payload = payload;
    }

    public final LivePlaybackData getLive() {
        return live;
    }

    public final void setLive(LivePlaybackData live) {
        this.live = live;
    }

    public final AdvertisingData getAdvertising() {
        return advertising;
    }

    public final void setAdvertising(AdvertisingData advertising) {
        this.advertising = advertising;
    }

    public final Duration getDuration() {
        return duration;
    }

    public final void setDuration(Duration duration) {
        this.duration = duration;
    }

    public final Youbora getYoubora() {
        return youbora;
    }

    public final void setYoubora(Youbora youbora) {
        this.youbora = youbora;
    }
}
