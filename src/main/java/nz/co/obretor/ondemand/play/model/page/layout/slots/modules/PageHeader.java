/*
 * Module carrying only a synopsis string, read by Gson from the JSON field synopsis and null when
 * that field is absent.
 */
package nz.co.obretor.ondemand.play.model.page.layout.slots.modules;

import com.google.gson.annotations.SerializedName;

public final class PageHeader extends Module {
    @SerializedName("synopsis")
    private String synopsis;

    public PageHeader() {
    }

    public String getSynopsis() {
        return synopsis;
    }
}
