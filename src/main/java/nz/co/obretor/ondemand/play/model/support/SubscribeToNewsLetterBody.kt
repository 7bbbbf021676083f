/*
 * Serializable request body with one newsletterSubscription flag, which is true unless the caller
 * passes false. Gson writes the private field under that key.
 */
package nz.co.obretor.ondemand.play.model.support

import com.google.gson.annotations.SerializedName
import java.io.Serializable
import nz.co.obretor.ondemand.common.model.BaseModel

class SubscribeToNewsLetterBody(newsletterSubscription: Boolean = true) : Serializable, BaseModel {
    @SerializedName("newsletterSubscription")
    private val newsletterSubscription: Boolean = newsletterSubscription
}
