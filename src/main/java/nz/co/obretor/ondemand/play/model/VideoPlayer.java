package nz.co.obretor.ondemand.play.model;

import com.google.gson.annotations.SerializedName;

import nz.co.obretor.ondemand.common.model.BaseModel;
import nz.co.obretor.ondemand.play.model.embedded.EmbeddedContent;
import nz.co.obretor.ondemand.play.model.embedded.EmbeddedEntity;
import nz.co.obretor.ondemand.play.model.utility.EmbeddedRegistry;

/**
 * Base class for Video players
 */
public class VideoPlayer implements BaseModel {

    @SerializedName("href")
    private String href;

    @SerializedName("advertising")
    private AdvertisingConfig advertising;

    public final String getHref() {
        return this.href;
    }

    public final AdvertisingConfig getAdvertising() {
        return this.advertising;
    }

    public final EmbeddedContent getEmbeddedVideo() {
        // Looks up the entity registered under href. If nothing is found, or the entity is not an
        // EmbeddedContent, the method returns null.
        final EmbeddedEntity e = EmbeddedRegistry.Companion.getInstance().getEntity(this.href);

        return e instanceof EmbeddedContent
                ? (EmbeddedContent) e
                : null;
    }

}
