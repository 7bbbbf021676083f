/*
 * Wraps the toggles object sent under the "toggles" key.
 */
package nz.co.obretor.ondemand.play.model;

import com.google.gson.annotations.SerializedName;

import nz.co.obretor.ondemand.common.model.BaseModel;

/**
 * DTO Holding toggle values for a API.
 */

public final class TogglesDto implements BaseModel {

    @SerializedName("toggles")
    private Toggles toggles;

    /**
     * Starting with an empty Toggles keeps getToggles non-null when the response omits the key.
     */
    public TogglesDto() {
        this.toggles = new Toggles();
    }

    public final Toggles getToggles() {
        return this.toggles;
    }

}
