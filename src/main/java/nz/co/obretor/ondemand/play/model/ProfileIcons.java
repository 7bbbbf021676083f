/*
 * Holds the list of profile icons that Gson reads from the "icons" key.
 */
package nz.co.obretor.ondemand.play.model;


import nz.co.obretor.ondemand.common.model.ProfileIcon;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import nz.co.obretor.ondemand.common.model.BaseModel;

/**
 * DTO for returning profile icons.
 */

public final class ProfileIcons implements BaseModel {

    @SerializedName("icons")
    private List<ProfileIcon> icons;

    /**
     * Returns the stored list itself, or null when the response had no icons key.
     */
    public final List<ProfileIcon> getIcons() {
        return icons;
    }

}
