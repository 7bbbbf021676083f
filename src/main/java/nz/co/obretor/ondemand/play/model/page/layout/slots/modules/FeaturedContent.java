/*
 * Module whose content link comes from the JSON field moreLink.
 */
package nz.co.obretor.ondemand.play.model.page.layout.slots.modules;

import com.google.gson.annotations.SerializedName;

import nz.co.obretor.ondemand.common.model.ContentLink;

public class FeaturedContent extends Module {

    @SerializedName("moreLink")
    private ContentLink moreLink;

    public FeaturedContent() {
    }

    /**
     * Replaces Module's content link with moreLink, which is null when the JSON has no moreLink.
     */
    @Override
    public ContentLink getContentLink() {
        return moreLink;
    }
}
