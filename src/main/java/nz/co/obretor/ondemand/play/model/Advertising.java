/*
 * Holds advertising settings: an ad unit path and a targeting map read under their SerializedName
 * keys, plus a custom string targeting map with no annotation, which Gson matches by its field
 * name.
 */
package nz.co.obretor.ondemand.play.model;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

import nz.co.obretor.ondemand.common.model.BaseModel;

/**
 * Advertising configuration.
 */

public final class Advertising implements BaseModel {
    private Map<String, String> customTargeting;

    @SerializedName("adUnitPath")
    private String adUnitPath;

    @SerializedName("targeting")
    private Map<String, ? extends Object> targeting;

    public final String getAdUnitPath() {
        return this.adUnitPath;
    }

    public final void setAdUnitPath(final String adUnitPath) {
        this.adUnitPath = adUnitPath;
    }

    public final void setTargeting(final Map<String, ? extends Object> targeting) {
        this.targeting = targeting;
    }

    /**
     * The cast is unchecked; it returns the stored map itself, not a copy, typed as Map<String,
     * Object>.
     */
    public final Map<String, Object> getTargeting() {
        return (Map<String, Object>) this.targeting;
    }

    public final void setCustomTargeting(final Map<String, String> map) {
        this.customTargeting = map;
    }

    public final Map<String, String> getCustomTargeting() {
        return this.customTargeting;
    }

}
