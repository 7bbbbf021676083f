/*
 * Extends EmbeddedItem with a section type and a Layout, which Gson reads from the sectionType and
 * layout keys. The class only stores the two values and adds no behaviour, so callers decide how
 * each section is shown.
 */
package nz.co.obretor.ondemand.play.model.embedded;

import nz.co.obretor.ondemand.common.model.embedded.EmbeddedItem;

import com.google.gson.annotations.SerializedName;

import nz.co.obretor.ondemand.play.model.page.layout.Layout;

public final class SectionModule extends EmbeddedItem {

    @SerializedName("sectionType")
    private SectionType sectionType;

    @SerializedName("layout")
    private Layout layout;

    public final SectionType getSectionType() {
        return this.sectionType;
    }

    public final void setSectionType(SectionType sectionType) {
        this.sectionType = sectionType;
    }

    public final Layout getLayout() {
        return this.layout;
    }

    public final void setLayout(Layout layout) {
        this.layout = layout;
    }
}
