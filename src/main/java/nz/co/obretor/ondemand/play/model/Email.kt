/*
 * Request body with one email field serialized as "email".
 */
package nz.co.obretor.ondemand.play.model

import com.google.gson.annotations.SerializedName

class Email(@field:SerializedName("email")
            var email: String)
