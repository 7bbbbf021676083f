/*
 * Module holding a watch action. The action's video href is resolved, when asked for, to a
 * ShowVideo in the shared MediaDataService registry, which is filled during deserialization.
 */
package nz.co.obretor.ondemand.play.model.page.layout.slots.modules;

import com.google.gson.annotations.SerializedName;

import nz.co.obretor.ondemand.play.model.WatchAction;
import nz.co.obretor.ondemand.common.model.embedded.EmbeddedItem;
import nz.co.obretor.ondemand.play.model.embedded.ShowVideo;
import nz.co.obretor.ondemand.play.model.utility.MediaDataService;

public final class SmartWatch extends Module {
    @SerializedName("watchAction")
    private WatchAction watchAction;

    public SmartWatch() {
    }

    public WatchAction getWatchAction() {
        return watchAction;
    }

    /**
     * Returns null when there is no action, no video href, or the registry entry is not an
     * ShowVideo.
     */
    public ShowVideo getWatchEntity() {
        if (watchAction != null) {
            String videoHref = watchAction.getVideoHref();
            if (videoHref != null) {
                // The registry is queried on every call and the result is not cached, so it
                // reflects the registry's contents at the time of the call.
                EmbeddedItem entity = MediaDataService.Companion.getShared().getMediaItem(videoHref);
                if (entity instanceof ShowVideo) {
                    return (ShowVideo) entity;
                }
            }
        }

        return null;
    }
}
