/*
 * Page module holding a channel player and a channel href. The href is resolved on each call
 * against the shared MediaDataService registry, which the deserializers fill with embedded items.
 */
package nz.co.obretor.ondemand.play.model.page.layout.slots.modules;

import com.google.gson.annotations.SerializedName;

import nz.co.obretor.ondemand.play.model.ChannelVideoPlayer;
import nz.co.obretor.ondemand.common.model.embedded.Channel;
import nz.co.obretor.ondemand.common.model.embedded.EmbeddedItem;
import nz.co.obretor.ondemand.play.model.utility.MediaDataService;

public final class ChannelPlayer extends Module {
    @SerializedName("player")
    private ChannelVideoPlayer player;

    @SerializedName("channelHref")
    private String channelHref;

    public ChannelPlayer() {
    }

    public ChannelVideoPlayer getPlayer() {
        return player;
    }

    /**
     * Returns null when channelHref is absent or when the registry entry for it is not a Channel,
     * so callers must handle null.
     */
    public Channel getChannelEntity() {
        if (channelHref != null) {
            EmbeddedItem entity = MediaDataService.Companion.getShared().getMediaItem(channelHref);
            return entity instanceof Channel ? (Channel) entity : null;
        } else {
            return null;
        }
    }
}
