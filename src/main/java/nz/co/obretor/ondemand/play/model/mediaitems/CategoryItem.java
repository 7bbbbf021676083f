/*
 * Gson-mapped media item that adds a cover, display tags and a content-descriptor flag to the
 * fields inherited from BaseMediaItem, each under the JSON key in its annotation. The accessors
 * only read or replace the stored values and do no checks.
 */
package nz.co.obretor.ondemand.play.model.mediaitems;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import nz.co.obretor.ondemand.play.model.Cover;
import nz.co.obretor.ondemand.play.model.embedded.BaseMediaItem;

public final class CategoryItem
    extends BaseMediaItem {

    @SerializedName("cover")
    private Cover cover;

    @SerializedName("displayTags")
    private List<String> displayTags;

    /**
     * Kept as a boxed Boolean, so a missing key leaves it null; callers must check for null before
     * unboxing.
     */
    @SerializedName("isContentDescriptor")
    private Boolean isContentDescriptor;

    public Cover getCover() {
        return cover;
    }

    public void setCover(Cover cover) {
        this.cover = cover;
    }

    public List<String> getDisplayTags() {
        return displayTags;
    }

    public void setDisplayTags(List<String> displayTags) {
        this.displayTags = displayTags;
    }

    public Boolean isContentDescriptor() {
        return isContentDescriptor;
    }

    public void setContentDescriptor(Boolean contentDescriptor) {
        isContentDescriptor = contentDescriptor;
    }
}
