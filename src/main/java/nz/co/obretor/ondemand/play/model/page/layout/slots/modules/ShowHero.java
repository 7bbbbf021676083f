package nz.co.obretor.ondemand.play.model.page.layout.slots.modules;

import com.google.gson.annotations.SerializedName;

import nz.co.obretor.ondemand.play.model.embedded.EmbeddedEntity;
import nz.co.obretor.ondemand.play.model.embedded.EmbeddedVideoInfo;
import nz.co.obretor.ondemand.play.model.utility.EmbeddedRegistry;

public final class ShowHero extends Module {
    @SerializedName("showHref")
    private String showHref;

    public ShowHero() {
    }

    public EmbeddedVideoInfo getShow() {
        // A missing showHref is looked up as an empty string rather than null.
        EmbeddedEntity entity = EmbeddedRegistry.INSTANCE.get().find(showHref != null ? showHref : "");
        // Any entry that is not EmbeddedVideoInfo gives null.
        return entity instanceof EmbeddedVideoInfo ? (EmbeddedVideoInfo) entity : null;
    }
}
