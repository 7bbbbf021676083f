/*
 * Holds feature toggles read by Gson; only the profiles toggle exists, and it reads false when its
 * key is absent.
 */
package nz.co.obretor.ondemand.play.model;

import com.google.gson.annotations.SerializedName;

import nz.co.obretor.ondemand.common.model.BaseModel;

/**
 * Feature toggle values.
 */

public final class Toggles implements BaseModel {

    @SerializedName("enableProfiles")
    private boolean enableProfiles;

    public final boolean isEnableProfiles() {
        return this.enableProfiles;
    }

}
