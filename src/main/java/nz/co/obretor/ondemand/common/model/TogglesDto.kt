package nz.co.obretor.ondemand.common.model

import com.google.gson.annotations.SerializedName

/**
 * The toggles call's answer: every feature toggle by name. (play.model.TogglesDto is the older
 * form with a single enableProfiles flag.)
 */
class TogglesDto : BaseModel {
    @SerializedName("toggles")
    var toggles: Map<String, FeatureToggle> = emptyMap()
}
