package nz.co.obretor.ondemand.common.model

import com.google.gson.annotations.SerializedName

/**
 * One feature toggle, keyed by its name in TogglesDto.toggles.
 */
class FeatureToggle : BaseModel {
    @SerializedName("enabled")
    var enabled: Boolean = false

    @SerializedName("config")
    var config: FeatureToggleConfig? = null
}
