package nz.co.obretor.ondemand.common.model

import com.google.gson.annotations.SerializedName

/**
 * A button of the update screen: its label and the link it opens.
 */
data class VersionAction(
    @SerializedName("label")
    val label: String,
    @SerializedName("url")
    val url: String
) : BaseModel
