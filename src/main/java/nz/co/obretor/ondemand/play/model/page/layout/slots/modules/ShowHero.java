/*
 * Show hero module that stores a show href and resolves it to a Show through the shared
 * MediaDataService registry.
 */
package nz.co.obretor.ondemand.play.model.page.layout.slots.modules;

import com.google.gson.annotations.SerializedName;

import nz.co.obretor.ondemand.common.model.embedded.EmbeddedItem;
import nz.co.obretor.ondemand.play.model.embedded.Show;
import nz.co.obretor.ondemand.play.model.utility.MediaDataService;

public final class ShowHero extends Module {
    @SerializedName("showHref")
    private String showHref;

    public ShowHero() {
    }

    public Show getShow() {
        // A null showHref is replaced rather than skipped, so the registry is queried on every
        // call.
        EmbeddedItem entity = MediaDataService.Companion.getShared().getMediaItem(showHref != null ? showHref : "");
        // Any entry that is not Show gives null.
        return entity instanceof Show ? (Show) entity : null;
    }
}
