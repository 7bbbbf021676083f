package nz.co.obretor.ondemand.common.model

import com.google.gson.annotations.SerializedName

/**
 * One icon that a profile can pick.
 */
class ProfileIcon : BaseModel {
    @SerializedName("iconId")
    var iconId: String = ""

    @SerializedName("iconImageUrl")
    var iconImageUrl: String? = null
}
