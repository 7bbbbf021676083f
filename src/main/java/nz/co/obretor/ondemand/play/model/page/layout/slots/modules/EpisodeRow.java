package nz.co.obretor.ondemand.play.model.page.layout.slots.modules;

import com.google.gson.annotations.SerializedName;

import app.datetime.DurationParser;

public final class EpisodeRow extends Module {
    @SerializedName("href")
    private String href;

    @SerializedName("timeout")
    private String timeout;

    public EpisodeRow() {
    }

    public String getHref() {
        return href;
    }

    /**
     * An absent timeout falls back to 15 seconds; any other value goes through DurationParser.
     */
    public int getTimeoutSeconds() {
        if (timeout != null) {
            return DurationParser.parseDuration(timeout);
        }

        return 15;
    }


}
