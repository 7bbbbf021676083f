package nz.co.obretor.ondemand.play.model;


import nz.co.obretor.ondemand.common.model.Advertising;
import com.google.gson.annotations.SerializedName;

import nz.co.obretor.ondemand.common.model.BaseModel;
import nz.co.obretor.ondemand.common.model.embedded.EmbeddedItem;
import nz.co.obretor.ondemand.play.model.embedded.BaseMediaItem;
import nz.co.obretor.ondemand.play.model.utility.MediaDataService;

/**
 * Base class for Video players
 */
public class VideoPlayer implements BaseModel {

    @SerializedName("href")
    private String href;

    @SerializedName("advertising")
    private Advertising advertising;

    @SerializedName("videoAdConfig")
    private VideoAdConfig videoAdConfig;

    public final VideoAdConfig getVideoAdConfig() {
        return this.videoAdConfig;
    }

    public final String getHref() {
        return this.href;
    }

    public final Advertising getAdvertising() {
        return this.advertising;
    }

    public final BaseMediaItem getEmbeddedVideo() {
        // Looks up the entity registered under href. If nothing is found, or the entity is not an
        // BaseMediaItem, the method returns null.
        final EmbeddedItem e = MediaDataService.Companion.getShared().getMediaItem(this.href);

        return e instanceof BaseMediaItem
                ? (BaseMediaItem) e
                : null;
    }

}
