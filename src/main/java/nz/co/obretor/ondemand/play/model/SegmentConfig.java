/*
 * Holds the Segment analytics switch and the write key, both read from JSON.
 */
package nz.co.obretor.ondemand.play.model;

import com.google.gson.annotations.SerializedName;

import nz.co.obretor.ondemand.common.model.BaseModel;

/**
 * Configuration for Segment analytics.
 */

public final class SegmentConfig implements BaseModel {

    @SerializedName("enabled")
    private boolean enabled;

    @SerializedName("segmentWriteKey")
    private String segmentWriteKey;

    /**
     * False when the key is absent, since Gson leaves the primitive at its default.
     */
    public final boolean isEnabled() {
        return this.enabled;
    }

    public final String getSegmentWriteKey() {
        return this.segmentWriteKey;
    }

}
