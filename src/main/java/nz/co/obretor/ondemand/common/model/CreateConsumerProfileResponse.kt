package nz.co.obretor.ondemand.common.model

import com.google.gson.annotations.SerializedName

/**
 * The body of a successful create-profile call: the new profile as the server stored it.
 */
class CreateConsumerProfileResponse : BaseModel {
    @SerializedName("id")
    var id: String = ""
}
