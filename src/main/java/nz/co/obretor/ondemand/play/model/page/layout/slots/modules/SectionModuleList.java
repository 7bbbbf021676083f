/*
 * Module listing section links plus the href of the section to show first. Both come straight from
 * JSON and are null when absent. Nothing here checks that the default href is one of the sections.
 */
package nz.co.obretor.ondemand.play.model.page.layout.slots.modules;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import nz.co.obretor.ondemand.common.model.ContentLink;

public final class SectionModuleList extends Module {
    @SerializedName("sections")
    private List<ContentLink> sections;

    @SerializedName("defaultSectionHref")
    private String defaultSectionHref;

    public List<ContentLink> getSections() {
        return sections;
    }

    public String getDefaultSectionHref() {
        return defaultSectionHref;
    }
}
