package nz.co.obretor.ondemand.play.model.page.layout.slots.modules;

import com.google.gson.annotations.SerializedName;

import nz.co.obretor.ondemand.common.util.IntParser;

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
     * An absent timeout falls back to 15 seconds; any other value goes through IntParser.
     */
    public int getTimeoutSeconds() {
        if (timeout != null) {
            return IntParser.parse(timeout);
        }

        return 15;
    }


}
