/*
 * Holds three optional label format strings that Gson maps from the JSON keys primary, secondary
 * and tertiary.
 */
package nz.co.obretor.ondemand.common.model.embedded

import com.google.gson.annotations.SerializedName

data class FormattedLabels(
    @SerializedName("primary")
    var primaryLabelFormat: String? = null,
    @SerializedName("secondary")
    var secondaryLabelFormat: String? = null,
    @SerializedName("tertiary")
    var tertiaryLabelFormat: String? = null
)
