/*
 * A viewer profile deserialised by Gson, with yes/no checks worked out from its restriction and
 * type strings. A field missing from the JSON keeps its default here.
 */
package nz.co.obretor.ondemand.common.model

import com.google.gson.annotations.SerializedName
import nz.co.obretor.ondemand.common.model.embedded.Image

class ConsumerProfile : BaseModel, Cloneable {

    @SerializedName("accountOwner")
    var accountOwner: Boolean = false

    @SerializedName("iconImage")
    var iconImage: Image? = null

    @SerializedName("newsletterSubscription")
    var newsletterSubscription: Boolean = false

    @SerializedName("yearOfBirth")
    var yearOfBirth: Int = 0

    @SerializedName("profileType")
    var profileType: String = ""

    @SerializedName("id")
    var id: String = ""

    @SerializedName("ppid")
    var ppid: String = ""

    @SerializedName("email")
    var email: String = ""

    @SerializedName("firstName")
    var firstName: String = ""

    @SerializedName("lastName")
    var lastName: String = ""

    @SerializedName("iconId")
    var iconId: String = ""

    @SerializedName("contentRestriction")
    var contentRestriction: String = ""

    @SerializedName("gender")
    var gender: String = ""

    /** Whether the next episode plays on by itself; on unless the profile turns it off. */
    @SerializedName("autoplay")
    var autoplay: Boolean = true

    /** Whether recommendations are personalised; on unless the profile turns it off. */
    @SerializedName("personalisation")
    var personalisation: Boolean = true

    fun allowedAdverts(): Boolean = true

    /**
     * Only the exact value "none" allows this, so the empty default denies it. The sharing and
     * any-content checks below use the same rule.
     */
    fun allowedPushNotifications(): Boolean = contentRestriction == "none"

    fun allowedSharing(): Boolean = contentRestriction == "none"

    fun allowedAnyContent(): Boolean = contentRestriction == "none"

    /**
     * The comparison is exact and case-sensitive, so "Child" would not count.
     */
    fun isChildProfile() = profileType == PROFILE_TYPE_CHILD

    companion object {
        private const val PROFILE_TYPE_CHILD = "child"
        private const val PROFILE_TYPE_ADULT = "adult"
    }

    /**
     * Object.clone makes a shallow copy, so the clone shares the same iconImage instance.
     */
    @Throws(CloneNotSupportedException::class)
    public override fun clone(): ConsumerProfile = super.clone() as ConsumerProfile
}
