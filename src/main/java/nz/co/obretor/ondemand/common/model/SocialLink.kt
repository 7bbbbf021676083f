package nz.co.obretor.ondemand.common.model

import com.google.gson.annotations.SerializedName

/**
 * A social-media link of a show or channel (their "socialList").
 */
class SocialLink : BaseModel {
    /** The network, e.g. "facebook". */
    @SerializedName("type") var type: String? = null
    /** The page on the network. */
    @SerializedName("externalLink") var externalLink: String? = null
}
