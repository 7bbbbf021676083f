package nz.co.obretor.ondemand.common.model.user

import com.google.gson.annotations.SerializedName
import nz.co.obretor.ondemand.common.model.BaseModel

/**
 * What the sign-up screens collect; sent as the body of the registration call and passed
 * between the onboarding screens as the "extra_user_dto" argument.
 */
class RegistrationInfo : BaseModel {
    @SerializedName("email")
    var email: String? = null

    @SerializedName("password")
    var password: String? = null

    @SerializedName("firstName")
    var firstName: String? = null

    @SerializedName("lastName")
    var lastName: String? = null

    @SerializedName("yearOfBirth")
    var yearOfBirth: Int? = null

    @SerializedName("gender")
    var gender: String? = null

    @SerializedName("newsletterSubscription")
    var signUpToNewsletter: Boolean = false
}
