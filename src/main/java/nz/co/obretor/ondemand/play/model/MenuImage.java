/*
 * Wraps a single image that Gson reads from the "image" key; the getter returns null when that key
 * is absent.
 */
package nz.co.obretor.ondemand.play.model;

import com.google.gson.annotations.SerializedName;

import nz.co.obretor.ondemand.common.model.BaseModel;
import nz.co.obretor.ondemand.common.model.embedded.Image;

/**
 * An image shown in a menu.
 */

public final class MenuImage implements BaseModel {

    @SerializedName("image")
    private Image image;

    public final Image getImage() {
        return this.image;
    }

}
