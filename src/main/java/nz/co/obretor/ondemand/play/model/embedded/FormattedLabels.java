/*
 * Holds three label format strings, which Gson maps from the keys primary, secondary and tertiary;
 * the class only stores them and applies no formatting.
 */
package nz.co.obretor.ondemand.play.model.embedded;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public final class FormattedLabels implements Serializable {

    /**
     * The field names differ from the JSON keys. A field can be renamed without harm while its
     * SerializedName value stays the same, but changing that value stops the key from mapping and
     * leaves the field null.
     */
    @SerializedName(value = "primary")
    private String primaryLabelFormat;
    @SerializedName(value = "secondary")
    private String secondaryLabelFormat;
    @SerializedName(value = "tertiary")
    private String tertiaryLabelFormat;

    public final String getPrimaryLabelFormat() {
        return primaryLabelFormat;
    }

    public final void setPrimaryLabelFormat(String primaryLabelFormat) {
        this.primaryLabelFormat = primaryLabelFormat;
    }

    public final String getSecondaryLabelFormat() {
        return secondaryLabelFormat;
    }

    public final void setSecondaryLabelFormat(String secondaryLabelFormat) {
        this.secondaryLabelFormat = secondaryLabelFormat;
    }

    public final String getTertiaryLabelFormat() {
        return tertiaryLabelFormat;
    }

    public final void setTertiaryLabelFormat(String tertiaryLabelFormat) {
        this.tertiaryLabelFormat = tertiaryLabelFormat;
    }

}
