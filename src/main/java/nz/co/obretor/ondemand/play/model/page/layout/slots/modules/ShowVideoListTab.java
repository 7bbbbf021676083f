/*
 * Gson model for one tab, with a label and an href that both default to empty strings.
 */
package nz.co.obretor.ondemand.play.model.page.layout.slots.modules;

import com.google.gson.annotations.SerializedName;

import nz.co.obretor.ondemand.common.model.BaseModel;

public final class ShowVideoListTab implements BaseModel {
    /**
     * Gson runs the no-arg constructor, so a field missing from the JSON keeps its empty default;
     * an explicit JSON null still overwrites it with null.
     */
    @SerializedName("label")
    private String label = "";

    @SerializedName("href")
    private String href = "";

    public ShowVideoListTab() {
    }

    public String getLabel() {
        return label;
    }

    public String getHref() {
        return href;
    }
}
