/*
 * Holds a cover image that Gson reads from the "coverImage" key, with read-only access through its
 * getter.
 */
package nz.co.obretor.ondemand.play.model;

import com.google.gson.annotations.SerializedName;

import nz.co.obretor.ondemand.common.model.BaseModel;
import nz.co.obretor.ondemand.common.model.embedded.Image;

/**
 * Holds a cover image.
 */

public final class Cover implements BaseModel {

    @SerializedName("coverImage")
    private Image coverImage;

    /**
     * Null when the key is absent.
     */
    public final Image getCoverImage() {
        return this.coverImage;
    }

}
