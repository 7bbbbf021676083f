/*
 * Carries the dynamic ad settings that Gson fills from JSON: two on/off flags, a slot name and an
 * already encoded custom parameter string.
 */
package nz.co.obretor.ondemand.play.model;

import com.google.gson.annotations.SerializedName;

public final class DynamicAdIngestConfig {

    /**
     * Both flags are boxed Boolean rather than boolean, so a missing key stays null and callers
     * can tell "not sent" apart from false; unboxing a null flag throws NullPointerException.
     */
    @SerializedName(value = "enableDynamicAds")
    private Boolean enableDynamicAds;
    @SerializedName(value = "clientSideReporting")
    private Boolean clientSideReporting;
    @SerializedName(value = "slotName")
    private String slotName;
    /**
     * Kept exactly as received; nothing in this class decodes or splits it.
     */
    @SerializedName(value = "encodedCustParams")
    private String encodedCustParams;

    public final Boolean getEnableDynamicAds() {
        return enableDynamicAds;
    }

    public final void setEnableDynamicAds(Boolean enableDynamicAds) {
        this.enableDynamicAds = enableDynamicAds;
    }

    public final Boolean getClientSideReporting() {
        return clientSideReporting;
    }

    public final void setClientSideReporting(Boolean clientSideReporting) {
        this.clientSideReporting = clientSideReporting;
    }

    public final String getSlotName() {
        return slotName;
    }

    public final void setSlotName(String slotName) {
        this.slotName = slotName;
    }

    public final String getEncodedCustParams() {
        return encodedCustParams;
    }

    public final void setEncodedCustParams(String encodedCustParams) {
        this.encodedCustParams = encodedCustParams;
    }
}
