/*
 * The request body for creating or updating a profile. Every field is required, and the gender
 * constants below give the allowed values for the gender field.
 */
package nz.co.obretor.ondemand.common.model

import com.google.gson.annotations.SerializedName

data class ConsumerProfileRequest(
        @SerializedName("contentRestriction")
        var contentRestriction: String,

        @SerializedName("firstName")
        var firstName: String,

        @SerializedName("lastName")
        var lastName: String,

        @SerializedName("yearOfBirth")
        var yearOfBirth: Int,

        @SerializedName("gender")
        var gender: String,

        @SerializedName("iconId")
        var iconId: String) : BaseModel {

    companion object {
        const val GENDER_MALE = "male"
        const val GENDER_FEMALE = "female"
        const val GENDER_DIVERSE = "diverse"
    }
}
