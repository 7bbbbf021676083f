/*
 * Immutable JSON model of the app's version status, with its description, optional image and
 * actions; "dismissable" in the JSON maps to dismissible.
 */
package nz.co.obretor.ondemand.common.model

import com.google.gson.annotations.SerializedName
import nz.co.obretor.ondemand.common.model.embedded.Image

data class AppVersionStatus (
    @SerializedName("status")
    val status: String,
    @SerializedName("description")
    val description: String,
    @SerializedName("dismissable")
    val dismissible: Boolean,
    @SerializedName("image")
    val image: Image?,
    @SerializedName("actions")
    val actions: List<VersionAction>
) : BaseModel
