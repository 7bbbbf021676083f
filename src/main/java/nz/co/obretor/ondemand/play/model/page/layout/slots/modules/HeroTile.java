/*
 * Hero tile module read by Gson. The link, description, subtitle and primary watch action come
 * straight from the JSON. The featured media item is kept only as an href and is looked up in the
 * shared MediaDataService registry on each getEntity call.
 */
package nz.co.obretor.ondemand.play.model.page.layout.slots.modules;

import com.google.gson.annotations.SerializedName;

import nz.co.obretor.ondemand.common.model.ContentLink;
import nz.co.obretor.ondemand.play.model.WatchAction;
import nz.co.obretor.ondemand.play.model.embedded.BaseMediaItem;
import nz.co.obretor.ondemand.play.model.utility.MediaDataService;

public final class HeroTile extends Module {
    @SerializedName("link")
    private ContentLink link;

    @SerializedName("description")
    private String description;

    @SerializedName("subTitle")
    private String subTitle;

    @SerializedName("entityHref")
    private String entityHref;

    @SerializedName("primaryAction")
    private WatchAction primaryAction;

    public HeroTile() {
    }

    public ContentLink getLink() {
        return link;
    }

    public String getDescription() {
        return description;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public WatchAction getPrimaryAction() {
        return primaryAction;
    }

    public BaseMediaItem getEntity() {
        String href = entityHref;

        // No href means no entity, and the registry is not consulted.
        if (href == null) {
            return null;
        }

        // The registry entry is cast to BaseMediaItem with no type check, so it must be one; a
        // null lookup result passes through as null.
        return (BaseMediaItem) MediaDataService.Companion.getShared().getMediaItem(href);
    }
}
