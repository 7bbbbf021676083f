package nz.co.obretor.ondemand.play.model.page.layout.slots.modules;

import com.google.gson.annotations.SerializedName;

import nz.co.obretor.ondemand.play.model.WatchAction;
import nz.co.obretor.ondemand.play.model.embedded.EmbeddedEntity;
import nz.co.obretor.ondemand.play.model.embedded.EmbeddedVideo;
import nz.co.obretor.ondemand.play.model.utility.EmbeddedRegistry;

public final class SmartWatch extends Module {
    @SerializedName("watchAction")
    private WatchAction watchAction;

    public SmartWatch() {
    }

    /**
     * Returns null when there is no action, no video href, or the registry entry is not an
     * EmbeddedVideo.
     */
    public EmbeddedVideo getWatchEntity() {
        if (watchAction != null) {
            String videoHref = watchAction.getVideoHref();
            if (videoHref != null) {
                EmbeddedEntity entity = EmbeddedRegistry.INSTANCE.get().find(videoHref);
                if (entity instanceof EmbeddedVideo) {
                    return (EmbeddedVideo) entity;
                }
            }
        }

        return null;
    }
}
