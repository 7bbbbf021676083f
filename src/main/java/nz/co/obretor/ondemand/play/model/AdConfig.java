/*
 * Holds two advertising settings that Gson reads from JSON, both kept as raw strings; nothing here
 * parses or checks them, so callers interpret the values.
 */
package nz.co.obretor.ondemand.play.model;

import com.google.gson.annotations.SerializedName;

import nz.co.obretor.ondemand.common.model.BaseModel;

public final class AdConfig implements BaseModel {

    /**
     * The JSON key is "default", a reserved word in Java, so the field has another name and Gson
     * maps it through this annotation.
     */
    @SerializedName("default")
    private String standard;
    @SerializedName("openMeasurementSupported")
    private String openMeasurementSupported;

    public final String getStandard() {
        return standard;
    }

    public final void setStandard(String standard) {
        this.standard = standard;
    }

    public final String getOpenMeasurementSupported() {
        return openMeasurementSupported;
    }

    public final void setOpenMeasurementSupported(String openMeasurementSupported) {
        this.openMeasurementSupported = openMeasurementSupported;
    }
}
