/*
 * Login request body with email and password; keepMeLoggedIn defaults to true and is serialized
 * alongside them.
 */
package nz.co.obretor.ondemand.play.model

import com.google.gson.annotations.SerializedName

class LoginCredentials(@field:SerializedName("email")
                       var email: String,
                       @field:SerializedName("password")
                       var password: String) {

    @SerializedName("keepMeLoggedIn")
    var keepMeLoggedIn = true

}
